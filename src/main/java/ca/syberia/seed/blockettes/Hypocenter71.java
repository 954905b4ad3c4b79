package ca.syberia.seed.blockettes;

import ca.syberia.earthquake.MagnitudeList;
import ca.syberia.earthquake.Origin;
import ca.syberia.earthquake.Solution;
import ca.syberia.geographic.Position;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.AbbreviationDictionaryControl;
import ca.syberia.util.EqualsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hypocenter Solution Blockette (blockette 71).
 */
public class Hypocenter71 extends Blockette
{
   
    // members
    private double m_originTime;
    private int m_originSourceKey;
    /**
     * Starts as the null position so the latitude, longitude and depth getters work before a
     * position is set.
     */
    private Position m_position = Position.NULL_POSITION;
    private int m_numberMagnitudes;
    private List <SeedMagnitude>m_magnitudes=new ArrayList<SeedMagnitude>();
    private int m_seismicRegion;
    private int m_seismicLocation;
    private String m_regionName;

    // constructors
    /**
     * Constructor.
     */
    public Hypocenter71()
    {
        super(71);
    }

    /**
     * Constructor with the general fields entered.
     * @param anOriginTime The origin time of the earthquake that is the source of data in
     * this record.
     * @param key The origin source specified as the key to a Cited Source Blockette
     * @param aLatitude The latitude in degrees.
     * @param aLongitude The longitude in degrees.
     * @param aDepthKm The depth of the earthquake in km
     * @param numMagnitudes The number of magnitudes that are present in the blockette
     * @param someMagnitudes A list of SeedMagnitude objects that contain the magnitude
     * information.
     * @param region The seismic region code
     * @param location The seismic location code
     * @param name The region name.
     */
    public Hypocenter71
    (
        double anOriginTime,
        int key,
        double aLatitude,
        double aLongitude,
        double aDepthKm,
        int numMagnitudes,
        List<SeedMagnitude> someMagnitudes,
        int region,
        int location,
        String name
    )
    {
        this();
        setOriginTime(anOriginTime);
        setOriginSourceKey(key);
        // Depth in km is stored as altitude in metres. getDepthKm converts it back.
        m_position = new Position(
            aLatitude,
            aLongitude,
            Position.depthKmToAltitudeM(aDepthKm));
        // The count is stored as given and not checked against the list size. Writing uses the
        // list size instead.
        setNumberMagnitudes(numMagnitudes);
        // The caller's list itself is kept, so addMagnitude changes it, and a null list makes
        // getMagnitudes return null.
        m_magnitudes = someMagnitudes;
        setSeismicRegion(region);
        setSeismicLocation(location);
        setRegionName(name);
    }
    
    /**
     * Create a Hypocenter from a Solution
     * @param aSolution
     */
    public Hypocenter71(Solution aSolution, AbbreviationDictionaryControl abbreviations)
    {
        this();
        Origin anOrigin = aSolution.getOrigin();
        setOriginTime(anOrigin.getTOrigin());
        m_position = new Position(
            anOrigin.getLatitude(),
            anOrigin.getLongitude(),
            Position.depthKmToAltitudeM(anOrigin.getDepth()));
        setRegionName(aSolution.getRegionName());
        setSeismicLocation(aSolution.getSeismicLocation());
        setSeismicRegion(aSolution.getSeismicRegion());
        // Finds or adds a cited source in the dictionary, so building from a solution can add an
        // entry there.
        setOriginSourceKey(abbreviations.addOrFindCitedSource(
                new CitedSource32(anOrigin.getIdEvent(), anOrigin.getIdOrigin())));
        MagnitudeList magList = aSolution.getMagnitudeList();
        // The count comes from the solution's list, so it matches the magnitudes added below.
        setNumberMagnitudes(magList.getMagnitudeCount());
        for (int i = 0; i < getNumberMagnitudes(); i++)
        {
            addMagnitude(new SeedMagnitude(magList.getMagnitude(i)));
        }
    }

