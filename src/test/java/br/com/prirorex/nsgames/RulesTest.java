/*
 * Checks the rules in Utils and Game without starting an activity: whether a downloaded catalogue
 * is newer than the stored one, days to release, release year and sort order, size parsing and
 * formatting, and price text with conversion.
 */
package br.com.prirorex.nsgames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static br.com.prirorex.nsgames.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the jobs: which catalogue is newer, release dates, sizes and prices. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        // newProcess cleared Preferencias.prefs, so the preferences are loaded again before
        // getPriceString reads them.
        Preferencias.carregar(context());
    }

    @Test
    public void aCatalogueIsSavedOnlyWhenItsDateOrSameDayRevisionIsNewer() {
        // A catalogue is accepted only when its date is later, or when the date matches and the
        // revision is higher. Empty and non-JSON text are refused, as are an older date with
        // revision 9 and the same date with the same revision 3. Revision 4 on the same date and a
        // later date with revision 1 are accepted, and the last text accepted is what
        // database.json then holds.
        assertFalse(Utils.validateJsonFile(context(), ""));
        assertTrue(Utils.validateJsonFile(context(), json("10/05/2026", 3)));
        assertFalse(Utils.validateJsonFile(context(), json("09/05/2026", 9)));
        assertFalse(Utils.validateJsonFile(context(), json("10/05/2026", 3)));
        assertFalse(Utils.validateJsonFile(context(), "not json"));
        assertTrue(Utils.validateJsonFile(context(), json("10/05/2026", 4)));
        assertTrue(Utils.validateJsonFile(context(), json("11/05/2026", 1)));
        assertEquals(json("11/05/2026", 1), Utils.readJsonInternalFile(context(), "database.json"));
    }

    @Test
    public void releaseTextGivesDaysYearAndSortDate() {
        // Today gives 0 and tomorrow 1; a past date and unparseable text such as "TBD" both give
        // -1.
        assertEquals(0, Utils.getDaysToRelease(day(0)));
        assertEquals(1, Utils.getDaysToRelease(day(1)));
        assertEquals(-1, Utils.getDaysToRelease(day(-20)));
        assertEquals(-1, Utils.getDaysToRelease("TBD"));

        // A release given only as a year reports that year and sorts with the same key as that
        // year's last day, while "TBD" sorts after both.
        Game year = new Game(1, "Y", "", "", "", "2027", false, "", "");
        Game tbd = new Game(2, "T", "", "", "", "TBD", false, "", "");
        Game date = new Game(3, "D", "", "", "", "31/12/2027", false, "", "");
        assertEquals("2027", year.getReleaseYear());
        assertEquals("TBD", tbd.getReleaseYear());
        assertEquals("2027", date.getReleaseYear());
        assertEquals(date.getReleaseDateLong(), year.getReleaseDateLong());
        assertTrue(tbd.getReleaseDateLong() > year.getReleaseDateLong());
    }

    @Test
    public void sizesAndPricesConvert() {
        // Sizes use powers of 1024: 512 KB is 524288 bytes and 1.5 GB is 1.5 × 1024³ = 1610612736.
        // Unparseable text gives 0, and the reverse conversion gives "1.5 GB" back.
        assertEquals(512L * 1024, Utils.ConvertSizeInBytes("512 KB"));
        assertEquals(1610612736L, Utils.ConvertSizeInBytes("1.5 GB"));
        assertEquals(0L, Utils.ConvertSizeInBytes("big"));
        assertEquals("1.5 GB", Utils.ConvertSizeInString(1610612736L));

        // A zero price gives empty text, so unpriced rows show nothing.
        assertEquals("", Utils.getPriceString(context(), 0f));
        setPref("priceFormat", "R$");
        // Changing priceFormat alone still gives the dollar text; only after setDolarValue(5) is
        // 10 converted, 10 × 5 giving "R$50.00".
        assertEquals("U$10.00", Utils.getPriceString(context(), 10f));
        Preferencias.setDolarValue(5f);
        assertEquals("R$50.00", Utils.getPriceString(context(), 10f));
    }
}
