/*
 * Builds the swipeable pages of the day list. The constructor loads a list of [year,
 * week-or-month] pairs from TimeReportDatabase and registers for its change callbacks, and each
 * page index maps to one pair. getItem creates a DayListFragment for a pair, while instantiateItem
 * and destroyItem keep a position-to-fragment map of the live pages. After onDataChanged reloads
 * the list and calls notifyDataSetChanged, getItemPosition checks that map against the new list.
 * Titles are a month name with its year, or the week title string filled with week and year.
 */
package app.daylist;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.renrono.autoworktime.R;

import app.daylist.data.TimeReportDatabase;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One page per period (week or month) that holds days, oldest first.
 */
public class DayListPagerAdapter extends FragmentStatePagerAdapter implements TimeReportDatabase.ChangeListener {
    // The period types, in the order of the spinner's entries
    public static final int PERIOD_WEEK = 0;
    public static final int PERIOD_MONTH = 1;

    public final Context context;
    public final int periodType;
    // Year and week or month of each page
    public final ArrayList<int[]> periods = new ArrayList<>();
    // The live pages by position
    public final SparseArray<DayListFragment> fragments = new SparseArray<>();

    public DayListPagerAdapter(FragmentManager fragmentManager, Context context, int periodType) {
        super(fragmentManager);
        this.context = context;
        this.periodType = periodType;
        // Periods must be loaded before the pager first calls getCount. Registering afterwards
        // makes every later database change reload them.
        loadPeriods();
        TimeReportDatabase.ensureInstance().registerCallback(this);
    }

    private void loadPeriods() {
        TimeReportDatabase database = TimeReportDatabase.ensureInstance();
        // Months are queried with no year argument, weeks only for the current calendar year.
        // Either cursor gives the year in column 0 and the week or month in column 1.
        Cursor cursor = (periodType == PERIOD_MONTH) ? database.queryMonths()
                : database.queryWeeks(Calendar.getInstance().get(Calendar.YEAR));
        periods.clear();
        while (cursor.moveToNext()) {
            periods.add(new int[]{cursor.getInt(0), cursor.getInt(1)});
        }
        cursor.close();
    }

    @Override
    public int getCount() {
        return periods.size();
    }

    @Override
    public Fragment getItem(int position) {
        int[] yearAndPeriod = periods.get(position);
        return DayListFragment.newInstance(periodType, yearAndPeriod[0], yearAndPeriod[1]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the existing fragment or one made by getItem. Recording it lets
        // getFragmentAt and getItemPosition find it by position.
        DayListFragment fragment = (DayListFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // A page stays where it is while its position still holds its period; else it is rebuilt
        DayListFragment fragment = (DayListFragment) object;
        // indexOfValue compares by reference, so only a fragment still in the map gets a position.
        // A missing one yields -1 and the page is rebuilt.
        int index = fragments.indexOfValue(fragment);
        int position = (index >= 0) ? fragments.keyAt(index) : -1;
        if (position >= 0 && position < periods.size()
                && periods.get(position)[0] == fragment.year && periods.get(position)[1] == fragment.period) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    public DayListFragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int[] yearAndPeriod = periods.get(position);
        if (periodType == PERIOD_MONTH) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // Calendar months are zero-based, so month 4 (April) becomes 3. Day 1 keeps the date
            // valid in every month.
            calendar.set(yearAndPeriod[0], yearAndPeriod[1] - 1, 1);
            return DateFormat.format("MMMM yyyy", calendar);
        }
        return context.getString(R.string.text_week_title, yearAndPeriod[1], yearAndPeriod[0]);
    }

    @Override
    public void onDataChanged(int updateType, Calendar changedTime) {
        // Reloading first lets getCount and getItemPosition see the new list when
        // notifyDataSetChanged asks them. A period inserted before a page shifts that page, its
        // position no longer holds its year and period, and it gets POSITION_NONE.
        loadPeriods();
        notifyDataSetChanged();
    }
}
