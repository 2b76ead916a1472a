/*
 * Runs the main screen: a ViewPager of period fragments served by DayListPagerAdapter, a spinner
 * that picks the period type, an AdMob banner, and an intro view shown while the adapter has no
 * pages. onCreate builds the adapter from the stored "period_type", picks intro or pager mode from
 * the page count and wires the buttons. onDataChanged is reached from the database callback or the
 * adapter observer, and it switches from intro to pager mode once the first page appears.
 * Permissions are requested with codes 0, 1 and 2 and answered in onRequestPermissionsResult,
 * which runs the CSV export or explains a denied location permission in a snackbar. In release
 * builds the activity is the default uncaught exception handler and schedules its own restart.
 */
package com.renrono.autoworktime;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrono.autoworktime.preferences.AutoWorktimePreferenceActivity;
import com.renrono.autoworktime.preferences.WiFiSelectionPreferencesActivity;

import app.daylist.core.AddDayDateSetListener;
import app.daylist.DayItemArrayAdapter;
import app.daylist.DayListFragment;
import app.daylist.DayListPagerAdapter;
import app.daylist.DebugFlags;
import app.daylist.data.TimeReportDatabase;

import java.io.File;
import java.util.Calendar;

/**
 * Displays time reports in a pager of periods.
 * The activity asks for permission to access the location service and offers export,
 * sharing and settings from its menu.
 */

public class AutoWorktimeActivity extends AppCompatActivity implements DayListFragment.DayListCallbacks,
        TimeReportDatabase.ChangeListener, Thread.UncaughtExceptionHandler,
        ActivityCompat.OnRequestPermissionsResultCallback, AdapterView.OnItemSelectedListener {

    // The fragment view pager
    public ViewPager pager;

    // The number of periods being displayed
    public int currentPeriod;

    // The time report observer, updating the display if data changes
    public ActivityDataSetObserver dataObserver;

    // The pager Adapter, serving the fragments
    public DayListPagerAdapter pagerAdapter;

    // Firebase Analytics
    public FirebaseAnalytics analytics;

    // Support for restarting the activity
    public PendingIntent restartIntent;

    /**
     * Kept from onCreateOptionsMenu so that onDataChanged can show the export and add-day items
     * again after onPrepareOptionsMenu hid them while there were no pages. It is null until the
     * menu is created.
     */
    public Menu menu;

    /**
     * Set when the user closes the WiFi popup. It is saved in onSaveInstanceState and read back in
     * onCreate, so the popup stays hidden when the activity is recreated, and onResume checks it.
     */
    public boolean hideWiFiPopup = false;

    // The Ad view
    public AdView adView;

    /**
     * Held so that onDestroy can dismiss an open add-day picker before the activity goes away.
     */
    public DatePickerDialog datePickerDialog;

    // The handler before this activity's own, which ends the process after a crash
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Debug builds log network access on the main thread and leaked SQLite or closeable
        // objects. The policies are set before super.onCreate so the setup that follows is checked
        // too.
        if (DebugFlags.DEBUG) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());
        }
        super.onCreate(savedInstanceState);


        setContentView(R.layout.main);
        // Initialize the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The period type stored by onItemSelected; weeks when nothing has been stored yet. The
        // spinner position is stored as the type.
        int defaultPeriodType = prefs.getInt("period_type", DayListPagerAdapter.PERIOD_WEEK);
        // Create a new pager adapter for the stored period type
        pagerAdapter = new DayListPagerAdapter(getSupportFragmentManager(), this, defaultPeriodType);

        // Zero here means intro mode. onDataChanged compares against zero to detect the first
        // page.
        currentPeriod = pagerAdapter.getCount();
        dataObserver = new ActivityDataSetObserver();
        // Any change in the adapter's data now reaches onDataChanged through the observer.
        pagerAdapter.registerDataSetObserver(dataObserver);
        pager = (ViewPager) findViewById(R.id.pager);

