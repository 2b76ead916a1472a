/*
 * Edits a recorded day through the row views of the open page: time pickers for arrive, lunch and
 * leave, the reset button, the comment field, delete with its undo snackbar, and adding days from
 * the menu's date picker. Each change is first checked in the database through stored(), then in
 * the row text once the app has caught up, and often again after a second start. An italic
 * typeface marks a value that replaces the recorded one.
 */
package com.renrono.autoworktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import app.daylist.DayEntry;
import app.daylist.DayListFragment;
import app.daylist.data.TimeReportDatabase;

public class DayEditingTest extends AppTestBase {
    /**
     * 31 March 2025, a Monday, as the snackbar text below shows.
     */
    private static final int DAY = 20250331;

    /**
     * The row is looked up anew on each call, since refreshing the page can rebuild its rows.
     */
    private static View row(AutoWorktimeActivity activity, int position) {
        return loadedPage(activity).listView.getChildAt(position);
    }

    private static TextView text(AutoWorktimeActivity activity, int id) {
        return row(activity, 0).findViewById(id);
    }

    private static boolean italic(TextView view) {
        return view.getTypeface() != null && view.getTypeface().getStyle() == Typeface.ITALIC;
    }

    private static DayEntry stored() {
        return TimeReportDatabase.ensureInstance().getDay(DAY);
    }

    private static CustomTimePicker openPicker(AutoWorktimeActivity activity, int timeView) {
        row(activity, 0).findViewById(timeView).performClick();
        // Clicking a time opens the row's picker panel, and the shared picker then edits the time
        // that was clicked.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.pickerLayout).getVisibility());
        return row(activity, 0).findViewById(R.id.commonTimePicker);
    }

    @Test
    public void correctsArriveLeaveAndLunchWithThePickerAndResetsThem() {
        recordDay(DAY, 8, 17);
        AutoWorktimeActivity activity = start();
        assertFalse(italic(text(activity, R.id.textArrive)));

        openPicker(activity, R.id.textArrive).setHour(9);
        // The write lands later, so the test waits for the stored value first and then for the row
        // to redraw.
        waitFor(() -> stored().arriveTime == at(2025, 3, 31, 9, 0));
        waitFor(() -> text(activity, R.id.textArrive).getText().toString().equals("09:00"));
        assertTrue(italic(text(activity, R.id.textArrive)));
        // Arrive 9:00 to leave 17:00 with no lunch gives 8:00.
        assertEquals("8:00", text(activity, R.id.textTotal).getText().toString());

        row(activity, 0).findViewById(R.id.buttonReset).performClick();
        // Reset stores 0 for the corrected arrive, so the recorded 08:00 shows again in upright
        // type.
        waitFor(() -> stored().arriveTime == 0);
        waitFor(() -> text(activity, R.id.textArrive).getText().toString().equals("08:00"));
        assertFalse(italic(text(activity, R.id.textArrive)));

        openPicker(activity, R.id.textLunch).setMinute(30);
        // Thirty minutes are stored in ms: 30 * 60 * 1000 = 1800000.
        waitFor(() -> stored().lunchTime == 30 * 60 * 1000);
        openPicker(activity, R.id.textLeave).setHour(18);
        waitFor(() -> stored().leaveTime == at(2025, 3, 31, 18, 0));

        // The values are stored: a new start shows them
        AutoWorktimeActivity again = start();
        assertEquals("0:30", text(again, R.id.textLunch).getText().toString());
        assertTrue(italic(text(again, R.id.textLunch)));
        assertEquals("18:00", text(again, R.id.textLeave).getText().toString());
        assertTrue(italic(text(again, R.id.textLeave)));
        // With arrive back at 8:00, leave at 18:00 and 30 minutes of lunch, the total is 10:00 -
        // 0:30 = 9:30.
        assertEquals("9:30", text(again, R.id.textTotal).getText().toString());
    }

    @Test
    public void backKeyClosesAnOpenPicker() {
        recordDay(DAY, 8, 17);
        AutoWorktimeActivity activity = start();
        openPicker(activity, R.id.textArrive);
        // onKeyDown returns true when the back key is used up by closing the picker.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.pickerLayout).getVisibility());
    }

