package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.GenericFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.SeedWriterException;
import ca.syberia.seed.AbbreviationDictionaryControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * abstract class updateFilter stuff to common in 54 and 44 blockettes as they share the same Blockette format
 */
public abstract class ResponseCoefficients extends ResponseDetails
{
    
   /**
    * Created lazily by getNumerators, so use the getter for every access because this field stays
    * null until first use. The same applies to the denominators.
    */
   private List m_numerators;
   private List m_denominators;
    
    /**
     * create from values
     */
   
    public ResponseCoefficients(int type){
        super(type);
    }

    /**
     * read in the info from a stream of bytes
     *
     * @param inputStream
     * @param version
     */
    public ResponseCoefficients(int blocketteNumber, int length, double version, SeedInputStream inputStream){
        super(blocketteNumber, length, version, inputStream);
    }

    /**
     * create from the coefficient filter
     *
     * @param filter     coefficient filter to extract information from.
     * @param dictionary used to recover information such as units abbreviation
     */
    public ResponseCoefficients(int blocketteType, CoefFilter filter, AbbreviationDictionaryControl dictionary){
        this(blocketteType);
        
        setStageSequenceNumber(filter.getStage());
        setTransferFunctionType(filter.isSPlane());
        setName(filter.getLabel());

        // Only the integer keys are stored here; the unit text stays in the dictionary.
        setInputUnitsKey( dictionary.addOrFindUnitAbbreviation(filter.getInputUnits(), "")  );
        setOutputUnitsKey( dictionary.addOrFindUnitAbbreviation(filter.getOutputUnits(), "")  );
        
        // Numerators come from the symmetry-expanded accessors. Denominators are copied as the
        // filter holds them.
        for( int i=0; i<filter.getNumNumerCoefsWithSymmetry(); i++){
            Double coefficient = new Double(filter.getNumerCoefWithSymmetry(i));
            addNumerators(new ResponseCoefficient(coefficient));
        }
        Iterator i = filter.getDenomCoefs().iterator();
        while (i.hasNext()){
            Double coefficient = (Double) i.next();
            addDenominator(new ResponseCoefficient(coefficient));
        }
    }



    /**
     * read in the numerator and denominater coefficients
     */

    public void readStreamSpecificInfo(SeedInputStream inputStream) {

        // Field order must match writeBlocketteSpecificInfo: two three-digit units keys, a
        // four-digit numerator count and the numerators, then a denominator count and the
        // denominators. A count of zero leaves that list empty.
        setInputUnitsKey(inputStream.readInteger(3));
        setOutputUnitsKey(inputStream.readInteger(3));

        int numberNumerators = inputStream.readInteger(4);
        for( int i=0; i<numberNumerators; i++){
            addNumerators(new ResponseCoefficient(inputStream));
        }

        int numberDenominators = inputStream.readInteger(4);
        for( int i=0; i<numberDenominators; i++){
            addDenominator(new ResponseCoefficient(inputStream));
        }

    }

    
    protected void writeBlocketteSpecificInfo(SeedOutputStream out){
        out.writeInteger(getInputUnitsKey(), 3);
        out.writeInteger(getOutputUnitsKey(), 3);
        
        // Counts come from the list sizes, so they always agree with the coefficients written
        // after them.
        out.writeInteger(getNumberNumerators(), 4);
        Iterator i = getNumerators().iterator();
        while (i.hasNext()){
            ResponseCoefficient nextNumerator = (ResponseCoefficient) i.next();
            nextNumerator.write(out);
        }
        out.writeInteger(getNumberDenominators(), 4);
        Iterator i1 = getDenominators().iterator();
        while (i1.hasNext()){
            ResponseCoefficient nextDenominator = (ResponseCoefficient) i1.next();
            nextDenominator.write(out);
        }
    }
    
    /**
     * split this blockette in to a chain if required
     */
    protected List splitBlockette(int blocketteNumber){
        // Example with 415 per blockette, 500 numerators and 100 denominators: 600 coefficients
        // need two blockettes. The first takes numerators 0 to 414. The second takes numerators
        // 415 to 499 plus all 100 denominators.
        List blockettes = new ArrayList();
        
        int numberOfCoefficients = getNumberNumerators()+getNumberDenominators();
        int maxCoefficients = maxCoefficients();
        
        // Ceiling division. With no coefficients at all this is 0 and the returned list is empty.
        int numberOfBlockettes = (int) Math.ceil( ((double)numberOfCoefficients)/maxCoefficients );
        
        int startNumerator = 0;
        int endNumerator = 0;
        int startDenominator = 0;
        int endDenominator = 0;
        
        for ( int i=0; i<numberOfBlockettes; i++){
            
            // Every piece gets the same type, stage, units, name and lookup key; only the
            // coefficient slices differ.
            ResponseCoefficients blockette= copyHeaderInfo();
            //lets figure out which part of list we need to into


            if ((getNumberNumerators()-startNumerator)>maxCoefficients){ //will fill past just numerators list
                endNumerator = startNumerator+maxCoefficients;
            }else if (getNumberNumerators()==startNumerator){ //already handled numerators
                endDenominator = Math.min(getNumberDenominators(),startDenominator+maxCoefficients);
            }else{ //fill in what remains then handle denominators
                endNumerator = getNumberNumerators();
                endDenominator = Math.min( getNumberDenominators(),maxCoefficients-(endNumerator-startNumerator));
            }
            
            
           // addAll copies the slice into the new blockette's own list, so it does not stay a view
           // of this one. The coefficient objects themselves are shared.
           blockette.addAllNumerators(getNumerators().subList(startNumerator, endNumerator));
           blockette.addAllDenominators(getDenominators().subList(startDenominator, endDenominator));

            // The next piece resumes where this one stopped. Numerators are always used up before
            // any denominator is placed.
            startNumerator=endNumerator;
            startDenominator=endDenominator;

            blockettes.add(blockette);
        }
        
        return blockettes;
    }
    
