/*
 * Binds DayEntry objects to list rows, where each row shows a day's arrive, leave and lunch times,
 * its totals and a comment, and can open an inline time picker for one of the three time views.
 * getView inflates a row once, builds a ViewHolder and attaches every listener to it. When a row
 * is reused, getView only swaps holder.day, so each listener reads the day from the holder when it
 * fires. The expansion state is held in expandedItem, expandedTimeView, expandedRow and
 * highlightedView; setDayToExpand and collapseExpandedDay change it, and each getView applies it
 * again. Edits from the picker, the reset button and the comment field are written to the entry
 * and to TimeReportDatabase straight away.
 */
package app.daylist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrono.autoworktime.CustomTimePicker;
import com.renrono.autoworktime.R;

import app.daylist.data.TimeReportDatabase;

import java.util.ArrayList;

/**
 * Adapter to display a list of DayEntries in a ListFragment
 */
public class DayItemArrayAdapter extends ArrayAdapter<DayEntry> implements SharedPreferences.OnSharedPreferenceChangeListener {
    // UI call-back interface
    public DayListFragment.DayListCallbacks activityCallback;

    /**
     * Marker interface with no methods; setDayToExpand casts the instance to DayListFragment to
     * record the expanded day there.
     */
    public interface ExpandListener {
    }
    /**
     * Receives the expanded day number and time view id in setDayToExpand; when it is null, only
     * an error is logged.
     */
    public ExpandListener expandListener;

    /**
     * Caches the views of one inflated row and the DayEntry that row currently shows. It is stored
     * as the row's tag and kept when the list recycles the row.
     */
    public static class ViewHolder {
        public TextView dateView;
        public TextView dayNameView;
        public TextView arriveView;
        public TextView leaveView;
        public TextView lunchView;
        public TextView totalView;
        public TextView diffView;
        public CustomTimePicker timePicker;
        public View pickerLayout;
        public EditText commentField;
        public View commentClearButton;
        public View commentIcon;

        /**
         * getView replaces this whenever the row is recycled, so listeners must read it when they
         * fire rather than keep a copy from inflation time.
         */
        public DayEntry day;

        /**
         * Besides looking up the views, the constructor fills viewsById with the arrive, leave and
         * lunch views. viewsById already exists at that point, because Java runs field
         * initializers before the constructor body, even though the field is declared further
         * down.
         */
        public ViewHolder(View layout, DayEntry day) {
            dateView = layout.findViewById(R.id.textDate);
            dayNameView = layout.findViewById(R.id.textDay);
            arriveView = layout.findViewById(R.id.textArrive);
            leaveView = layout.findViewById(R.id.textLeave);
            lunchView = layout.findViewById(R.id.textLunch);
            totalView = layout.findViewById(R.id.textTotal);
            diffView = layout.findViewById(R.id.textDiff);
            timePicker = layout.findViewById(R.id.commonTimePicker);
            pickerLayout = layout.findViewById(R.id.pickerLayout);
            commentField = layout.findViewById(R.id.commentField);
            commentClearButton = layout.findViewById(R.id.commentFieldClear);
            commentIcon = layout.findViewById(R.id.icon_comment);

            this.day = day;

            // Register the clickable time views by their ids
            viewsById.put(R.id.textArrive, arriveView);
            viewsById.put(R.id.textLeave, leaveView);
            viewsById.put(R.id.textLunch, lunchView);

        }

        /**
         * Get a view (to e.g. find ids, or assign background color)
         */
        public View getViewById(int id) {
            // Returns null for any id other than the three in rowViewIds.
            return viewsById.get(id);
        }

        // Sparse array containing the views that can be clicked to expand the time picker
        public SparseArray<View> viewsById = new SparseArray<>(rowViewIds.length);
    }


    /**
     * When true, totals and differences are shown with getTotalDecimal and getDiffDecimal instead
     * of the text forms; it is read from the format_decimal preference and read again on every
     * preference change.
     */
    public boolean formatDecimal;

