/*
 * Drives the launcher activity under Robolectric through several flows: the intro shown on an
 * empty database, the location-permission requests, the crash handler, and the period pager with
 * its rows. Each test starts from the fresh database of AppTestBase and records days with
 * recordDay, either before or after start(). Where the app finishes work later, the test polls the
 * main looper.
 */
package com.renrono.autoworktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrono.autoworktime.preferences.WiFiSelectionPreferencesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.daylist.DayListFragment;
import app.daylist.DayListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AutoWorktimeActivityTest extends AppTestBase {

    @Test
    public void introShowsOnEmptyDatabaseAndItsButtonsLeadOn() {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        AutoWorktimeActivity activity = start();
        // With no days stored, the pager and the ad stay hidden and the intro cards show.
        assertEquals(View.GONE, activity.pager.getVisibility());
        assertEquals(View.GONE, activity.adView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_text_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardWiFiSettings).getVisibility());
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.button_wifi_settings).performClick();
        // Each button click records one started intent, and getNextStartedActivity takes them in
        // order.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadow.getNextStartedActivity().getAction());
        activity.findViewById(R.id.button_select_wifi).performClick();
        assertEquals(WiFiSelectionPreferencesActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // Wi-Fi is off: the popup shows until its close button hides it
        View popup = activity.findViewById(R.id.popupView);
        assertEquals(View.VISIBLE, popup.getVisibility());
        activity.findViewById(R.id.popupCloseButton).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        // Calling onResume again checks that the closed popup stays hidden rather than coming back
        // on resume.
        activity.onResume();
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void deniedLocationPermissionOffersSettingsOrAnotherRequest() {
        AutoWorktimeActivity activity = start();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION};
        activity.findViewById(R.id.button_location_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The first request uses code 1; the retry from the snackbar below must use code 2.
        assertEquals(1, request.requestCode);
        assertEquals(location[0], request.requestedPermissions[0]);

        // "Never ask again": the snackbar leads to the app's settings
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(activity.getString(R.string.text_location_toast), snackbarText(activity, R.id.snackbar_text));
        // Both sides are upper-cased because the action button may show its text capitalised.
        assertEquals(activity.getString(R.string.text_settings).toUpperCase(), snackbarText(activity, R.id.snackbar_action).toUpperCase());
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Otherwise it asks again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(location[0], true);
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED});
        // That snackbar appears only after queued work runs, so the test polls for its action
        // view.
        waitFor(() -> !snackbarActions(activity, activity.getString(R.string.button_intro_location_permission)).isEmpty());
        snackbarActions(activity, activity.getString(R.string.button_intro_location_permission)).get(0).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(location[0], request.requestedPermissions[0]);
    }

    @Test
    public void aCrashSchedulesARestartAndGoesOnToTheEarlierHandler() {
        // The global handler is saved here and restored in finally, so later tests keep the
        // runner's own handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler earlier = (thread, ex) -> crashes.add(ex);
        // The collecting handler is installed before setup so that the activity's handler wraps
        // it.
        Thread.setDefaultUncaughtExceptionHandler(earlier);
        try {
            ActivityController<AutoWorktimeActivity> controller = Robolectric.buildActivity(AutoWorktimeActivity.class).setup();
            RuntimeException crash = new RuntimeException();
            // After setup, the default handler is the activity's. Calling it must schedule an
            // alarm and pass the same exception on to the collecting handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            AlarmManager alarms = (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
            assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
            assertEquals(List.of(crash), crashes);

            controller.destroy();
            // Destroying the activity puts the earlier handler back.
            assertSame(earlier, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void introGivesWayToThePagerWhenTheFirstDayIsRecorded() {
        AutoWorktimeActivity activity = start();
        // The day is recorded after start, so the change callback must swap the intro for the
        // pager.
        recordDay(20250331, 8, 17);
        waitFor(() -> activity.pager.getVisibility() == View.VISIBLE);
        // The intro text view is removed from the hierarchy, not only hidden.
        assertNull(activity.findViewById(R.id.info_text_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner_period_type).getVisibility());
        assertEquals(20250331, loadedPage(activity).dayItems.get(0).dayNumber);
    }

    @Test
    public void pagesFollowThePeriodTypeThatTheSpinnerSets() {
        recordDay(20250328, 8, 17); // a Friday in week 13
        recordDay(20250407, 9, 16); // a Monday in week 15
        AutoWorktimeActivity activity = start();
        // Two weeks with data give two pages, weeks 13 and 15 in that order; week 14 has no day
        // and so no page.
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals(activity.getString(R.string.text_week_title, 13, 2025), activity.pagerAdapter.getPageTitle(0));
        assertEquals(activity.getString(R.string.text_week_title, 15, 2025), activity.pagerAdapter.getPageTitle(1));
        // The pager opens on the last page, the one holding 7 April.
        assertEquals(20250407, loadedPage(activity).dayItems.get(0).dayNumber);
        assertEquals(View.GONE, activity.adView.getVisibility());

        ((Spinner) activity.findViewById(R.id.spinner_period_type)).setSelection(DayListPagerAdapter.PERIOD_MONTH);
        settle();
        assertEquals(DayListPagerAdapter.PERIOD_MONTH,
                PreferenceManager.getDefaultSharedPreferences(activity).getInt("period_type", -1));
        assertEquals(DayListPagerAdapter.PERIOD_MONTH, activity.pagerAdapter.periodType);
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals("March 2025", activity.pagerAdapter.getPageTitle(0).toString());
        assertEquals("April 2025", activity.pagerAdapter.getPageTitle(1).toString());

        // The choice is kept for the next start
        AutoWorktimeActivity again = start();
        assertEquals(DayListPagerAdapter.PERIOD_MONTH, again.pagerAdapter.periodType);
        assertEquals(DayListPagerAdapter.PERIOD_MONTH,
                ((Spinner) again.findViewById(R.id.spinner_period_type)).getSelectedItemPosition());
    }

    @Test
    public void pageListsItsDaysWithTheirTimesAndASumRow() {
        recordDay(20250331, 8, 17);
        recordDay(20250401, 9, 16);
        recordDay(20250301, 9, 16); // another month, another week
        // 1 March lies in another week, so the page that opens holds only 31 March and 1 April.
        DayListFragment page = loadedPage(start());
        assertEquals(2, page.dayItems.size());
        List<String> row = texts(page.listView.getChildAt(0));
        // The first seven texts are date, weekday, arrive, leave, lunch, total and diff. In these
        // expectations each diff is the total minus 7:45, so 9:00 gives +1:15 and 7:00 gives
        // -0:45.
        assertEquals(List.of("31 Mar", "MON", "08:00", "17:00", "0:00", "9:00", "+1:15"), row.subList(0, 7));
        assertEquals(List.of("01 Apr", "TUE", "09:00", "16:00", "0:00", "7:00", "-0:45"),
                texts(page.listView.getChildAt(1)).subList(0, 7));
        // The sum row adds the totals (9:00 + 7:00 = 16:00) and the diffs (+1:15 - 0:45 = +0:30).
        assertEquals("16:00", ((TextView) page.getView().findViewById(R.id.textSumTotal)).getText().toString());
        assertEquals("+0:30", ((TextView) page.getView().findViewById(R.id.textSumDiff)).getText().toString());
    }

    private static List<View> snackbarActions(AutoWorktimeActivity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Only shown snackbar action buttons count, so other views carrying the same text are
        // dropped.
        views.removeIf(view -> !view.isShown() || view.getId() != R.id.snackbar_action);
        return views;
    }

    private static String snackbarText(AutoWorktimeActivity activity, int id) {
        // Searching from the decor view finds the snackbar wherever it is attached.
        TextView view = activity.getWindow().getDecorView().findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
