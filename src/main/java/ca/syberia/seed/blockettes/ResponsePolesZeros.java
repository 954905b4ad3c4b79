package ca.syberia.seed.blockettes;

import ca.syberia.math.Complex;
import ca.syberia.math.filter.GenericFilter;
import ca.syberia.math.filter.InvalidFilterSettingsException;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.SeedReaderException;
import ca.syberia.seed.AbbreviationDictionaryControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * abstract class updateFilter stuff to common in 53 and 43 blockettes as they share the same Blockette format
 */
public abstract class ResponsePolesZeros extends ResponseDetails {

    private static final String EMPTY_STRING = "";
   //the Filter attributes that are common to a number of blockettes
    private double m_normalizationFactor;
    private double m_normalizationFrequency;
    /**
     * Created lazily by the getters, so use them because these fields stay null until first use.
     */
    private List m_complexZeros;
    private List m_complexPoles;
    
    /**
     * create a blockette. Use the set methods to set the Blockettes contents
     */
    public ResponsePolesZeros(int blocketteNumber){
        super(blocketteNumber);
    }

    /**
     * read in the info from a stream of bytes
     *
     * @param inputStream
     * @param version
     */
    public ResponsePolesZeros( int blocketteNumber, int length, double version,SeedInputStream inputStream){
        super(blocketteNumber, length, version, inputStream);
    }

    /**
     * create a blockette from a PolesZerosFilter. Best to use this way over
     * setting each value individually using the get and set methods
     * 
     * @param filter     a poles & zeros filter
     * @param dictionary maps units to abbreviations
     */

    public ResponsePolesZeros(int blocketteType, PolesZerosFilter filter, AbbreviationDictionaryControl dictionary){
        this(blocketteType);
        setStageSequenceNumber(filter.getStage());
        setTransferFunctionType(filter.isSPlane());
        setName(filter.getLabel());
        try{
            // A0 is the reciprocal of the filter's gain at its gain frequency: a gain of 0.5 gives
            // 2.0. This is double division, so a zero gain gives Infinity, not an exception.
            // Invalid filter settings fall back to 1.0.
            setNormalizationFactor(1/filter.getGainForNormFactor(1.0,  filter.getGainFreq(), filter.getInputSampleRate() ));
        } catch(InvalidFilterSettingsException ignore){
            setNormalizationFactor(1.0);
        }
        setNormalizationFrequency(filter.getGainFreq());
        setInputUnitsKey(dictionary.addOrFindUnitAbbreviation(filter.getInputUnits(), EMPTY_STRING));
        setOutputUnitsKey(dictionary.addOrFindUnitAbbreviation(filter.getOutputUnits(), EMPTY_STRING));

        // Poles are added before zeros here, but each list keeps its own order and is written
        // zeros first.
        Iterator i = filter.getPoles().iterator();
        while (i.hasNext()){
            Complex pole = (Complex) i.next();
            addComplexPole(new PoleOrZero(pole));
        }

        i = filter.getZeros().iterator();
        while (i.hasNext()){
            Complex zero = (Complex) i.next();
            addComplexZero(new PoleOrZero(zero));
        }

    }
    
    

    /**
     * read in the stuff that is specific to this blockette type, such as the
     * poles and zeros.
     */
    public void readStreamSpecificInfo(SeedInputStream inputStream) {

        // Field order must match writeBlocketteSpecificInfo: two three-digit units keys, A0 and
        // normalization frequency at 12 characters each, then zero count and zeros, then pole
        // count and poles. Both counts are three digits.
        setInputUnitsKey(inputStream.readInteger(3));
        setOutputUnitsKey(inputStream.readInteger(3));

        setNormalizationFactor(inputStream.readDouble(12));
        setNormalizationFrequency(inputStream.readDouble(12));

        int numberComplexZeros = inputStream.readInteger(3);
        for( int i=0; i<numberComplexZeros; i++){
            addComplexZero(new PoleOrZero(inputStream));
        }

        int numberComplexPoles = inputStream.readInteger(3);
        for( int i=0; i<numberComplexPoles; i++ ){
            addComplexPole(new PoleOrZero(inputStream));
        }

    }
    