    public LayoutInflater inflater;

    // The currently highlighted (pressed on) text view, null if no time picker to set.
    public View highlightedView = null;

    // The currently expanded day
    public DayEntry expandedItem;
    // The time view of the expanded day
    public int expandedTimeView;
    // The expanded view
    public View expandedRow = null;

    /**
     * DeleteClickListener and UndoClickListener also use this instance to log their delete and
     * undo events.
     */
    public FirebaseAnalytics analytics;

    // Remember focused row when entering text in the comment field.
    public int focusedPosition = -1;

    // Whether to show the leave time of the current (last) day as working
    public boolean showAtWork = false;

    /**
     * Ids of the three clickable time views, in the order arrive, leave, lunch. Index 0 is the
     * view the comment icon falls back to when nothing is highlighted.
     */
    public static final int rowViewIds[] = {
            R.id.textArrive,
            R.id.textLeave,
            R.id.textLunch
    };

    /**
     * The activity argument must be an Activity as well as a DayListCallbacks, because it is cast
     * to Activity for the inflater, the preferences and analytics. showAtWorkArg decides whether
     * today's missing leave time shows the at-work text.
     */
    public DayItemArrayAdapter(DayListFragment.DayListCallbacks activity, ExpandListener listener, ArrayList<DayEntry> objects, boolean showAtWorkArg) {
        // Create an array adapter for the list view, that displays the Java object items[] in a text view.
        super((Activity) activity, 0, objects);

        if (DebugFlags.DEBUG) Log.d("DayItemArrayAdapter", "A new adapter is created");

        // Set the listener (receiver of events when expanding the time picker)
        expandListener = listener;

        // Set the activity callback
        activityCallback = activity;

        this.inflater = (LayoutInflater) ((Activity) activity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences((Activity) activity);
        // After this registration, any later preference change redraws the whole list through
        // onSharedPreferenceChanged.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        formatDecimal = sharedPreferences.getBoolean("format_decimal", false);

        analytics = FirebaseAnalytics.getInstance((Activity)activity);

        this.showAtWork = showAtWorkArg;
    }

    /**
     * Update the time picker settings.
     */
    public final void updateTimePicker(View v, int selectedTimeView) {
        // Loads the picker from the holder's current day and tags the picker with the selected
        // view id. onTimeChanged, the reset button and setFieldsFromDayItem later read that tag to
        // know which time the picker edits. Any id other than arrive or leave falls through to
        // lunch.
        ViewHolder holder = (ViewHolder)v.getTag();
        CustomTimePicker picker = holder.timePicker;
        picker.setTag(Integer.valueOf(selectedTimeView));
        DayEntry day = holder.day;
        switch (selectedTimeView) {
            case R.id.textArrive:
                picker.setTime(day.getArriveTime());
                break;
            case R.id.textLeave:
                picker.setTime(day.getLeaveTime());
                break;
            case R.id.textLunch:
            default:
                picker.setTime(day.getLunchTime());
        }
    }

    /**
     * Get a view
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final DayEntry dayItem = getItem(position);

        final View rowView;
        // A newly inflated row gets its holder and all its listeners here, once. A recycled row
        // keeps both and only receives a new day in the else branch.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.rowlayout, parent, false);
            final ViewHolder holder = new ViewHolder(rowView, dayItem);
            rowView.setTag(holder);

            if (DebugFlags.DEBUG) android.util.Log.d("DayItemArrayAdapter", "getView(): Inflated new rowView in position " + position+ " for " + dayItem.dayNumber);

            CustomTimePicker mTimePicker = holder.timePicker;
            {
                mTimePicker.setIs24HourView(true);
                mTimePicker.setEnabled(true);
                // The picker tag always holds a time view id; lunch is the initial target until a
                // time view is clicked.
                mTimePicker.setTag(Integer.valueOf(R.id.textLunch));

                // Fires for user changes and for setTime calls alike. Each branch runs only when
                // the picked value differs from the day's current value for that view, so a value
                // equal to the current one falls to the final else and writes nothing.
                mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        TimeReportDatabase database =
                                TimeReportDatabase.ensureInstance();
                        DayEntry day = ((ViewHolder) rowView.getTag()).day;

                        if (DebugFlags.DEBUG)
                            android.util.Log.d("TimePicker", "Got click on day " + day.dayNumber);

                        // Milliseconds since midnight for the picked time. For example, 08:30
                        // gives (8*60+30)*60*1000 = 30,600,000. The largest value, for 23:59, is
                        // 86,340,000, which fits in an int.
                        long timeInMillis = (hourOfDay * 60 + minute) * 60 * 1000;

                        if (DebugFlags.DEBUG)
                            android.util.Log.d("TimePicker", "picker has tag: " + view.getResources().getResourceEntryName((int) view.getTag()));

                        if ((int) view.getTag() == R.id.textArrive && day.getArriveTime() != timeInMillis) {
                            if (DebugFlags.DEBUG)
                                android.util.Log.d("TimePicker", "Arrive: , " + day.getArriveText() + "->" + hourOfDay + ":" + minute);
                            // Arrive is stored as an absolute time, dayStart plus the offset.
                            // recalculate runs only if that changes arriveTime, but the database
                            // is updated in either case.
                            timeInMillis = day.dayStart + timeInMillis;
                            if (day.arriveTime != timeInMillis) {
                                day.arriveTime = timeInMillis;
                                day.recalculate();
                            }
                            database.updateArrive(day.dayNumber, day.arriveTime);
                        } else if ((int) view.getTag() == R.id.textLeave && day.getLeaveTime() != timeInMillis) {
                            if (DebugFlags.DEBUG)
                                android.util.Log.d("TimePicker", "Leave: , " + day.getLeaveText() + "->" + hourOfDay + ":" + minute);
                            // Leave uses the same dayStart offset as arrive, but it is written to
                            // the database through getLeaveValue rather than the raw leaveTime
                            // field.
                            timeInMillis = day.dayStart + timeInMillis;
                            if (day.leaveTime != timeInMillis) {
                                day.leaveTime = timeInMillis;
                                day.recalculate();
                            }

                            database.updateLeave(day.dayNumber, day.getLeaveValue());
                        } else if ((int) view.getTag() == R.id.textLunch && day.getLunchTime() != timeInMillis) {
                            if (DebugFlags.DEBUG)
                                android.util.Log.d("TimePicker", "Lunch: , " + day.getLunchText() + "->" + hourOfDay + ":" + minute);

                            // Lunch takes the offset unchanged, with no dayStart added, and
                            // setLunch updates the entry itself.
                            day.setLunch(timeInMillis);
                            database.updateLunch(day.dayNumber, day.getLunchTime());
                        }
                        else {
                            if (DebugFlags.DEBUG)
                                Log.d("DayItemArrayAdapter", "No need to update this day");
                        }
                    }
                });
            }

            // Set listeners for the listed views
            for (int i: rowViewIds) {
                // Each time view toggles the picker through setDayToExpand and then tells the
                // activity through onPeriodSelected.
                holder.getViewById(i).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (DebugFlags.DEBUG)
                            android.util.Log.d("DayItemArrayAdapter", "Click on view " + view.getResources().getResourceEntryName(view.getId()));

                        // Mention the selected time (view), if any
                        setDayToExpand(view, rowView);

                        // Notify activity, if necessary
                        if (activityCallback != null) {
                            if (DebugFlags.DEBUG)
                                android.util.Log.d("DayItemArrayAdapter", "calling onItemSelected()" + ", Activity:" + activityCallback);
                            activityCallback.onPeriodSelected();
                        }
                        else {
                            android.util.Log.e("DayItemArrayAdapter", "Activity is null!");
                        }
                    }
                });
            }

            ImageButton buttonReset = (ImageButton) rowView.findViewById(R.id.buttonReset);
            buttonReset.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TimeReportDatabase database = TimeReportDatabase.ensureInstance();
                    DayEntry day = holder.day;
                    // Clears whichever time the picker tag names, in both the entry and the
                    // database: arrive and leave become 0, and lunch becomes -1000 ms. Only the
                    // entry is recalculated here; the row's text changes when getView next binds
                    // the row.
                    switch ((int)holder.timePicker.getTag()) {
                        case R.id.textArrive:
                            day.arriveTime = 0;
                            day.recalculate();
                            database.updateArrive(day.dayNumber, 0);
                            break;
                        case R.id.textLeave:
                            day.leaveTime = 0;
                            day.recalculate();
                            database.updateLeave(day.dayNumber, 0);
                            break;
                        case R.id.textLunch:
                            day.lunchTime = -1 * 1000;
                            day.recalculate();
                            database.updateLunch(day.dayNumber, -1 * 1000);
                            break;
                        default:
                            break;
                    }
                }
            });

            ImageButton buttonDelete = (ImageButton) rowView.findViewById(R.id.buttonDelete);
            // The listener keeps this holder and the position at inflation time; UndoClickListener
            // reinserts the deleted day at that position.
            buttonDelete.setOnClickListener(new DeleteClickListener(this, holder, parent, position));

            final EditText commentField = holder.commentField;
            final View commentClearButton = holder.commentClearButton;
            commentField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (DebugFlags.DEBUG) Log.v("DayItemArrayAdapter", "beforeTextChanged: " + s);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only edits made while the field has focus are saved. setFieldsFromDayItem
                    // calls setText only when the field lacks focus, so filling in a row never
                    // writes its comment back to the database.
                    if (commentField.hasFocus()) {
                        if (DebugFlags.DEBUG) Log.v("DayItemArrayAdapter", "Comment set to: " + s);
                        TimeReportDatabase database = TimeReportDatabase.ensureInstance();
                        DayEntry thisDay = holder.day;
                        thisDay.comment = s.toString();
                        database.updateComment(thisDay.dayNumber, thisDay.comment);
                    }
                }
            });

            // Any editor action, such as the keyboard's done key, only hides the keyboard;
            // returning true consumes the action.
            commentField.setOnEditorActionListener((v, actionId, event) -> {
                hideKeyboard(holder);
                return true;
            });

            commentField.setOnFocusChangeListener((v, hasFocus) -> {
                if (DebugFlags.DEBUG) Log.v("DayItemArrayAdapter", "Focus changed on " + v + " to: " + hasFocus);
                if (hasFocus) {
                    // Recorded so a recycled row at the position of the day it now shows gets
                    // focus back; hideKeyboard resets it to -1.
                    focusedPosition = getPosition(holder.day);
                }
            });

            // afterTextChanged saves only while the field has focus, so the cleared comment is
            // also written directly to the entry and the database here.
            commentClearButton.setOnClickListener(v -> {
                commentField.setText("");
                TimeReportDatabase database = TimeReportDatabase.ensureInstance();
                // The row may have been recycled for another day since it was inflated
                DayEntry thisDay = holder.day;
                thisDay.comment = "";
                database.updateComment(thisDay.dayNumber, "");
            });


            // Opens the row as if a time view had been clicked, passing the highlighted view or
            // else the arrive view. It then focuses the comment field, puts the cursor at the end
            // of the text and asks for the soft keyboard.
            holder.commentIcon.setOnClickListener(v -> {
                if (DebugFlags.DEBUG)
                    Log.d("DayItemArrayAdapter", "Click on view " + v.getResources().getResourceEntryName(v.getId()));

                setDayToExpand(highlightedView != null ? highlightedView : holder.getViewById(rowViewIds[0]), rowView);

                // Notify activity, if necessary
                if (activityCallback != null) {
                    if (DebugFlags.DEBUG)
                        android.util.Log.d("DayItemArrayAdapter", "calling onItemSelected()" + ", Activity:" + activityCallback);
                    activityCallback.onPeriodSelected();
                } else {
                    android.util.Log.e("DayItemArrayAdapter", "Activity is null!");
                }


                holder.commentField.requestFocus();

                holder.commentField.setSelection(holder.commentField.getText().length());
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(holder.commentField, InputMethodManager.SHOW_IMPLICIT);
            });
        }
        else {
            if (DebugFlags.DEBUG)
                android.util.Log.d("DayItemArrayAdapter", "getView(): convertView before conversion: " + ((ViewHolder)convertView.getTag()).day.dayNumber);
            rowView = convertView;
            // Update the holder the first time
            ViewHolder holder = (ViewHolder) rowView.getTag();
            // The recycled row's listeners already read holder.day, so swapping the day is enough
            // to point all of them at the new entry.
            holder.day = dayItem;

            // Gives focus back to the comment field when the row at the position recorded by the
            // focus listener is drawn again.
            if (position == focusedPosition) {
                // Set focus again
                holder.commentField.requestFocus();
            }
        }

        if (DebugFlags.DEBUG)
            android.util.Log.v("DayItemArrayAdapter", "getView(): Filling in values in position " + position + " for " + dayItem.dayNumber);

        final ViewHolder holder = (ViewHolder) rowView.getTag();

        if (DebugFlags.DEBUG && rowView.findViewById(R.id.textArrive) != holder.arriveView)
            android.util.Log.wtf("DayItemArrayAdapter", "getView(): ViewHolder holds wrong values!");

        // Fill in the dynamic values in the view
        setFieldsFromDayItem(holder, dayItem);

        // Hide picker, if this time you need a different value
        View pickerLayout = holder.pickerLayout;
        // Days are matched by dayNumber, not by identity, so an expandedItem set through
        // setDayToExpandExternal still matches. The matching row becomes expandedRow and its
        // picker is reloaded. Every other row hides its picker, which also closes a picker left
        // open on a recycled row.
        if (expandedItem != null && dayItem.dayNumber == expandedItem.dayNumber)
        {
            pickerLayout.setVisibility(View.VISIBLE);
            expandedRow = rowView;
            highlightedView = holder.getViewById(expandedTimeView);

            // Update the time picker with the latest values (which may last have been updated on another day)
            updateTimePicker(rowView, expandedTimeView);
        }
        else {
            pickerLayout.setVisibility(View.GONE);
            if (DebugFlags.DEBUG) android.util.Log.d("DayItemArrayAdapter", "Drawing picker as GONE: " + holder.timePicker);
        }

        // Resets the backgrounds of recycled rows. Only the expanded day's selected view gets the
        // rounded highlight again.
        for (int i: rowViewIds) {
            View tv = holder.getViewById(i);
            if (i == expandedTimeView && expandedItem != null && dayItem.dayNumber == expandedItem.dayNumber) {
                highlightView(rowView, i);
            }
            else {
                tv.setBackgroundColor(Color.TRANSPARENT);
            }
        }


        if (DebugFlags.DEBUG) android.util.Log.d("DayItemArrayAdapter", "getView() is done");
        return rowView;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        formatDecimal = sharedPreferences.getBoolean("format_decimal", false);

        notifyDataSetChanged();
    }

    /**
     * Does nothing when no view is highlighted.
     */
    public final void clearHighlight() {
        if (highlightedView != null) {
            highlightedView.setBackgroundColor(Color.TRANSPARENT);
            highlightedView = null;
        }
    }

    /**
     * Also resets focusedPosition to -1, so no recycled row takes comment focus back.
     */
    public final void hideKeyboard(ViewHolder holder) {
        focusedPosition = -1;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(holder.commentField.getWindowToken(), 0);
    }

    // Expand the time picker for the clicked time view, or collapse it if that view is already highlighted
    public final void setDayToExpand(View view, View rowView) {
        // Clicking the view that is already highlighted collapses the day and hides the keyboard.
        // Otherwise these steps run in order. The old highlight is cleared before highlightView
        // replaces highlightedView. The picker is loaded for the new view. The fragment is told
        // the day and view so it can restore them later. Finally, any other expanded row is
        // collapsed before the new row, day and view are recorded. collapseExpandedDay must come
        // before those assignments, because it sets expandedRow and expandedItem to null.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        DayEntry day = holder.day;
        int selectedTimeView = view.getId();
        if (highlightedView == view) {
            clearHighlight();
            hideKeyboard(holder);
            collapseExpandedDay();
        }
        else {
            clearHighlight();

            // Highlight it
            highlightView(rowView, selectedTimeView);

            // Update the time picker
            updateTimePicker(rowView, selectedTimeView);

            if (DebugFlags.DEBUG) Log.d("DayItemArrayAdapter", "setDayToExpand(): " + day);

            if (expandListener != null) {
                if (DebugFlags.DEBUG)
                    Log.d("DayItemArrayAdapter", "calling onItemExpanded()" + ", Listener:" + expandListener);
                // Relies on the listener being the DayListFragment, whose expandedDay and
                // selectedTimeView fields it writes; -1 in both marks that no day is expanded.
                DayListFragment listener = (DayListFragment) expandListener;
                if (day != null) {
                    listener.expandedDay = day.dayNumber;
                    listener.selectedTimeView = selectedTimeView;
                } else {
                    listener.expandedDay = -1;
                    listener.selectedTimeView = -1;
                }
            } else {
                android.util.Log.e("DayItemArrayAdapter", "Listener is null!");
            }

            // Collapse any currently expanded day
            if (expandedRow != rowView) {
                collapseExpandedDay();
            }

            // Set new expanded day
            expandedRow = rowView;
            expandedItem = day;
            expandedTimeView = selectedTimeView;

            holder.pickerLayout.setVisibility(View.VISIBLE);
        }
    }

    // Highlight a text view
    public final void highlightView(View rowView, int selectedTimeView){
        // selectedTimeView must be one of rowViewIds, because viewsById holds no other views.
        highlightedView = ((ViewHolder)rowView.getTag()).viewsById.get(selectedTimeView);
        highlightedView.setBackgroundResource(R.drawable.rounded_corner);
    }

    // Collapse the expanded day, if any
    public final void collapseExpandedDay() {
        // Hides the picker only in the row stored as expandedRow; other rows are corrected when
        // getView next binds them. expandedTimeView is left as it is.
        if (expandedRow != null) {
            ((ViewHolder) expandedRow.getTag()).pickerLayout.setVisibility(View.GONE);
            expandedRow = null;
            expandedItem = null;
        }
    }

    // Mark the given day and time view as expanded, to be shown when the list is drawn
    public void setDayToExpandExternal(int dayNumber, int selectedTimeView) {
        if (DebugFlags.DEBUG) Log.d("DayItemArrayAdapter", "setDayToExpand(external)");
        // Only records state for getView to apply; no view is touched. A linear scan finds the
        // first entry with that dayNumber. If none matches, the previous expansion state stays
        // unchanged.
        for (int position = 0; position < getCount(); position++) {
            DayEntry day = getItem(position);
            if (day != null && day.dayNumber == dayNumber) {
                if (DebugFlags.DEBUG)
                    Log.v("DayItemArrayAdapter", "setDayToExpand(external): found day " + dayNumber + " at position " + position);
                expandedItem = day;
                expandedTimeView = selectedTimeView;
                break;
            }
        }
    }

    /**
     * Sets every text, typeface, comment and picker value of the row from dayItem. getView calls
     * it for every row, so a recycled row shows nothing left over from its previous day.
     */
    private void setFieldsFromDayItem(ViewHolder holder, DayEntry dayItem) {
        if (DebugFlags.DEBUG)
            android.util.Log.d("DayItemArrayAdapter", "setFieldsFromDayItem(): " + dayItem.dayNumber);

        TextView dateView = holder.dateView;
        TextView dayNameView = holder.dayNameView;
        TextView arriveTime = holder.arriveView;
        TextView leaveTime = holder.leaveView;
        TextView lunchTime = holder.lunchView;
        TextView totalTime = holder.totalView;
        TextView diffTime = holder.diffView;

        dateView.setText(dayItem.getDateText());
        // The EE pattern gives the abbreviated weekday name, which is shown in upper case.
        dayNameView.setText(DateFormat.format("EE", dayItem.getDate()).toString().toUpperCase());

        arriveTime.setText(dayItem.getArriveText());

        // For today, when no leave time is set yet and showAtWork is true, the leave column shows
        // the at-work text instead of the leave time.
        if (DateUtils.isToday(dayItem.getDate()) && dayItem.leaveTime==0 && showAtWork) {
            // Today
            // Maybe show special text
            leaveTime.setText(getContext().getResources().getText(R.string.text_at_work) + " ");
        }
        else {
            leaveTime.setText(dayItem.getLeaveText());
        }

        lunchTime.setText(dayItem.getLunchText());

        if (formatDecimal) {
            totalTime.setText(dayItem.getTotalDecimal());
            diffTime.setText(dayItem.getDiffDecimal());
        }
        else {
            totalTime.setText(dayItem.getTotalText());
            diffTime.setText(dayItem.getDiffText());
        }

        // Italic marks a changed value. Arrive and lunch are italic when matches() returns false
        // against originalArrive and originalLunch; leave is italic whenever leaveTime is
        // non-zero.
        arriveTime.setTypeface(null, (dayItem.matches(dayItem.arriveTime, dayItem.originalArrive))? Typeface.NORMAL: Typeface.ITALIC);
        leaveTime.setTypeface(null, (dayItem.leaveTime == 0)? Typeface.NORMAL: Typeface.ITALIC);
        lunchTime.setTypeface(null, (dayItem.matches(dayItem.getLunchTime(), dayItem.originalLunch))? Typeface.NORMAL: Typeface.ITALIC);

        // A null comment is treated as empty. The field is left alone while it has focus, so the
        // user's typing is not overwritten, and setText is skipped when the text already matches.
        CharSequence comment = dayItem.comment != null ? dayItem.comment : "";

        if (holder.commentField.hasFocus()) {
            if (DebugFlags.DEBUG)
                Log.v("DayItemArrayAdapter", "setFieldsFromDayItem(): Comment field has focus or comment not changed");
        } else if (!comment.equals(holder.commentField.getText().toString())){
            holder.commentField.setText(comment);
            if (DebugFlags.DEBUG)
                Log.v("DayItemArrayAdapter", "setFieldsFromDayItem(): Comment set to: " + comment);
        }
        else {
            if (DebugFlags.DEBUG)
                Log.v("DayItemArrayAdapter", "setFieldsFromDayItem(): Comment field has focus or comment not changed");

        }

        // A non-empty comment shows the clear button and the icon. An empty one removes the button
        // from the layout but only hides the icon, so the icon's space is kept.
        if (comment.length() > 0) {
            holder.commentClearButton.setVisibility(View.VISIBLE);
            holder.commentIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.commentClearButton.setVisibility(View.GONE);
            holder.commentIcon.setVisibility(View.INVISIBLE);
        }

        CustomTimePicker mTimePicker = holder.timePicker;
        // Adjust time picker to whatever (may be the wrong values if time views were earlier clicked)
        if (mTimePicker.getTag() != null) {
            int selectedTimeView = (int) mTimePicker.getTag();
            switch (selectedTimeView) {
                case R.id.textArrive:
                    mTimePicker.setTime(dayItem.getArriveTime());
                    break;
                case R.id.textLeave:
                    mTimePicker.setTime(dayItem.getLeaveTime());
                    break;
                case R.id.textLunch:
                default:
                    mTimePicker.setTime(dayItem.getLunchTime());
            }
        }

    }


}
