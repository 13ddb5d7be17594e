package com.common.cliplib.util;

import java.io.File;

/**
 * File checks of the clip library.
 */
public class FileUtils {
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
