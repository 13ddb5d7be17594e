package com.torvovex.helper.utils;

/**
 * State of the automatic JD order import.
 */
public class JdAutoImporter {
    /** True while JD orders are being imported. */
    public static volatile boolean importing;
}
