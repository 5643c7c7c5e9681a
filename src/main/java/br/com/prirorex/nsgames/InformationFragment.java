/*
 * Shows one pager page of statistics for a year label. newInstance stores the label and the
 * current year as arguments. onCreate uses them to decide whether the label is a future one:
 * "TBD", or a number greater than the current year. onCreateView picks info_tbd for a future
 * label, which shows only the upcoming count, and info_year otherwise, which also shows released,
 * physical and total size figures from LoadDataTask.INFO_LIST.
 */
package br.com.prirorex.nsgames;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InformationFragment extends Fragment {

    public static InformationFragment newInstance(int currentYear, String selectedYear) {
        InformationFragment fragment = new InformationFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putString("SELECTED_YEAR", selectedYear);
        args.putInt("CURRENT_YEAR", currentYear);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean nextYears = false;
    private String selectedYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing label becomes empty, which leaves nextYears false and later finds no INFO_LIST
        // entry.
        selectedYear = getArguments().getString("SELECTED_YEAR", "");
        int currentYear = getArguments().getInt("CURRENT_YEAR", 0);

        if (selectedYear != null && selectedYear.length() > 0) {
            if (selectedYear.equals("TBD")) {
                nextYears = true;
            } else {
                try {
                    int selectedYearInt = Integer.valueOf(selectedYear);
                    // With current year 2018, "2019" gives true and "2018" gives false. A
                    // non-numeric label other than "TBD" throws, is caught, and stays false.
                    nextYears = selectedYearInt > 0 && selectedYearInt > currentYear;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                (nextYears ? R.layout.info_tbd : R.layout.info_year), container, false);

        // These stay null for the info_tbd layout because they are only looked up for info_year.
        TextView tv_info01 = null, tv_info02 = null, tv_info03 = null;
        if (!nextYears) {
            tv_info01 = v.findViewById(R.id.tv_info01);
            tv_info02 = v.findViewById(R.id.tv_info02);
            tv_info03 = v.findViewById(R.id.tv_info03);
        }

        // Looked up in both layouts; the upcoming count is the one figure every page shows.
        TextView tv_info04 = v.findViewById(R.id.tv_info04);

        if (LoadDataTask.INFO_LIST != null && LoadDataTask.INFO_LIST.size() > 0) {
            // Looked up by the same label that built INFO_LIST from getReleaseYear. With no entry,
            // the views keep whatever the layout defines.
            Information info = LoadDataTask.INFO_LIST.get(selectedYear);
            if (info != null) {
                if (!nextYears) {
                    if (tv_info01 != null) {
                        tv_info01.setText(String.valueOf(info.getTotalReleasedGames()));
                    }

                    if (tv_info02 != null) {
                        tv_info02.setText(String.valueOf(info.getTotalPhysicalReleasedGames()));
                    }

                    if (tv_info03 != null) {
                        // Bytes are turned into display text by Utils.ConvertSizeInString.
                        tv_info03.setText(Utils.ConvertSizeInString(info.getTotalSizeReleased()));
                    }
                }

                tv_info04.setText(String.valueOf(info.getTotalNextGames()));
            }
        }

        return v;
    }

}