    protected void writeBlocketteSpecificInfo(SeedOutputStream out){
        out.writeInteger(getInputUnitsKey(),3);
        out.writeInteger(getOutputUnitsKey(),3);
        // Twelve characters wide, to match the readDouble(12) fields.
        out.writeExponentDouble(getAONormalizationFactor(),12,5,true);
        out.writeExponentDouble(getNormalizationFrequency(),12,5,true);

        // Counts come from the list sizes, so they always match the entries written after them.
        out.writeInteger(getNumberComplexZeros(),3);
        Iterator i = getComplexZeros().iterator();
        while( i.hasNext()){
            PoleOrZero nextZero = (PoleOrZero) i.next();
            nextZero.write(out);
        }


        out.writeInteger(getNumberComplexPoles(),3);
        i = getComplexPoles().iterator();
        while (i.hasNext()){
            PoleOrZero nextPole = (PoleOrZero) i.next();
            nextPole.write(out);
        }
    }    


    /**
     * create filter from the blockette
     *
     * @param dictionary used to look up units in a dictionary blockette.
     *
     * @return filter created from the blockette
     */
    public GenericFilter createFilter(AbbreviationDictionaryControl dictionary) {
        PolesZerosFilter filter = new PolesZerosFilter();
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
        if (!genericFilter.isPolesZeroesFilter()) {
            // Unlike the coefficients version, a mismatched filter type is an error here rather
            // than being silently ignored.
            throw new SeedReaderException("Trying to update a filter that isn't a Poles and Zeroes Filter");
        }
        PolesZerosFilter filter = (PolesZerosFilter) genericFilter;
        myUpdateFilter(filter, dictionary);
    }


    private void myUpdateFilter(PolesZerosFilter filter, AbbreviationDictionaryControl dictionary) {
        if (isDictionary()) {
            filter.setName(this.getName());
        }

        // The filter receives the poles and zeros exactly as stored, with the conjugate assumption
        // switched off.
        filter.setAssumeConjugate(false);
        filter.setSPlane(isSPlane());

        filter.setInputUnits(getUnits(dictionary, getInputUnitsKey()));
        filter.setOutputUnits(getUnits(dictionary, getOutputUnitsKey()));

        // Poles and zeros replace the filter's lists, unlike coefficient blockettes, which append.
        // A0 and normalization frequency are not copied onto the filter.
        filter.setPoles(getComplexPolesAsListOfComplexes());
        filter.setZeros(getComplexZerosAsListOfComplexes());
    }    


    /**
     * the A0 normalization factor
     */
    public double getAONormalizationFactor(){
        return m_normalizationFactor;
    }

    public void setNormalizationFactor(double normalizationFactor){
        m_normalizationFactor = normalizationFactor;
    }

    public double getNormalizationFrequency(){
        return m_normalizationFrequency;
    }


    /**
     * @param normalizationFreq
     */
    public void setNormalizationFrequency(double normalizationFreq){
        m_normalizationFrequency = normalizationFreq;
    }

    /**
     * how many complex zeros of a filter
     */
     public int getNumberComplexZeros(){
         return getComplexZeros().size();
     }

     /**
      * how many complex poles of a filter
      */
     public int getNumberComplexPoles(){
         return getComplexPoles().size();
     }
     
     /**
      * get the complex zeros of a filter
      */
     public List getComplexZeros(){
         if (m_complexZeros == null ){
             m_complexZeros = new ArrayList();
         }
         return m_complexZeros;
     }

     /**
      * Appends to the live list that the getter also returns, so outside changes affect what is
      * written.
      */
     public void addComplexZero( PoleOrZero aPoleOrZero ){
         getComplexZeros().add(aPoleOrZero);
     }

     /**
      * get a list of complex numbers that are the zeros
      */
     public List getComplexZerosAsListOfComplexes(){
         
         // Converted with the Hertz flag of this blockette's transfer function type.
         return convertResponseValuesList(getComplexZeros());
     }


     /**
      * get the complex poles of a filter
      */
     public List getComplexPoles(){
         if (m_complexPoles == null ){
             m_complexPoles = new ArrayList();
         }
         return m_complexPoles;
     }

     public void addComplexPole( PoleOrZero aPoleOrZero ){
         getComplexPoles().add(aPoleOrZero);
     }

     /**
      * get a list of complex numbers that are the poles
      */
     public List getComplexPolesAsListOfComplexes(){

         return convertResponseValuesList(getComplexPoles());
     }
     
     }
