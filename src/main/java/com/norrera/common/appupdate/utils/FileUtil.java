package com.norrera.common.appupdate.utils;

import java.io.File;

public class FileUtil {

    /** Makes the folder and its missing parents. */
    public static void createDirDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
