package com.wellarix.thermometer.utils;

import com.wellarix.thermometer.ble.OtaUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    // null when the file is missing or unreadable.
    public static byte[] readFileBytes(File file) {
        return OtaUtil.readFileBytes(file.getPath());
    }

    // Reads the whole stream as UTF-8 text and closes it.
    public static String readStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
