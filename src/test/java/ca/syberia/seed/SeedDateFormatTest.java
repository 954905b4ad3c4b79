package ca.syberia.seed;

import org.junit.Test;

import static org.junit.Assert.*;

public class SeedDateFormatTest {

    /**
     * The SEED layout yyyy,DDD,HH:mm:ss.SSSS, the S letters being the fraction's digits.
     */
    @Test
    public void formatsInSeedLayout() {
        double time = 1267253400.0695;
        assertEquals("2010,058", SeedDateFormat.getDateFormatter().format(time));
        assertEquals("06:50:00.0695", SeedDateFormat.getTimeFormatter().format(time));
        assertEquals("2010,058,06:50:00.0695", SeedDateFormat.getDateTimeFormatter().format(time));
    }

    /**
     * Rounding to 0.0001 s carries into the next second, minute and year, in the date formatter
     * too; times before 1970 count back from the epoch.
     */
    @Test
    public void roundingCarriesAndTimesBeforeEpoch() {
        assertEquals("2010,058,06:51:00.0000", SeedDateFormat.getDateTimeFormatter().format(1267253459.99996));
        assertEquals("2011,001", SeedDateFormat.getDateFormatter().format(1293839999.99996));
        assertEquals("23:59:59.9999", SeedDateFormat.getTimeFormatter().format(1293839999.99994));
        assertEquals("1969,365,23:59:59.5000", SeedDateFormat.getDateTimeFormatter().format(-0.5));
    }
}
