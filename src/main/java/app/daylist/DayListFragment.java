/*
 * Shows one month or one ISO week of day entries, with a total row under the list. Arguments fix
 * the period. Creating the view registers the fragment for database changes and starts a
 * DayListLoader thread, which uses getPeriodDates for its range. Each database change saves the
 * scroll position and reloads, unless a comment is being edited. Any adapter data change
 * recomputes the sum from dayItems.
 */
package app.daylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrono.autoworktime.R;

import app.daylist.data.TimeReportDatabase;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The page of one period: its days, loaded by DayListLoader, and a sum row.
 */
public class DayListFragment extends ListFragment implements DayItemArrayAdapter.ExpandListener,
        TimeReportDatabase.ChangeListener {
    /**
     * Marks that no day is expanded or no time view is selected.
     */
    public static final int NO_POSITION = -1;

    public interface DayListCallbacks {
        void onPeriodSelected();
    }

    public int periodType;
    public int year;
    public int period;

    public DayListCallbacks listener;
    public ArrayList<DayEntry> dayItems = new ArrayList<>();
    public DayItemArrayAdapter adapter;
    public ListAdapter listAdapter;
    public ListView listView;

    // Scroll position and expanded day, restored after a reload
    public int scrollIndex = 0;
    public int scrollOffset = 0;
    public int expandedDay = NO_POSITION;
    public int selectedTimeView = NO_POSITION;

    /**
     * Stores the period in the arguments so onCreate can read it back even after the fragment is
     * recreated.
     */
    public static DayListFragment newInstance(int periodType, int year, int period) {
        DayListFragment fragment = new DayListFragment();
        Bundle args = new Bundle();
        args.putInt("period_type", periodType);
        args.putInt("year", year);
        args.putInt("period", period);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement DayListCallbacks.
        listener = (DayListCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        periodType = args.getInt("period_type");
        year = args.getInt("year");
        period = args.getInt("period");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daylist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = getListView();
        // Registered here and unregistered in onDestroyView, so change callbacks only arrive while
        // listView exists.
        TimeReportDatabase.ensureInstance().registerCallback(this);
        // Loading runs off the main thread; the loader is given the fragment itself.
        new Thread(new DayListLoader(this)).start();
    }

    @Override
    public void onDestroyView() {
        TimeReportDatabase.ensureInstance().unregisterCallback(this);
        super.onDestroyView();
    }

    @Override
    public void setListAdapter(ListAdapter listAdapter) {
        super.setListAdapter(listAdapter);
        this.listAdapter = listAdapter;
        // The sum row follows the rows: a deleted or restored day, a changed format
        listAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateSumRow();
            }
        });
    }

    @Override
    public void onDataChanged(int updateType, Calendar changedTime) {
        // A reload replaces the rows, so it waits while a comment is being typed
        if (adapter != null && adapter.focusedPosition != -1) {
            return;
        }
        // For example, row 5 scrolled 30 px above the top gives scrollIndex 5 and scrollOffset
        // -30.
        scrollIndex = listView.getFirstVisiblePosition();
        View first = listView.getChildAt(0);
        scrollOffset = (first != null) ? first.getTop() : 0;
        new Thread(new DayListLoader(this)).start();
    }

    /** The first and last day of the period, as yyyyMMdd. */
    public Pair<String, String> getPeriodDates() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        int days;
        if (periodType == DayListPagerAdapter.PERIOD_MONTH) {
            // The period is 1-based, so period 4 is month index 3. For a 30-day month, adding 29
            // days to the 1st gives the 30th.
            calendar.set(year, period - 1, 1);
            days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else {
            // ISO weeks, as TimeReportDatabase.queryWeeks counts them
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.setMinimalDaysInFirstWeek(4);
            // Lands on the Monday of week number period; adding 6 days below gives its Sunday.
            calendar.setWeekDate(year, period, Calendar.MONDAY);
            days = 7;
        }
        // The first day is formatted before add() because the same calendar is then moved to the
        // last day.
        String first = DateFormat.format("yyyyMMdd", calendar).toString();
        calendar.add(Calendar.DAY_OF_MONTH, days - 1);
        return new Pair<>(first, DateFormat.format("yyyyMMdd", calendar).toString());
    }

    public void closeExpandedDay() {
        expandedDay = NO_POSITION;
        if (adapter != null) {
            adapter.clearHighlight();
            adapter.collapseExpandedDay();
        }
    }

    /** Shows the period's total and difference under the list. */
    public void updateSumRow() {
        // Returns without drawing while no view exists.
        View view = getView();
        if (view == null) {
            return;
        }
        long total = 0;
        long diff = 0;
        // Days with no arrive or leave time add 0 to the total but still add their diff. For
        // example, a day with an 8 h target adds -8:00.
        for (DayEntry day : dayItems) {
            total += day.total;
            diff += day.diff;
        }
        // Follows the adapter's decimal setting, and falls back to h:mm while there is no adapter
        // yet.
        boolean decimal = adapter != null && adapter.formatDecimal;
        ((TextView) view.findViewById(R.id.textSumTotal)).setText(decimal
                ? DayEntry.decimalText(total, false) : DayEntry.durationText(total, false));
        ((TextView) view.findViewById(R.id.textSumDiff)).setText(decimal
                ? DayEntry.decimalText(diff, true) : DayEntry.durationText(diff, true));
    }
}
