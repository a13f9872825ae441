/*
 * Common base for activities. It creates the analytics instance in onCreate, so subclasses may use
 * analytics only after super.onCreate, and it makes the action bar's up arrow act as back.
 */
package com.allania.stickstat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class BaseActivity extends AppCompatActivity {
    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.analytics = FirebaseAnalytics.getInstance(this);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
