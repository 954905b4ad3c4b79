package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared fields for response blockettes that carry a transfer function type. Subclasses choose the
 * dictionary or stage-number layout through isDictionary.
 */
public abstract class ResponseDetails extends ResponseBlockette {


    /**
     * Transfer function codes. Only DIGITAL counts as z-plane, and only ANALOG_IN_HERTZ switches
     * value conversion from Hertz to radians.
     */
    private static final String ANALOG_IN_RAD_SECONDS = "A";
    private static final String ANALOG_IN_HERTZ = "B";
    protected static final String DIGITAL = "D";
    
    //the Filter attributes that are common to a number of blockettes
    //private attributes that are used internally by this class
    private String m_transferFunctionType;


    public ResponseDetails(int blocketteNumber){
        super(blocketteNumber);
    }

    /**
     * read in the info from a stream of bytes
     *
     * @param inputStream
     * @param version
     */
    public ResponseDetails(int blocketteNumber, int length, double version, SeedInputStream inputStream){
        super(blocketteNumber, length, version, inputStream);
    }

    /**
     * read in the info from a stream of bytes
     *
     * @param inputStream
     */
    protected void readStreamCommonInfo( SeedInputStream inputStream ){
        // Read order must match writeBlocketteCommonInfo. Dictionary blockettes carry lookup key,
        // name and type. Others carry type, then a two-digit stage number.
        if (isDictionary()){
            setLookupKey(inputStream.readInteger(4));
            setName(inputStream.readString());
            readTransferFunctionType(inputStream);
        }else{
            readTransferFunctionType(inputStream);
            setStageSequenceNumber(inputStream.readInteger(2));
        }
    }

    protected void writeBlocketteCommonInfo(SeedOutputStream out){
      if (isDictionary()){
            // A name read back can differ from the one set, because of the rewriting and the
            // 25-character cap below.
            out.writeInteger(getLookupKey(),4);
            //make upper case and replace all non-letter characters with the underscore
            out.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(  //don't use writeVariableLength since need at least one char
                out.makeUpperCaseAndReplaceNonLettersWithUnderScore(getName()),25);
            writeTransferFunctionType(out);
        }else{
            writeTransferFunctionType(out);
            out.writeInteger(getStageSequenceNumber(),2);
        }
    }

    protected void readTransferFunctionType(SeedInputStream inputStream){
        setTransferFunctionType(inputStream.readString(1));
    }

    protected void writeTransferFunctionType(SeedOutputStream out){
        out.writeString(getTransferFunctionType(),1);
    }
    
    protected List convertResponseValuesList(List<ResponseValue> responseValuesList) {
        // Decided once per list, so every value in it uses the same unit choice.
        boolean changeFromHertzToRads = isSPlaneInHertz();
        List returnList = new ArrayList(responseValuesList.size());
        for(Iterator i=responseValuesList.iterator(); i.hasNext() ;){
            ResponseValue nextResponseValue = (ResponseValue) i.next();
            Object returnValue  = nextResponseValue.getValue(changeFromHertzToRads);
            returnList.add(returnValue);
        }
        return returnList;
    }
    
    public boolean isZPlane(){
        // The comparison ignores case. A null type throws NullPointerException here and in
        // isSPlaneInHertz.
        if ( getTransferFunctionType().equalsIgnoreCase(DIGITAL)){
            return true;
        } else{
            return false;
        }
    } 
     
    public boolean isSPlane(){
        return !isZPlane();
    }

    public boolean isSPlaneInHertz(){
        if ( getTransferFunctionType().equalsIgnoreCase(ANALOG_IN_HERTZ)){
            return true;
        } else{
            return false;
        }
    }

    public String getTransferFunctionType(){
        return m_transferFunctionType;
    }

    public void setTransferFunctionType(String transferFunctionType){
        m_transferFunctionType = transferFunctionType;
    }
    
    /**
     * The boolean form never picks ANALOG_IN_HERTZ, so s-plane filters always get
     * ANALOG_IN_RAD_SECONDS.
     */
    public void setTransferFunctionType(boolean isSPlane){
        if (isSPlane){
            setTransferFunctionType(ANALOG_IN_RAD_SECONDS);
        }else{
            setTransferFunctionType(DIGITAL);
        }
    }


}
