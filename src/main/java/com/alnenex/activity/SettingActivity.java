/*
 * Settings screen where the user turns notifications on or off, picks an alarm interval from five
 * minute values and chooses one of five languages. onCreate builds the interval list, binds the
 * views and attaches the listeners, then calls updateView to show the stored state. Notification
 * changes write Preferences and either cancel the alarm or schedule it again through
 * AlarmSchedule. Interval changes store the chosen value and reschedule the alarm.
 * isNotificationOn mirrors the stored switch and drives both the toggle and whether the interval
 * row is visible.
 */
package com.alnenex.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.alnenex.R;
import com.alnenex.Util.AlarmSchedule;
import com.alnenex.common.Logger;
import com.alnenex.common.Preferences;
import com.alnenex.languages.LocalizationActivity;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends LocalizationActivity {

    private Spinner sprnTimeInterval;
    private Spinner sprnLanguageSelection;
    private ToggleButton toggleNotification;
    private ImageView ivBack;

    /**
     * Minute values offered by the interval spinner. The listener and updateSpinnerTimeInterval
     * both treat a spinner position as an index into this list, so index 2 means 15.
     */
    private List<Integer> timeInterval;

    /**
     * Read once when the activity object is created. After that, only the toggle's click handler
     * changes it, and it does so after writing the new state to Preferences.
     */
    private boolean isNotificationOn = Preferences.getNotificationOn();
    private RelativeLayout lytInterval;

    private String language;
    /**
     * Count onItemSelected callbacks for each spinner. The listeners act only from the second
     * callback on, so the callback that arrives with the start-up selection neither stores a value
     * nor restarts the alarm.
     */
    private int clickLanguage, clickTimeInterval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        timeInterval = new ArrayList<Integer>();
        // Language code supplied by LocalizationActivity. updateView matches it against en, de,
        // fr, es and pt.
        language = getLanguage();
        timeInterval.add(5);
        timeInterval.add(10);
        timeInterval.add(15);
        timeInterval.add(30);
        timeInterval.add(60);
        initViews();
        // Listeners are attached before updateView, so the selections updateView makes reach them.
        // The click counters stop those selections from counting as user choices.
        onClickListner();
        updateView();

    }

    private void initViews() {
        sprnTimeInterval = (Spinner) findViewById(R.id.sprnTimeInterval);
        sprnLanguageSelection = (Spinner) findViewById(R.id.sprnLanguageSelection);
        toggleNotification = (ToggleButton) findViewById(R.id.toggleNotification);
        lytInterval = (RelativeLayout) findViewById(R.id.lytInterval);
        ivBack = (ImageView) findViewById(R.id.ivBack);
    }

    /**
     * Puts the stored state on screen. The toggle and interval row follow isNotificationOn, and
     * the language spinner position follows the code: en 0, de 1, fr 2, es 3, pt 4, the same
     * mapping the language listener reverses. A code outside these five leaves the language
     * spinner where it is.
     */
    private void updateView() {
        if (isNotificationOn) {
            toggleNotification.setToggleOn();
            intervalVisibility();
        } else {
            toggleNotification.setToggleOff();
            intervalVisibility();
        }

        if (language.equalsIgnoreCase("en")) {
            sprnLanguageSelection.setSelection(0);
        } else if (language.equalsIgnoreCase("de")) {
            sprnLanguageSelection.setSelection(1);
        } else if (language.equalsIgnoreCase("fr")) {
            sprnLanguageSelection.setSelection(2);
        } else if (language.equalsIgnoreCase("es")) {
            sprnLanguageSelection.setSelection(3);
        } else if (language.equalsIgnoreCase("pt")) {
            sprnLanguageSelection.setSelection(4);
        }

        updateSpinnerTimeInterval();

    }

    private void updateSpinnerTimeInterval() {
        // The stored interval is divided by 60000 and compared with the minute values, so 900000
        // gives 15 and selects index 2. Integer division drops any remainder, and a result that
        // matches no entry leaves the selection unchanged.
        int timeIntervalPreferences = Preferences.getTimeInverval() / 60000;
        for (int i = 0; i < timeInterval.size(); i++) {

            if (timeIntervalPreferences == timeInterval.get(i)) {

                sprnTimeInterval.setSelection(i);
                break;
            }
        }
    }

    /**
     * Shows the interval row only while notifications are on. INVISIBLE keeps the row's space in
     * the layout when it is hidden.
     */
    private void intervalVisibility() {
        if (isNotificationOn) {
            lytInterval.setVisibility(View.VISIBLE);
        } else {
            lytInterval.setVisibility(View.INVISIBLE);
        }

    }

    private void onClickListner() {
        sprnLanguageSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                clickLanguage++;
                // Skips the first callback. Later positions map back to language codes in the same
                // index order as updateView, e.g. position 1 sets de.
                if (clickLanguage > 1) {
                    if (i == 1) {

                        setLanguage("de");

                    } else if (i == 0) {
                        setLanguage("en");
                    } else if (i == 2) {
                        setLanguage("fr");
                    } else if (i == 3) {
                        setLanguage("es");
                    } else if (i == 4) {
                        setLanguage("pt");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sprnTimeInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                clickTimeInterval++;
                if (clickTimeInterval > 1) {
                    // Stores the chosen minute value, e.g. position 3 stores 30, and then cancels
                    // and re-creates the alarm.
                    Preferences.setTimeInterval(timeInterval.get(i));
                    resetAlarm();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        toggleNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Turning off cancels the alarm and resets the stored state: notifications off,
                // first-time flag set, last call time cleared and interval back to 15.
                if (isNotificationOn) {
                    toggleNotification.setToggleOff();

                    AlarmSchedule.cancelAlarm(SettingActivity.this);
                    Preferences.setNotificationOn(false);
                    Preferences.setServiceIsFirstTime(true);
                    Preferences.setServiceCallLastTime(null);
                    Preferences.setTimeInterval(15);
                } else {
                    // Turning on stores the flag first, then reselects the spinner from the stored
                    // interval and schedules the alarm again.
                    toggleNotification.setToggleOn();
                    Preferences.setNotificationOn(true);
                    updateSpinnerTimeInterval();
                    resetAlarm();

                }
                // Flipped only after both branches have run, so each branch tests the old state
                // and intervalVisibility reads the new one.
                isNotificationOn = !isNotificationOn;
                intervalVisibility();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

    }

    /**
     * Cancels any alarm set through AlarmSchedule, then schedules again. Both callers store their
     * preference change before calling this.
     */
    private void resetAlarm() {
        AlarmSchedule.cancelAlarm(SettingActivity.this);
        AlarmSchedule.alarm(SettingActivity.this);
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        // Adds only a log line after the superclass has handled the change.
        super.onConfigurationChanged(config);

        Logger.e("Morgan", "-----------------onconfig called----");
    }
}
