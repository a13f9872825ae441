/*
 * Main screen with a two-page pager plus share and battery-optimization buttons. onCreate builds
 * the pager at once if both storage permissions are held. Otherwise it requests them under code
 * 1240, and onRequestPermissionsResult builds the pager. The notification button pulses through
 * colorAnim, which onDestroy cancels. Tapping it starts the battery-optimization request, whose
 * code 1241 result hides the button or shows an explanation. Page selections and shares are logged
 * through the analytics field from BaseActivity.
 */
package com.allania.stickstat;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.kobakei.ratethisapp.RateThisApp;

import adapter.TabPagerAdapter;

public class MainActivity extends BaseActivity {

    /**
     * Checked in this order by hasRequiredPermissions; only the ones not yet granted are
     * requested.
     */
    String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    Button shareButton, notificationButton;
    ImageButton appIconButton;
    /**
     * Holds the infinitely repeating animator from animateButtonBackground so onDestroy can cancel
     * it.
     */
    private ValueAnimator colorAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // False means the request has already been sent, and the pager is built later in
        // onRequestPermissionsResult under code 1240.
        if (this.hasRequiredPermissions()) {
            overridePendingTransition(0, 0);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            setupViewPager();
        }


        // The rating prompt is set up on every creation, whether or not permissions are held.
        RateThisApp.init(new RateThisApp.Config(3, 5));
        RateThisApp.onCreate(this);

        RateThisApp.showRateDialogIfNeeded(this, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (colorAnim != null) {
            colorAnim.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1240:
                // collect the denied permissions
                Map<String, Integer> permission_results = new HashMap<>();

                // permissions[i] and grantResults[i] describe the same permission, so the indices
                // line up.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permission_results.put(permissions[i], grantResults[i]);
                    }
                }

                // The pager is built whatever was granted or denied.
                setupViewPager();

