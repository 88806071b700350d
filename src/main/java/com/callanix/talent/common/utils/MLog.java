/*
 * Thin wrapper over android.util.Log with verbose and error levels. Only the boolean overload of e
 * can also append a timestamped line to a log file, opening and closing the file on each call.
 */
package com.callanix.talent.common.utils;

import android.util.Log;

import com.callanix.talent.ZalveDorApp;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：包装 android.util.Log。e(tag, msg, true) 还把这一行追加到 ZalveDorApp.DIR_CLOCK_LOG 下的日志文件。
 */
public class MLog {
    /**
     * Appended directly to ZalveDorApp.DIR_CLOCK_LOG, so that path must end with a separator.
     */
    private static final String LOG_FILE_NAME = "log.txt";

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * @param writeToFile 为 true 时同时记入日志文件
     */
    public static void e(String tag, String msg, boolean writeToFile) {
        Log.e(tag, msg);
        if (writeToFile) {
            writeLogFile(tag, msg);
        }
    }

    private static void writeLogFile(String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            new File(ZalveDorApp.DIR_CLOCK_LOG).mkdirs();
            // The true flag opens in append mode, so lines accumulate; nothing in this class
            // shortens the file.
            writer = new FileWriter(ZalveDorApp.DIR_CLOCK_LOG + LOG_FILE_NAME, true);
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (Exception e) {
            Log.e(tag, "write log file failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