    /**
     * Create a Hypocenter from a SEED data stream.
     * @param stream Input SEED data stream
     * @param length
     * @param version
     */
    public Hypocenter71(SeedInputStream stream, int length, double version)
    {
        // The stream order is time, two-digit source key, latitude (10 characters), longitude
        // (11), depth (7), two-digit magnitude count, the magnitudes, then the version 2.3 fields.
        super(71, length, version);
        setOriginTime(stream.readTime());
        setOriginSourceKey(stream.readInteger(2));
        double lat = stream.readDouble(10);
        double lon = stream.readDouble(11);
        double depth = stream.readDouble(7);
        m_position = new Position(
            lat,
            lon, 
            Position.depthKmToAltitudeM(depth));
        setNumberMagnitudes(stream.readInteger(2));
        for (int i = 0; i < getNumberMagnitudes(); i++)
        {
            addMagnitude(new SeedMagnitude(stream));
        }
        // Before version 2.3, region and location stay 0 and the region name stays null.
        if (isAtLeastVersion23())
        {
            setSeismicRegion(stream.readInteger(3));
            setSeismicLocation(stream.readInteger(4));
            setRegionName(stream.readString());
        }
    }

    public Blockette clone(SeedInputStream stream, int length, double version)
    {
        return new Hypocenter71(stream, length, version);
    }

    public void writeBlockette(SeedOutputStream stream)
    {
        stream.writeTime(getOriginTime());
        stream.writeInteger(getOriginSourceKey(), 2);
        // Widths match the reader. With 6 decimals, -45.123456 fills 10 characters and -123.456789
        // fills 11. Depth has 2 decimals, so 1234.56 fills 7.
        stream.writeDouble(getLatitude(), 10, 6);
        stream.writeDouble(getLongitude(), 11, 6);
        stream.writeDouble(getDepthKm(), 7, 2);
        // The list size is written, not the stored count, so the count always matches the
        // magnitudes that follow.
        stream.writeInteger(getMagnitudes().size(), 2);
        for (SeedMagnitude aMagnitude : getMagnitudes())
        {
            aMagnitude.write(stream);
        }
        // Region, location and name are written whatever the version read, and the name is cut to
        // at most 40 characters.
        stream.writeInteger(getSeismicRegion(), 3);
        stream.writeInteger(getSeismicLocation(), 4);
        stream.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(
            getRegionName(), 40);
    }
    
    /**
     * Create an origin from the hypocenter information.
     * @return Origin as an object
     */
    public Origin createOrigin()
    {
        // Only time, position and depth are carried over. Source key, region and magnitudes are
        // not.
        Origin origin = new Origin();
        origin.setTOrigin(getOriginTime());
        origin.setLatitude(getLatitude());
        origin.setLongitude(getLongitude());
        origin.setDepth(getDepthKm());
        return origin;
    }
    
    /**
     * Create a list of magnitudes from the list of hypocenter magnitudes.
     * @return
     */
    public MagnitudeList createMagnitudes()
    {
        MagnitudeList mags = new MagnitudeList();
        for (SeedMagnitude seedMagnitude : getMagnitudes())
        {
            mags.addMagnitude(seedMagnitude.createMagnitude());
        }
        return mags;
    }
    
    // field access
    
    /**
     * The origin time of the earthquake that is the source of data in this record.
     */
    public double getOriginTime()
    {
        return m_originTime;
    }

    /**
     * Set the origin time of the earthquake that is the source of data in this record.
     * @param thOriginTime The origin time
     */
    public void setOriginTime(double thOriginTime)
    {
        m_originTime = thOriginTime;
    }

    /**
     * The origin source specified as the key to a Cited Source Blockette.
     */
    public int getOriginSourceKey()
    {
        return m_originSourceKey;
    }

    /**
     * Set the origin source specified as the key to a Cited Source Blockette.
     * @param theOriginSourceKey The origin source as a key
     */
    public void setOriginSourceKey(int theOriginSourceKey)
    {
        m_originSourceKey = theOriginSourceKey;
    }