    /**
     * A blockette holds at most 9999 characters, so a longer list of coefficients is written as a
     * chain of blockettes of the same stage, which the reader joins back through updateFilter.
     */
    @Override
    public void write(SeedOutputStream stream) {
        if (getNumberNumerators() + getNumberDenominators() <= maxCoefficients()) {
            super.write(stream);
            return;
        }
        for (Object piece : splitBlockette(getType())) {
            ((ResponseCoefficients) piece).write(stream);
        }
    }

    /**
     * creates a new blockette where we only copy over header info no coefficients
     */
    protected  ResponseCoefficients copyHeaderInfo(){

        ResponseCoefficients blockette;
        try{
            // Needs a public no-argument constructor in every concrete subclass. Any reflection
            // failure surfaces as SeedWriterException.
            blockette = this.getClass().newInstance();
        }catch(Exception e){
           throw new SeedWriterException("While spliting up a large coefficient  got an exception.", e);
        } 

        blockette.setTransferFunctionType(getTransferFunctionType());
        blockette.setStageSequenceNumber((getStageSequenceNumber()));
        blockette.setInputUnitsKey(getInputUnitsKey());
        blockette.setOutputUnitsKey(getOutputUnitsKey());
        blockette.setName(getName());
        blockette.setLookupKey(getLookupKey());

        return blockette;
    }
    
    protected abstract int getHeaderLength();
    
    /**
     * how many 24 character coefficients fit in one blockette after the header and the two counts
     */
    private int maxCoefficients(){
        // 8 is the two four-digit counts. For blockette 54 (header 16): 9999 - 16 - 8 = 9975, and
        // 9975 / 24 = 415 coefficients, with integer division dropping the leftover 15 characters.
        int remaining = 9999 - getHeaderLength() - 8 ;
        return remaining/ResponseCoefficient.LENGTH_OF_COEFFICIENT_AND_ERROR;
    }
    
    /**
     * create filter from the blockette
     *
     * @param dictionary used to look up units in a dictionary blockette.
     *
     * @return filter created the numerators and denominators
     */
    public GenericFilter createFilter(AbbreviationDictionaryControl dictionary) {
        CoefFilter filter = new CoefFilter();
        myUpdateFilter(filter, dictionary);
        return filter; 
    }


    /**
     * update the input filter so it is like this blockette
     *
     * @param genericFilter to be updated
     * @param dictionary used to look up the units used in the blockette
     */
    public void updateFilter(GenericFilter genericFilter, AbbreviationDictionaryControl dictionary) {
        // Non-coefficient filters are left untouched without error, unlike the poles-and-zeros
        // version, which throws.
        if (!genericFilter.isCoefFilter()) {
            return;
        }
        CoefFilter filter = (CoefFilter) genericFilter;
        myUpdateFilter(filter, dictionary);
    }
    
    private void myUpdateFilter(CoefFilter filter, AbbreviationDictionaryControl dictionary) {
        // Only dictionary blockettes carry a name in the stream, so only they rename the filter.
        if (isDictionary()) {
            filter.setName(this.getName());
        }

        filter.setSPlane(isSPlane());

        filter.setInputUnits(getUnits(dictionary, getInputUnitsKey()));
        filter.setOutputUnits(getUnits(dictionary, getOutputUnitsKey()));

        // Coefficients are appended to whatever the filter already holds, so applying a split
        // chain piece by piece in order rebuilds the full lists.
        List aList = filter.getDenomCoefs();
        aList.addAll(getDenominatorsAsListOfDoubles());
        filter.setDenomCoefs(aList);

        aList = filter.getNumerCoefs();
        aList.addAll(getNumeratorsAsListOfDoubles());
        filter.setNumerCoefs(aList);
    }
    
    
   /**
    * how many numerators of a filter
    */
    public int getNumberNumerators(){
        return getNumerators().size();
    }
    /**
     * get the numerators of a filter
     */
    public List getNumerators(){
        if (m_numerators==null){
            m_numerators = new ArrayList();
        }
        return m_numerators;
    }

    /**
     * get numerators as a list of doubles
     */
    public List getNumeratorsAsListOfDoubles() {
        // Each value is converted with the Hertz flag of this blockette's transfer function type.
        return convertResponseValuesList(getNumerators());
    }

    /**
     * Appends to the live list that the getter also hands out, so outside changes to it affect
     * what is written.
     */
    public void addNumerators( Coefficient aCoefficient ){
        getNumerators().add(aCoefficient);
    }

    public void addAllNumerators(List listOfNumerators){
         getNumerators().addAll(listOfNumerators);
    }
    

    public int getNumberDenominators(){
        return getDenominators().size();
    }

    public List getDenominators(){
        if (m_denominators==null){
            m_denominators = new ArrayList();
        }
        return m_denominators;
    }

    public void addDenominator(Coefficient aCoefficient){
        getDenominators().add(aCoefficient);
    }

    public void addAllDenominators(List listOfDenomiators){
        getDenominators().addAll(listOfDenomiators);
    }

    public List getDenominatorsAsListOfDoubles(){
        return convertResponseValuesList(getDenominators());
    }
    
}
