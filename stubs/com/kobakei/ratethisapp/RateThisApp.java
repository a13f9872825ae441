package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

/**
 * Small working replacement for the RateThisApp library, which no registry here serves: counts
 * launches, keeps the first launch's date, and asks for a rating once both criteria are met, until
 * the user rates or declines.
 */
public class RateThisApp {
    private static final String PREFERENCES_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";

    private static Config config = new Config(7, 10);

    public static class Config {
        final int criteriaInstallDays;
        final int criteriaLaunchTimes;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /** Call on each launch: keeps the first launch's date and counts the launch. */
    public static void onCreate(Context context) {
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, preferences.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /** Shows the rate dialog when the criteria are met; returns whether it showed. */
    public static boolean showRateDialogIfNeeded(final Context context, int themeId) {
        SharedPreferences preferences = preferences(context);
        long installedFor = System.currentTimeMillis() - preferences.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        // Both criteria must hold here, unlike the library, which shows the dialog once either the
        // launch count or the installed days is reached.
        if (preferences.getBoolean(KEY_OPT_OUT, false)
                || installedFor < TimeUnit.DAYS.toMillis(config.criteriaInstallDays)
                || preferences.getInt(KEY_LAUNCH_TIMES, 0) < config.criteriaLaunchTimes) {
            return false;
        }
        // Only two buttons with fixed English text; the library also offers a Later button and
        // takes its text from resources.
        new AlertDialog.Builder(context, themeId)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    optOut(context);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                })
                .setNegativeButton("No, thanks", (dialog, which) -> optOut(context))
                .show();
        return true;
    }

    private static void optOut(Context context) {
        preferences(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
