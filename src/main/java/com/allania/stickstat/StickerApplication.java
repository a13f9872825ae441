/*
 * Application class that installs multidex support while the base context is attached, then
 * initialises Fresco once at process start, before any activity runs.
 */
package com.allania.stickstat;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;

public class StickerApplication extends Application {

  @Override
  protected void attachBaseContext(Context base) {
    MultiDex.install(this);
    super.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Fresco.initialize(this);
  }
}
