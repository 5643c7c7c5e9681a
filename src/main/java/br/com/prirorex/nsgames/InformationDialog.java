/*
 * Shows a dialog with a ViewPager that has one page per label in LoadDataTask.YEAR_LIST. Each page
 * is an InformationFragment built with the current year and that page's label. The pager opens on
 * the page whose label equals the current year, or on the first page when none matches. It relies
 * on LoadDataTask having filled YEAR_LIST and INFO_LIST beforehand.
 */
package br.com.prirorex.nsgames;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.Calendar;

public class InformationDialog extends DialogFragment {

    public static InformationDialog newInstance() {
        return new InformationDialog();
    }

    /**
     * Set in onCreateView and passed to every page by YearPagerAdapter.getItem.
     */
    private int currentYear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info_dialog, container, false);

        ViewPager pager = v.findViewById(R.id.pager);
        YearPagerAdapter pagerAdapter = new YearPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        try {
            int yearToMove = 0;

            currentYear = Calendar.getInstance().get(Calendar.YEAR);
            // The loop keeps the index of the matching label, and no match leaves 0. With
            // ["2017","2018","TBD"] and the year 2018, the pager opens on index 1.
            for (int i = 0; i < LoadDataTask.YEAR_LIST.size(); i++) {
                String year = LoadDataTask.YEAR_LIST.get(i);
                if (year.equals(String.valueOf(currentYear))) {
                    yearToMove = i;
                }
            }

            // Passing false jumps straight to the page with no scroll animation.
            pager.setCurrentItem(yearToMove, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return v;
    }

    @Override
    public void onStart() {
        // Only delegates to the superclass.
        super.onStart();
    }

    /**
     * FragmentStatePagerAdapter keeps only saved state for pages out of view, so a page can be
     * rebuilt from its arguments.
     */
    private class YearPagerAdapter extends FragmentStatePagerAdapter {

        YearPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets a new fragment that carries the current year and that page's label,
            // for example "TBD".
            return (position < 0 || position > getCount() ? null :
                    InformationFragment.newInstance(currentYear, LoadDataTask.YEAR_LIST.get(position)));
        }

        @Override
        public int getCount() {
            return LoadDataTask.YEAR_LIST.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the raw label string.
            return LoadDataTask.YEAR_LIST.get(position);
        }

    }

}