// <Ads>
        // Prepare an ad request for the AdMob banner view.
        adView = (AdView) findViewById(R.id.adView);
        // The listener shows the banner only after an ad has loaded and hides it when loading
        // fails.
        adView.setAdListener(new AdViewListener(adView));
        AdRequest.Builder adbuilder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        // Debug builds register more test devices on the same builder before it is built. The
        // request is loaded only in pager mode further down.
        if (DebugFlags.DEBUG) {
            adbuilder.addTestDevice("6843870A8A5B34FFFBB4A40A302080E2")
                    .addTestDevice("F12AD18501DB1375A9FC9FDC06F125DB")
                    .addTestDevice("80BC7DF7954489C0FD24C1B3863FF3E5")
                    .addTestDevice("500E3F33A1CC9026AA427DBA96FEA877");
        }
        AdRequest adRequest = adbuilder.build();
// </Ads>

        restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getIntent()), getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The analytics instance is used by the button handlers, onResume, onDataChanged and the
        // export.
        analytics = FirebaseAnalytics.getInstance(this);
        // The restart handler is installed only in release builds. onDestroy sets the earlier
        // default handler back, so no restart is scheduled after this activity is gone.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!DebugFlags.DEBUG) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        // Restores whether the user had closed the WiFi popup before the activity was recreated.
        if (savedInstanceState != null) {
            hideWiFiPopup = savedInstanceState.getBoolean("hideWiFiPopup", false);
            if (DebugFlags.DEBUG) {
                Log.d("AutoWorktimeActivity", "Restoring popup state to " + hideWiFiPopup);
            }
        }
        // No pages means no time has been reported yet. The pager, banner and spinner are hidden,
        // and the intro view from the stub is shown instead.
        if (pagerAdapter.getCount() == 0) {
            pager.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
            findViewById(R.id.spinner_period_type).setVisibility(View.GONE);

            // Set the toolbar elevation manually while the intro view is shown
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This converts 4 dp to pixels for the screen density, for example 8 px at density
                // 2.
                float height_4dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
                toolbar.setElevation(height_4dp);
            }

            // The activity listens to the database only in intro mode, so that onDataChanged can
            // leave the intro once the first time is reported. onDestroy unregisters the callback.
            TimeReportDatabase tr = TimeReportDatabase.getInstance(this);
            tr.registerCallback(this);

            // The stub is inflated only here, and the intro buttons looked up below exist only
            // after this call.
            ViewStub stub = (ViewStub) findViewById(R.id.info_text_stub);
            stub.inflate();
            // Only the first time, show the intro screen
            ((Button) findViewById(R.id.button_wifi_settings)).setOnClickListener(new OnClickListener() {
                                                                                      public void onClick(View v) {
                                                                                          // Each intro button logs its setup step as
                                                                                          // CHECKOUT_PROGRESS before it acts, so analytics
                                                                                          // records which step the user took.
                                                                                          Bundle params = new Bundle();
                                                                                          params.putString(FirebaseAnalytics.Param.ITEM_NAME, "IntroScreen");
                                                                                          params.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "Go to WiFi Settings");
                                                                                          analytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, params);
                                                                                          startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                                                                      }
                                                                                  }

            );
            ((Button) findViewById(R.id.button_location_permission)).setOnClickListener(new OnClickListener() {
                                                                                            public void onClick(View v) {
                                                                                                Bundle params = new Bundle();
                                                                                                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "IntroScreen");
                                                                                                params.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "Grant location permission");
                                                                                                analytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, params);
                                                                                                // Request code 1 marks the intro button. Its result
                                                                                                // is handled together with code 2 in
                                                                                                // onRequestPermissionsResult.
                                                                                                ActivityCompat.requestPermissions(AutoWorktimeActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                                                                                            }
                                                                                        }
            );

            ((Button) findViewById(R.id.button_select_wifi)).setOnClickListener(new OnClickListener() {
                                                                                    public void onClick(View v) {
                                                                                        Bundle params = new Bundle();
                                                                                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "IntroScreen");
                                                                                        params.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "Go to WiFi selection");
                                                                                        analytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, params);
                                                                                        startActivity(new Intent(AutoWorktimeActivity.this, WiFiSelectionPreferencesActivity.class));
                                                                                    }
                                                                                }
            );

            // The start time is recorded only once, on the first start that shows the intro.
            // onDataChanged subtracts it to log how long the first setup took.
            if (prefs.getLong("first_start_time", -1) < 0) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putLong("first_start_time", System.currentTimeMillis()).apply();
            }
        } else {
            // In pager mode the banner is loaded and the intro view is dropped from the main
            // layout. If coarse location is denied, it is requested with code 2.
            adView.loadAd(adRequest);
            View view = findViewById(R.id.info_text_view);
            ((ViewGroup) findViewById(R.id.main_view)).removeView(view);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                if (DebugFlags.DEBUG) {
                    Log.d("AutoWorktimeActivity", "Requesting permssion");
                }
                ActivityCompat.requestPermissions(AutoWorktimeActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);
            }
        }

        // Setting the item to the page count, one past the last index, lets ViewPager clamp it to
        // the last page, which is the newest period. With 5 pages, page 4 is shown.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(pagerAdapter.getCount());
        // The period-type spinner shows the stored type and reports a new choice to onItemSelected
        Spinner periodSpinner = (Spinner) findViewById(R.id.spinner_period_type);
        // When the spinner reports this initial position, onItemSelected finds it equal to the
        // fragment's period type and does nothing.
        periodSpinner.setSelection(defaultPeriodType);
        periodSpinner.setOnItemSelectedListener(this);
        // The popup sends the user to the system WiFi settings. Its close button hides it through
        // hideWiFiPopup, and that choice survives recreation.
        final View popupView = findViewById(R.id.popupView);
        popupView.setOnClickListener(new OnClickListener() {
                                         public void onClick(View v) {
                                             Bundle params = new Bundle();
                                             params.putString(FirebaseAnalytics.Param.ITEM_ID, "Popup view");
                                             params.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "Go to WiFi Settings");
                                             analytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, params);
                                             startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                         }
                                     }
        );
        ImageView closeButton = (ImageView) findViewById(R.id.popupCloseButton);
        closeButton.setOnClickListener(new OnClickListener() {
                                           public void onClick(View v) {
                                               popupView.setVisibility(View.GONE);
                                               hideWiFiPopup = true;
                                           }
                                       }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_actionbar_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public void onDestroy() {
        // The observer is detached so that the adapter no longer calls back into this activity
        // after it is gone.
        if (pagerAdapter != null) {
            if (dataObserver != null) {
                pagerAdapter.unregisterDataSetObserver(dataObserver);
            }
        }
        if (adView != null) {
            adView.destroy();
        }
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        // Restoring the earlier handler stops a later crash from scheduling a restart through this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        // This is called whether or not onCreate registered the callback, which it does only in
        // intro mode.
        TimeReportDatabase.ensureInstance().unregisterCallback(this);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (DebugFlags.DEBUG) {
            Log.v("AutoWorktimeActivity", "onItemSelected: Position:" + pos + " id:" + id);
        }
        // Rebuild the pager only if the selected period type differs from the current one

        DayListFragment f = pagerAdapter.getFragmentAt(pager.getCurrentItem());
        // The period type the current fragment was built with is read from its arguments. When
        // there is no argument bundle, the check is skipped.
        Bundle args = f.getArguments();
        if (args != null) {
            if (args.getInt("period_type") != pos) {
                // Save preference
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = prefs.edit();
                // The type is stored so that the next onCreate builds its adapter with it.
                edit.putInt("period_type", pos).apply();

                // create new Pager adapter
                // The observer moves from the old adapter to the new one, so it is never attached
                // twice. The count is reset from the new adapter.
                pagerAdapter.unregisterDataSetObserver(dataObserver);
                pagerAdapter = new DayListPagerAdapter(getSupportFragmentManager(), this, pos);
                currentPeriod = pagerAdapter.getCount();
                pagerAdapter.registerDataSetObserver(dataObserver);
                pager.setAdapter(pagerAdapter);
                // Shows the newest period of the new type, using the same clamping as in onCreate.
                pager.setCurrentItem(pagerAdapter.getCount());
            }
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Closes the expanded item in every fragment when the back button is pressed.
     * The key is consumed if an item of the current fragment was expanded.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // found is read from the current fragment before the loop runs, so it tells whether that
        // fragment had an expanded row when the key arrived.
        ListFragment f = pagerAdapter.getFragmentAt(pager.getCurrentItem());
        if (f != null) {
            Boolean found = false;
            DayItemArrayAdapter ad = (DayItemArrayAdapter) f.getListAdapter();
            if (ad != null) {
                found = ad.expandedRow != null;
            }
            SparseArray<DayListFragment> farray = pagerAdapter.fragments;
            // On back, every cached fragment is closed, not just the visible one, so no page keeps
            // an open row.
            for (int i = 0; i < farray.size(); i++) {
                DayListFragment lf = farray.valueAt(i);
                if (DebugFlags.DEBUG) {
                    Log.d("fragmentOnKeyDown", "period:" + lf.period);
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (DebugFlags.DEBUG) {
                        Log.d("fragmentOnKeyDown", "close");
                    }
                    lf.closeExpandedDay();
                }
            }
            // The back key is consumed only when a row was open. Otherwise the default handling,
            // such as leaving the activity, runs.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && found) {
                if (DebugFlags.DEBUG) {
                    Log.d("AutoWorktimeActivity", "onKeyDown with open item ");
                }
                return true;
            }
            if (DebugFlags.DEBUG) {
                Log.d("AutoWorktimeActivity", "onKeyDown with closed item ");
            }
        } else {
            if (DebugFlags.DEBUG) {
                Log.d("AutoWorktimeActivity", "onKeyDown fragment is null");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.menuitem_add_day: {
                // Opens a date picker on today's date, and AddDayDateSetListener handles the
                // chosen day. Calendar.MONTH is zero-based, as DatePickerDialog expects.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                datePickerDialog = new DatePickerDialog(this,
                        new AddDayDateSetListener(this), mYear, mMonth, mDay);
                datePickerDialog.setTitle("ADD DAY");
                datePickerDialog.show();
                break;
            }
            case R.id.menuitem_share:
                // Shares the store link as plain text through a chooser, then logs a SHARE event.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.play_store_url));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.text_prefs_social_link_subject));
                startActivity(Intent.createChooser(shareIntent,
                        getResources().getString(R.string.text_prefs_social_link_summary)));
                {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "Share a link to this app");
                    analytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
                }
                break;
            case R.id.menuitem_export:
                // Export needs write access to external storage. Without it, the permission is
                // requested with code 0, and onRequestPermissionsResult runs the export once it is
                // granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "TryToGetWritePermissionForExport");
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                    ActivityCompat.requestPermissions(AutoWorktimeActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                } else {
                    exportCsv();
                }
                break;
            case R.id.menuitem_settings: {
                Intent intent = new Intent(this, AutoWorktimePreferenceActivity.class);
                startActivity(intent);
                break;
            }
            default:
                // Items not handled here return false so the framework can pass them on.
                result = false;
        }
        return result;
    }

    @Override
    public void onPause() {
        // The banner is paused together with the activity and resumed in onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With no pages there is nothing to export or to add to yet. onDataChanged makes both
        // items visible again.
        if (pagerAdapter.getCount() == 0) {
            menu.findItem(R.id.menuitem_export).setVisible(false);
            menu.findItem(R.id.menuitem_add_day).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (DebugFlags.DEBUG) {
            Log.d("AutoWorktimeActivity", "onRequestPermissionsResult " + String.valueOf(requestCode) + " " + permissions[0]);
        }
        // Each case checks the current permission state instead of reading grantResults.
        switch (requestCode) {
            case 0: {
                // Code 0 comes from the export menu item. If write access is now granted the
                // export runs right away; otherwise the denial is only logged.
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    exportCsv();
                } else {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "PermissionResult");
                    params.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "Write permission denied");
                    analytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, params);
                }
                break;
            }
            case 1:
            // Both location request codes are handled the same way: if location is still denied, a
            // snackbar explains why it is needed and offers an action.
            case 2: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    int viewId;
                    int textId;
                    View.OnClickListener listener;
                    // In intro mode the snackbar is anchored to the main view, otherwise to the
                    // dedicated snackbar target.
                    if (pagerAdapter.getCount() == 0) {
                        viewId = R.id.main_view;
                    } else {
                        viewId = R.id.undelete_snackbar_target;
                    }
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // "Never ask again" has been selected. The user needs to change
                        // this in settings
                        textId = R.string.text_settings;
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The package URI selects this app's own page in the system
                                // settings.
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        };
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "PermissionResult");
                        params.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "Location permission denied notagain");
                        analytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, params);
                    } else {
                        // "Never ask again" has not been selected, so let the user
                        // request the permission again
                        textId = R.string.button_intro_location_permission;
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This asks again with code 2, so the answer comes back through
                                // this same case.
                                ActivityCompat.requestPermissions(AutoWorktimeActivity.this,
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                        2);
                            }
                        };
                    }
                    // LENGTH_INDEFINITE keeps the snackbar on screen until the user acts on it or
                    // it is dismissed.
                    Snackbar snackbar = Snackbar.make(findViewById(viewId), R.string.text_location_toast,
                            Snackbar.LENGTH_INDEFINITE).setAction(textId, listener);

                    snackbar.show();
                }
                break;
            }
        }
    }

    /**
     * Resumes the ad, requests a WiFi scan and updates the WiFi popup and the
     * WiFi and location permission cards.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean hasWifiEnabled = false;
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (adView != null) {
            adView.resume();
        }
        String screenName;
        // The analytics screen name tells intro mode apart from pager mode.
        if (pagerAdapter.getCount() == 0) {
            screenName = "MainActivityIntroScreen";
        } else {
            screenName = "MainActivity";
        }
        analytics.setCurrentScreen(this, screenName, null);
        if (wifiManager != null) {
            hasWifiEnabled = wifiManager.isWifiEnabled();
            if (DebugFlags.DEBUG) {
                Log.d("AutoWorktimeActivity", "Requesting scan!");
            }
            // A scan is requested on every resume. On Android O and later, the receiver registered
            // by AutoWorktimeApplication gets the results.
            wifiManager.startScan();
            View popupView = findViewById(R.id.popupView);

            if (DebugFlags.DEBUG) {
                Log.d("AutoWorktimeActivity", "onResume(): isWifiEnabled: " + wifiManager.isWifiEnabled());
            }
            // The popup is shown while WiFi is off, unless the user has closed it. Once WiFi is
            // on, it is hidden again.
            if ((!wifiManager.isWifiEnabled() && !hideWiFiPopup)) {
                popupView.setVisibility(View.VISIBLE);
            } else {
                popupView.setVisibility(View.GONE);
            }

            // <Cardview>
            final CardView wifiCard = (CardView) findViewById(R.id.cardWiFiSettings);
            // The WiFi card is shown only while WiFi is off. findViewById returns null when the
            // card is not in the current view tree, hence the null checks.
            if (wifiManager.isWifiEnabled()) {
                if (wifiCard != null) {
                    wifiCard.setVisibility(View.GONE);
                }
            } else {
                if (wifiCard != null) {
                    wifiCard.setVisibility(View.VISIBLE);
                }
            }
            // </Cardview>
        }
        // The value is "false" also when no WifiManager was available.
        String wifiEnabledValue = Boolean.toString(hasWifiEnabled);
        analytics.setUserProperty("has_wifi_enabled", wifiEnabledValue);
        // <Cardview>
        final CardView locationCard = (CardView) findViewById(R.id.cardLocationPermission);
        // The location card is visible only while coarse location is not granted, with the same
        // null checks as the WiFi card.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationCard != null) {
                locationCard.setVisibility(View.GONE);
            }
        } else {
            if (locationCard != null) {
                locationCard.setVisibility(View.VISIBLE);
            }
        }
        // </Cardview>
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (DebugFlags.DEBUG) {
            Log.d("AutoWorktimeActivity", "Saving popup state " + hideWiFiPopup);
        }
        // Read back in onCreate so that a closed popup stays closed after recreation.
        savedInstanceState.putBoolean("hideWiFiPopup", hideWiFiPopup);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        // The alarm fires the saved restart intent 1000 ms after the crash in wall-clock time.
        // This gives the earlier handler time to end the process first.
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        // The earlier handler reports the crash and ends the process, so the restart can happen
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }

    @Override
    public void onDataChanged(int updateType, Calendar changedTime) {
        Log.d("AutoWorktimeActivity", "onTimeReported()");
        // currentPeriod is zero only while the intro is showing. The arguments are not used, and
        // the switch happens only once the adapter has pages.
        if (currentPeriod == 0) {
            if (pagerAdapter.getCount() > 0) {
                pager.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
                findViewById(R.id.spinner_period_type).setVisibility(View.VISIBLE);

                View view = findViewById(R.id.info_text_view);
                ((ViewGroup) findViewById(R.id.main_view)).removeView(view);
                // Recording the count makes later calls skip this block, so the switch to pager
                // mode and its analytics events happen once.
                currentPeriod = pagerAdapter.getCount();
                pager.setCurrentItem(currentPeriod);
                // The menu may not exist yet. In that case onPrepareOptionsMenu leaves the items
                // visible later, because the adapter now has pages.
                if (menu != null) {
                    menu.findItem(R.id.menuitem_export).setVisible(true);
                    menu.findItem(R.id.menuitem_add_day).setVisible(true);
                }
                analytics.setCurrentScreen(this, "MainActivity", null);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "IntroScreen");
                params.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "First time reported");
                analytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, params);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // This is the time from the first intro start stored in onCreate to the first
                // report, logged as time_to_first_report.
                long start = prefs.getLong("first_start_time", -1);
                long duration = System.currentTimeMillis() - start;
                if (DebugFlags.DEBUG) {
                    Log.v("AutoWorktimeActivity", "Time to complete first setup: " + duration);
                }

                params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "IntroScreen");
                params.putLong("time_to_first_report", duration);
                analytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, params);

            }
        }
    }

    /**
     * Shows the banner only once an ad has loaded and hides it when loading fails, so no empty
     * space is left on screen.
     */
    public static class AdViewListener extends AdListener {
        public AdView adView;

        public AdViewListener(AdView adView) {
            this.adView = adView;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards any change in the pager adapter's data to onDataChanged, with arguments that
     * onDataChanged ignores.
     */
    public class ActivityDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            if (DebugFlags.DEBUG) {
                Log.d("ActivityDataSetObserver", "onChanged");
            }
            AutoWorktimeActivity.this.onDataChanged(0, null);
            super.onChanged();

        }
    }

    /**
     * Exports the period on the current page. TimeReportDatabase writes a CSV for the fragment's
     * start and end dates, and the file is offered through a FileProvider URI to apps that accept
     * text/csv. If the file is null, nothing is sent.
     */
    public final void exportCsv() {
        TimeReportDatabase timeReportDatabase = TimeReportDatabase.getInstance(this);
        DayListFragment f = pagerAdapter.getFragmentAt(pager.getCurrentItem());
        Pair<String, String> dates = f.getPeriodDates();
        {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Export");
            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, String.format("%s-%s", dates.first, dates.second));
            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
        }

        File csvFile = timeReportDatabase.exportCsv(dates.first, dates.second);
        if (csvFile != null) {

            Uri uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), csvFile);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            // set the type to CSV
            emailIntent.setType("text/csv");

            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    pagerAdapter.getPageTitle(pager.getCurrentItem()));

            // On API 16 to 21 the URI is also placed in ClipData with read and write grants, so
            // the receiving app is allowed to open it.
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 21) {
                emailIntent.setClipData(ClipData.newRawUri("", uri));
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            Intent chooserIntent = Intent.createChooser(emailIntent, getString(R.string.text_export_send_file_to));
            startActivity(chooserIntent);
        }
    }

    @Override
    public void onPeriodSelected() {
        if (DebugFlags.DEBUG) {
            Log.d("Activity", "onItemSelected");
        }
        // Closes the expanded row in every cached fragment except the one on the current page, so
        // at most that page keeps an open row.
        DayListFragment f = pagerAdapter.getFragmentAt(pager.getCurrentItem());
        SparseArray<DayListFragment> farray = pagerAdapter.fragments;
        for (int i = 0; i < farray.size(); i++) {
            DayListFragment lf = farray.valueAt(i);
            if (lf != f) {
                lf.closeExpandedDay();
            }
        }
    }

}