    @Test
    public void writesAndClearsAComment() {
        recordDay(DAY, 8, 17);
        AutoWorktimeActivity activity = start();
        openPicker(activity, R.id.textArrive);
        EditText comment = row(activity, 0).findViewById(R.id.commentField);
        comment.requestFocus();
        comment.setText("Dentist at 3");
        // The comment is saved on the editor's Done action.
        comment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "Dentist at 3".equals(stored().comment));

        AutoWorktimeActivity again = start();
        assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.icon_comment).getVisibility());
        assertEquals("Dentist at 3", text(again, R.id.commentField).getText().toString());
        row(again, 0).findViewById(R.id.commentFieldClear).performClick();
        // Clearing stores an empty string, not null, and makes the comment icon INVISIBLE.
        waitFor(() -> "".equals(stored().comment));
        waitFor(() -> row(again, 0).findViewById(R.id.icon_comment).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aRowRecycledForAnotherDayGivesTheCommentFocusBackAtThatDay() {
        recordDay(DAY, 8, 17);
        recordDay(20250401, 8, 17);
        DayListFragment page = loadedPage(start());
        View first = page.listAdapter.getView(0, null, page.listView);
        View second = page.listAdapter.getView(1, null, page.listView);
        // The first row's view, reused for day 1, takes the comment focus. Handing day 1 the other
        // view must then carry the focus over to it, so focus follows the day rather than the
        // view.
        page.listAdapter.getView(1, first, page.listView).findViewById(R.id.commentField).requestFocus();
        assertTrue(page.listAdapter.getView(1, second, page.listView).findViewById(R.id.commentField).hasFocus());
    }

    @Test
    public void deletesADayAndTheSnackbarBringsItBack() {
        recordDay(DAY, 8, 17);
        recordDay(20250401, 8, 17);
        AutoWorktimeActivity activity = start();
        row(activity, 0).findViewById(R.id.buttonDelete).performClick();
        // A deleted day reads as null from getDay and drops off the page.
        waitFor(() -> stored() == null);
        waitFor(() -> loadedPage(activity).dayItems.size() == 1);
        TextView snackbar = activity.findViewById(R.id.undelete_snackbar_target).findViewById(R.id.snackbar_text);
        assertEquals("Mon 31 Mar deleted", snackbar.getText().toString());

        activity.findViewById(R.id.undelete_snackbar_target).findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> stored() != null);
        waitFor(() -> loadedPage(activity).dayItems.size() == 2);
        assertEquals(DAY, loadedPage(activity).dayItems.get(0).dayNumber);
    }

    @Test
    public void addsADayFromTheDatePickerOnceAndBringsBackADeletedOne() {
        recordDay(DAY, 8, 17);
        AutoWorktimeActivity activity = start();
        // DatePicker months are zero-based: month 3, day 2 is 2 April, stored as 20250402 and
        // shown at midnight as 00:00.
        addDay(activity, 2025, 3, 2);
        waitFor(() -> loadedPage(activity).dayItems.size() == 2);
        assertEquals(20250402, loadedPage(activity).dayItems.get(1).dayNumber);
        assertEquals("00:00", loadedPage(activity).dayItems.get(1).getArriveText());

        // Adding the same date again must not add a row, so two days remain.
        addDay(activity, 2025, 3, 2);
        settle();
        assertEquals(2, TimeReportDatabase.ensureInstance().queryDaysBetween(null, null).size());

        TimeReportDatabase.ensureInstance().setDeleted(DAY, true);
        waitFor(() -> stored() == null);
        // Month 2, day 31 is 31 March, the deleted day. It comes back with its recorded 8:00
        // arrive, not midnight.
        addDay(activity, 2025, 2, 31);
        waitFor(() -> stored() != null);
        assertEquals(at(2025, 3, 31, 8, 0), stored().originalArrive);
    }

    private static void addDay(AutoWorktimeActivity activity, int year, int month, int day) {
        shadowOf(activity).clickMenuItem(R.id.menuitem_add_day);
        // The dialog is the one the menu item opened, which the activity keeps in a field.
        DatePickerDialog dialog = activity.datePickerDialog;
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
