/*
 * Lets the user pick a country calling code from an alphabetical list. loadCountries turns each
 * key of CountryUtils.getAll() that has a matching "sdk_country_<key>" string resource into a
 * PhoneInfo whose countryCode holds its sort letters, then sorts the list. CountryAdapter shows a
 * letter header above the first row of each group and maps letters to rows for the SideBar.
 * Picking a row returns the phone code as the "country_number" result extra and also hands it to
 * the static listener, which onDestroy clears.
 */
package com.games.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.games.sdk.base.adapter.PagedAdapter;
import com.games.sdk.base.entity.PhoneInfo;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.util.NameSpeller;
import com.games.sdk.base.util.LetterIndexHelper;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SortKeyComparator;
import com.games.sdk.base.notchfit.args.NotchScreenType;
import com.games.sdk.base.view.SideBar;
import com.games.sdk.vo.CountryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SdkCountryListActivity extends SdkBaseActivity {
    ListView listView;
    private List<PhoneInfo> countries;
    private Map<String, String> countryMap;
    private NameSpeller nameSpeller;
    private LetterIndexHelper pinyinHelper;
    private TextView dialogText;
    CountryAdapter adapter;
    private SideBar sideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: loadCountries fills countries before setupListView hands it to the
        // adapter, and setupListView looks up sideBar before setupSideBar attaches its listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_country_list);
        countryMap = CountryUtils.getAll();
        loadCountries();
        setupListView();
        setupSideBar();
        NotchFitHelper.fit(this, findViewById(R.id.sdk_country_list_notch_content), mToolbar, NotchScreenType.FULL_SCREEN,null);
    }

    private void setupSideBar() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetter(String s) {
                // The touched letter's char value is the section index, e.g. "C" gives 67 and
                // selects the first row whose sort letters start with C; -1 means no country
                // matches, so the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    private void setupListView() {
        initializeToolbar(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.sdk_common_head_sysback, 0, null);
        setTitle(getString(R.string.sdk_choice_country));
        dialogText = (TextView) findViewById(R.id.sdk_country_dialog);
        sideBar = (SideBar) findViewById(R.id.sdk_country_sidebar);
        sideBar.setTextView(dialogText);

        listView = (ListView) findViewById(R.id.sdk_country_list);
        adapter = new CountryAdapter(this, countries, 1, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Rows line up with the sorted countries list, so the clicked position indexes it
                // directly.
                intent.putExtra("country_number", countries.get(position).phone);
                setResult(RESULT_OK, intent);
                if (countrySelectListener != null) {
                    countrySelectListener.onCountrySelected(countries.get(position).phone);
                }
                finish();
            }
        });
    }

    private void loadCountries() {
        countries = new ArrayList<PhoneInfo>();
        nameSpeller = new NameSpeller();
        pinyinHelper = new LetterIndexHelper();
        // Keys without a string resource (id 0) are skipped, so only countries with a localized
        // name are listed.
        for (String key : countryMap.keySet()) {
            int rid = SdkUtils.getResourceId("com.games.sdk.activity", "string", "sdk_country_"+key.toLowerCase());
            if(rid == 0){
                continue;
            }
            String countryName = getString(rid);
            String number = countryMap.get(key);
            String code = nameSpeller.toSpelling(countryName);
            PhoneInfo countryEntry = new PhoneInfo(countryName, number, code);
            // Sort letters come from the spelled form, or from the displayed name when that gives
            // null; stored as countryCode, they drive sorting, headers and sidebar lookup.
            String spell = pinyinHelper.getSortLetters(code);
            if (spell == null) {
                spell = pinyinHelper.getSortLetters(countryName);
            }
            countryEntry.countryCode = spell;
            countries.add(countryEntry);
        }
        SortKeyComparator comparator = new SortKeyComparator();
        Collections.sort(countries,comparator);
    }

    /**
     * 销毁本activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (countries != null){
            countries.clear();
            countries = null;
        }

        if (countryMap != null){
            countryMap.clear();
            countryMap = null;
        }

        // The listener is static, so it is dropped here and must be set again before each launch.
        if (countrySelectListener != null){
            countrySelectListener = null;
        }
    }

    /**
     * Section indices are the first char of each row's countryCode.
     */
    class CountryAdapter extends PagedAdapter<PhoneInfo> implements SectionIndexer {
        CountryAdapter(Activity context, List<PhoneInfo> list, int type, LinearLayout dialog) {
            super(context, list, type, dialog);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            CountryViewHolder viewHolder;
            PhoneInfo countryEntry = getItem(position);
            View view = convertView;
            // A row is inflated once and its views cached in a CountryViewHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                viewHolder = new CountryViewHolder();
                view = getLayoutInflater().inflate(R.layout.sdk_country_item, null);
                viewHolder.nameView = (TextView) view.findViewById(R.id.sdk_country_name);
                viewHolder.numberView = (TextView) view.findViewById(R.id.sdk_country_number);
                viewHolder.catalogView = (TextView) view.findViewById(R.id.sdk_country_catalog);
                view.setTag(viewHolder);
            } else {
                viewHolder = (CountryViewHolder) view.getTag();
            }

            // A header shows only on the first row of each letter group: with rows 0 to 2 starting
            // with A, row 0 shows "A" and rows 1 and 2 hide it. Both branches set visibility
            // because recycled views keep the previous row's state.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                viewHolder.catalogView.setVisibility(View.VISIBLE);
                viewHolder.catalogView.setText(countryEntry.countryCode);
            } else {
                viewHolder.catalogView.setVisibility(View.GONE);
            }

            viewHolder.nameView.setText(countryEntry.country_name);
            viewHolder.numberView.setText(countryEntry.phone);
            return view;
        }

        @Override
        public void onPageChanged() {

        }

        public Object[] getSections() {
            return null;
        }

        /**
         * Scans rows in order for the first whose uppercased first sort letter equals
         * sectionIndex; index 42 returns row 0, and an unmatched letter gives -1.
         */
        public int getPositionForSection(int sectionIndex) {
            if (sectionIndex == 42) {
                return 0;
            }

            for (int i = 0; i < getCount(); i++) {
                String sortStr = data.get(i).countryCode;
                char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Returns the raw first char of countryCode, without uppercasing.
         */
        public int getSectionForPosition(int position) {
            return data.get(position).countryCode.charAt(0);
        }

        class CountryViewHolder {
            TextView nameView;
            TextView numberView;
            TextView catalogView;

            CountryViewHolder() {
            }
        }

    }

    /**
     * Static, so it outlives a single activity instance; set it through setCountrySelectListener
     * before starting the activity.
     */
    private static CountrySelectListener countrySelectListener;

    public static void setCountrySelectListener(CountrySelectListener l) {
        countrySelectListener = l;
    }

    public interface CountrySelectListener {
        void onCountrySelected(String phoneCode);
    }

}
