/*
 * Robolectric test of the information dialog's yearly pages. setUp stores six games dated relative
 * to the current year, so the expected counts hold in any year. One is from last year, two are
 * from this year, one has only next year's number and two are TBD, with sizes and physical flags
 * chosen to give distinct totals.
 */
package br.com.prirorex.nsgames;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static br.com.prirorex.nsgames.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        setPref("automaticUpdate", false);
        String y = String.valueOf(year());
        catalogue(json(day(0), 99,
                game(1, "Last Year", "01/06/" + (year() - 1), "4 GB", 1),
                game(2, "This Year A", "01/01/" + y, "1 GB", 1),
                game(3, "This Year B", "01/01/" + y, "512 MB", 0),
                game(4, "Next Year", String.valueOf(year() + 1), "2 GB", 1),
                game(5, "Someday A", "TBD", "", 1),
                game(6, "Someday B", "TBD", "", 0)));
    }

    /**
     * Switches page without animation, lets the main looper run, then takes the view of the
     * fragment the adapter holds for that position.
     */
    private static View page(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Test
    public void informationOpensOnThisYearAndPagesThroughEveryYearAndTbd() {
        MainActivity activity = start();
        pick(activity, R.id.opt_menu_informacoes);
        InformationDialog dialog = (InformationDialog) activity.getSupportFragmentManager().findFragmentByTag("infoDialog");
        ViewPager pager = (ViewPager) dialog.getView().findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();

        // There is one page per year label plus TBD (last year, this year, next year, TBD), and
        // the dialog opens on this year at index 1.
        assertEquals(4, adapter.getCount());
        assertEquals(String.valueOf(year()), adapter.getPageTitle(pager.getCurrentItem()));
        assertEquals(String.valueOf(year() - 1), adapter.getPageTitle(0));
        assertEquals(String.valueOf(year() + 1), adapter.getPageTitle(2));
        assertEquals("TBD", adapter.getPageTitle(3));

        View page = page(pager, 1);
        // This year has two games, one of them physical, and 1 GB plus 512 MB is shown as 1.5 GB.
        assertEquals("2", text(page, R.id.tv_info01));
        assertEquals("1", text(page, R.id.tv_info02));
        assertEquals("1.5 GB", text(page, R.id.tv_info03));
        assertEquals("0", text(page, R.id.tv_info04));

        page = page(pager, 0);
        assertEquals("1", text(page, R.id.tv_info01));
        assertEquals("4 GB", text(page, R.id.tv_info03));

        page = page(pager, 2);
        // The next-year and TBD pages lack tv_info01 and show only a tv_info04 count: 1 for the
        // single next-year game and 2 for the two TBD games.
        assertNull(page.findViewById(R.id.tv_info01));
        assertEquals("1", text(page, R.id.tv_info04));

        page = page(pager, 3);
        assertNull(page.findViewById(R.id.tv_info01));
        assertEquals("2", text(page, R.id.tv_info04));
    }
}
