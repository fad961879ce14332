package com.androidnetworking.common;

/**
 * Stand-in for the Fast Android Networking library (not served by any registry): request priority.
 */
public enum Priority {
    /**
     * The library also has LOW, MEDIUM and IMMEDIATE; this stub has only HIGH.
     */
    HIGH
}
