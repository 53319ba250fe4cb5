package com.sh.androidptsdk.common.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /** Creates the folder and any missing parents; true when it exists afterwards. */
    public static boolean makeDirs(String dirPath) {
        File folder = new File(dirPath);
        return folder.isDirectory() || folder.mkdirs();
    }
}
