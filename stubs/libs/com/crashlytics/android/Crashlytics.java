package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit (a crash-reporting service that is not rebuilt here): a kit
 * handed to Fabric.with that reports nothing.
 */
public class Crashlytics {
}
