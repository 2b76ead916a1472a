package com.renrono.autoworktime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.daylist.DayListFragment;
import app.daylist.data.TimeReportDatabase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared set-up of the tests: a fresh database each time, and waits for the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshDatabase() throws Exception {
        // The singleton outlives a test inside Robolectric's sandbox; each test gets its own app
        if (TimeReportDatabase.dbHelper != null) {
            TimeReportDatabase.dbHelper.close();
        }
        TimeReportDatabase.instance = null;
        TimeReportDatabase.database = null;
        // So does FileProvider's cache of its roots, which lie in each test's own folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Starts the launcher activity as Android does. */
    public static AutoWorktimeActivity start() {
        ActivityController<AutoWorktimeActivity> controller =
                Robolectric.buildActivity(AutoWorktimeActivity.class).setup();
        settle();
        return controller.get();
    }

    public static DayListFragment loadedPage(AutoWorktimeActivity activity) {
        waitFor(() -> {
            DayListFragment page = activity.pagerAdapter.getFragmentAt(activity.pager.getCurrentItem());
            return page != null && page.listAdapter != null
                    && page.listView.getChildCount() == page.dayItems.size();
        });
        return activity.pagerAdapter.getFragmentAt(activity.pager.getCurrentItem());
    }

    /** Local time in ms. */
    public static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /** A day as the Wi-Fi recording stores it. */
    public static void recordDay(int day, int arriveHour, int leaveHour) {
        int year = day / 10000;
        int month = (day / 100) % 100;
        TimeReportDatabase.ensureInstance().updateDayOriginalTimes(day,
                at(year, month, day % 100, arriveHour, 0), at(year, month, day % 100, leaveHour, 0));
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void settle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The shown texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
