package com.onesignal;

import android.content.Context;

import com.onesignal.debug.LogLevel;

/**
 * Stand-in for the OneSignal push SDK (a push service, not rebuilt here): keeps the app id and the
 * log level, and receives no notifications.
 */
public class OneSignal {
    private static final Debug debug = new Debug();
    static String appId;

    public static Debug getDebug() {
        return debug;
    }

    /**
     * Only stores the id; OneSignal would register the device for push.
     */
    public static void initWithContext(Context context, String appId) {
        OneSignal.appId = appId;
    }

    public static class Debug {
        LogLevel logLevel;

        public void setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
        }
    }
}