    /**
     * The latitude in degrees.
     */
    public double getLatitude()
    {
        return m_position.getLatitudeDegrees();
    }

    /**
     * The longitude in degrees.
     */
    public double getLongitude()
    {
        return m_position.getLongitudeDegrees();
    }

    /**
     * The depth of the earthquake in km.
     */
    public double getDepthKm()
    {
        return m_position.getDepthKm();
    }

    /**
     * The number of magnitudes that are present in the blockette.
     */
    public int getNumberMagnitudes()
    {
        return m_numberMagnitudes;
    }

    /**
     * Set the number of magnitudes that are present in the blockette.
     * @param number The number of magnitudes.
     */
    public void setNumberMagnitudes(int number)
    {
        m_numberMagnitudes = number;
    }

    /**
     * The seismic region code.
     */
    public int getSeismicRegion()
    {
        return m_seismicRegion;
    }

    /**
     * Set the seismic region of the hypocenter.
     * @param theSeismicRegion The region
     */
    public void setSeismicRegion(int theSeismicRegion)
    {
        m_seismicRegion = theSeismicRegion;
    }

    /**
     * The seismic location code.
     */
    public int getSeismicLocation()
    {
        return m_seismicLocation;
    }

    /**
     * Set the seismic location code.
     * @param theSeismicLocation
     */
    public void setSeismicLocation(int theSeismicLocation)
    {
        m_seismicLocation = theSeismicLocation;
    }

    /**
     * The region name.
     */
    public String getRegionName()
    {
        return m_regionName;
    }

    /**
     * Set the region name.
     * @param theRegionName The region name
     */
    public void setRegionName(String theRegionName)
    {
        m_regionName = theRegionName;
    }

    /**
     * A list of SeedMagnitude objects that contain the magnitude information.
     */
    public List<SeedMagnitude> getMagnitudes()
    {
        return m_magnitudes;
    }

    /**
     * Add a magnitude to the list of magnitudes.
     * @param aMagnitude The Magnitude to add.
     */
    public void addMagnitude(SeedMagnitude aMagnitude)
    {
        getMagnitudes().add(aMagnitude);
    }
    
    /**
     * The value of the first magnitude. If there are no magnitudes then 0 is
     * returned.
     */
    public double getFirstMagnitudeValue()
    {
        if (getMagnitudes().size() == 0) return 0.0;
        return getMagnitudes().get(0).getValue();
    }
    
    // equals
    /* (non-Javadoc)
     * @see ca.syberia.miniSeed.blockettes.Blockette#equals(java.lang.Object)
     */
    public boolean equals(Object anObject)
    {
        if (this == anObject) return true;
        if (!(anObject instanceof Hypocenter71)) return false;
        Hypocenter71 aHypocenter = (Hypocenter71)anObject;
        // The tolerances sit just under one unit of the last written digit (0.01 km, 0.000001
        // degrees), so a write and read back still compares equal. The magnitude count is compared
        // as stored, not as the list size.
        return
        super.equals(aHypocenter) &&
        EqualsHelper.equalDoubles(aHypocenter.getDepthKm(), getDepthKm(), 0.00999) &&
        EqualsHelper.equalDoubles(aHypocenter.getLatitude(), getLatitude(), 0.000000999) &&
        EqualsHelper.equalDoubles(aHypocenter.getLongitude(), getLongitude(), 0.000000999) &&
        aHypocenter.getNumberMagnitudes() == getNumberMagnitudes() &&
        aHypocenter.getOriginSourceKey() == getOriginSourceKey() &&
        aHypocenter.getSeismicLocation() == getSeismicLocation() &&
        aHypocenter.getSeismicRegion() == getSeismicRegion() &&
        EqualsHelper.equalTimes(aHypocenter.getOriginTime(), getOriginTime()) &&
        EqualsHelper.equalsCheckingNull(aHypocenter.getMagnitudes(), getMagnitudes()) &&
        EqualsHelper.equalsCheckingNull(aHypocenter.getRegionName(), getRegionName());
    }

}
