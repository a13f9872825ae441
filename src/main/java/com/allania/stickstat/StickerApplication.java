package com.allania.stickstat;

import android.app.Application;
import android.content.Context;

import p0.a_2;

/**
 * The setup call runs before the base context is attached.
 */
public class StickerApplication extends Application {

  @Override
  protected void attachBaseContext(Context base) {
    a_2.l(this);
    super.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    j3.c_2.a(this);
  }
}