                // update the viewpager
                break;
            case 1241:
                // The battery-optimization check needs API 23, so older versions do nothing here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    break;
                }

                final String name = getPackageName();
                final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

                // Reads the real current state instead of grantResults. notificationButton is
                // assigned only in setupViewPager, so this branch relies on the pager having been
                // built.
                if (pm.isIgnoringBatteryOptimizations(name)) {
                    // Hide prompt
                    notificationButton.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_LONG).show();
                } else {
                    showBatteryOptimizationDialog();
                    Toast.makeText(this, R.string.permission_declined, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancelable dialog explaining the battery setting; OK only dismisses it.
     */
    private void showBatteryOptimizationDialog() {
        // Show an explanation for why the permission is needed
        // Create a dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stickers Disappeared on WhatsApp?");
        builder.setCancelable(true);
        builder.setMessage(getResources().getString(R.string.battery_optimization));
        builder.setPositiveButton(android.R.string.ok, MainActivity::dismissDialog);

        // Show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Does nothing below API 23 or when the app already ignores optimizations. Otherwise it opens
     * the system prompt for this package and also sends request 1241, whose result handler
     * rechecks the state.
     */
    private void requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        final Intent intent = new Intent();
        final String name = getPackageName();
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (!pm.isIgnoringBatteryOptimizations(name)) {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + name));
            startActivity(intent);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS}, 1241);
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Maps pager index 1 to "Status" and every other index to "Stickers" for the tab_select event.
     */
    void onTabSelected(int i) {
        String name;

        if (i == 1) {
            name = "Status";
        } else {
            name = "Stickers";
        }

        final Bundle bundle = new Bundle();
        bundle.putString("name", name);

        analytics.logEvent("tab_select", bundle);
    }

    /**
     * Scales only the alpha channel: an opaque color (alpha 255) with fraction 0.5 gets alpha
     * round(127.5) = 128, and red, green and blue are unchanged.
     */
    public int withAlpha(int color, float fraction) {
        int alpha = Color.alpha(color);
        int red   = Color.red(color);
        int green = Color.green(color);
        int blue  = Color.blue(color);

        alpha = Math.round(alpha * fraction);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Pulses the background between transparent and cream until the activity is destroyed, 1.5 s
     * each way. The cast requires button_corner to be a shape drawable.
     */
    public void animateButtonBackground(Button btn) {
        // The background must be replaced before it is read below, so the mutated drawable is the
        // button's own.
        btn.setBackgroundResource(R.drawable.button_corner);

        GradientDrawable buttonBg = (GradientDrawable)btn.getBackground();

        final int bgColor = getResources().getColor(R.color.colorCream);

        // The animated value 0 to 1 becomes the cream color's alpha. It runs for 1500 ms each way,
        // reverses and repeats forever, so the button goes transparent, cream, transparent.
        colorAnim = ValueAnimator.ofFloat(0.0f, 1.0f);

        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float)valueAnimator.getAnimatedValue();
                int fadedColor = withAlpha(bgColor, alpha);
                buttonBg.setColor(fadedColor);

                if (alpha == 0.0) {
                    buttonBg.setColor(fadedColor);
                }
            }
        });

        colorAnim.setDuration(1500);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.start();
    }

    /**
     * Returns true only when every permission in requiredPermissions is granted. Otherwise it
     * requests just the missing ones under code 1240 and returns false.
     */
    public boolean hasRequiredPermissions(){
        // check whether the required permissions are granted and collect the ones that are not
        List<String> nonGrantedPermission = new ArrayList<>();
        for (String permission : requiredPermissions){
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                nonGrantedPermission.add(permission);
            }
        }

        if(!nonGrantedPermission.isEmpty()){
            // if any is not granted we request the permission
            ActivityCompat.requestPermissions(this, nonGrantedPermission.toArray(new String[0]), 1240);
            return false;
        }

        // if all are granted
        return true;
    }

    /**
     * Runs from onCreate when permissions are held, or from the 1240 result. It also finds the
     * buttons, starts the pulse and sets up both click handlers.
     */
    void setupViewPager() {
        // Create an fragmentPager adapter
        final TabPagerAdapter fragmentPagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        // Find the ViewPager element in the xml layout
        final ViewPager viewPager = findViewById(R.id.view_pager);

        viewPager.setAdapter(fragmentPagerAdapter);

        // Only onPageSelected does anything: it forwards the selected page index to onTabSelected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
                // Nothing
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Nothing
            }

            @Override
            public void onPageSelected(int i) {
                onTabSelected(i);
            }
        });

        // These fields stay null until this method runs; the 1241 result handler uses
        // notificationButton.
        shareButton = findViewById(R.id.share_app);
        notificationButton = findViewById(R.id.notification);
        appIconButton = findViewById(R.id.appIcon);

        animateButtonBackground(notificationButton);

        shareButton.setOnClickListener(new View.OnClickListener() {

            // Track the last click time to define the click inverval
            private long lastClickTime = 0;

            // Disable rapid button click with 1000ms gap
            @Override
            public void onClick(View v) {

                // Example: a click at 5000 ms is accepted, one at 5600 ms is ignored and one at
                // 6100 ms is accepted. Starting lastClickTime at 0 lets the first click through.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

                lastClickTime = SystemClock.elapsedRealtime();

                final Bundle bundle = new Bundle();
                // Track event with source details
                bundle.putString("name", "share");
                analytics.logEvent("share_app", bundle);

                // Get app share text from resources
                final String shareText = getResources().getString(R.string.share_app_text);

                // Initialize app share intent
                final Intent sendIntent = new Intent();
                // Plain-text share of the app text, offered through a chooser so the user picks
                // the target app.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                // Set the intent extra(text) with the share text
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                // Start activity with share intent
                startActivity(Intent.createChooser(sendIntent, "Start Activity"));
            }
        });

        notificationButton.setOnClickListener(new View.OnClickListener() {

            // Track the last click time to define the click inverval
            private long lastClickTime = 0;

            // Disable rapid button click with 1000ms gap
            @Override
            public void onClick(View v) {

                // Same 1000 ms debounce as the share button, kept separately per button.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

                lastClickTime = SystemClock.elapsedRealtime();

                requestIgnoreBatteryOptimization();
            }
        });
    }
}
