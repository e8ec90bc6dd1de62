package com.selbelor.anhydrous.employee.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class FileSizeUtils {
    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    /** Size of a file or (recursively) a directory in the unit sizeType (1 B, 2 KB, 3 MB, 4 GB), two decimals; 0 on failure. */
    public static double getFileOrFilesSize(String path, int sizeType) {
        try {
            double size = getSize(new File(path));
            switch (sizeType) {
                case SIZETYPE_KB: size /= 1024; break;
                case SIZETYPE_MB: size /= 1024 * 1024; break;
                case SIZETYPE_GB: size /= 1024 * 1024 * 1024; break;
                default: break;
            }
            return BigDecimal.valueOf(size).setScale(2, RoundingMode.HALF_UP).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Bytes in a file or (recursively) a directory; 0 for null or a missing file. */
    static long getSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
