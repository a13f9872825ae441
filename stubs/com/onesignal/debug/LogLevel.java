package com.onesignal.debug;

/**
 * Stand-in for OneSignal's log levels.
 */
public enum LogLevel {
    /**
     * Only VERBOSE; OneSignal defines more levels.
     */
    VERBOSE
}
