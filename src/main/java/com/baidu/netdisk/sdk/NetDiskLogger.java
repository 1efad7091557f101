/*
 * Sends SDK log lines to the Android log under one fixed tag, prefixing each message with the
 * caller's label. Each method checks the master switch and one level flag, then calls the matching
 * Log method. The flags are computed once from level when the class loads. A separate path opens
 * or rotates a log file in external storage and appends formatted lines through one shared static
 * PrintStream, and fileReady records whether that stream was opened.
 */
package com.baidu.netdisk.sdk;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志辅助类
 */
public final class NetDiskLogger {

    private static final boolean ENABLED = true;

    /**
     * 日志级别 - 调试
     */
    private static int level = 2;

    private static int LEVEL_ERROR = 16;
    private static int LEVEL_WARN = 8;
    private static int LEVEL_INFO = 4;
    private static int LEVEL_DEBUG = 2;

    /**
     * These flags are fixed at class load, so a later change to level does not update them. With
     * level 2, every flag is true and all levels log.
     */
    private static int lastLevel = level;
    private static boolean verboseEnabled = (level <= LEVEL_DEBUG);
    private static boolean infoEnabled = (level <= LEVEL_INFO);
    private static boolean warnEnabled = (level <= LEVEL_WARN);
    private static boolean errorEnabled = (level <= LEVEL_ERROR);

    private static final String TAG = "NetDiskSDK";

    private static final String LOG_FILE_NAME = "NetDiskSDK.log";
    private static final String LOG_FORMAT = "[%tF %tT][%s][%s]%s";// 1.日期 2.时间 3.标签 4.日志级别 5.正文
    private static PrintStream logStream;
    private static boolean fileReady = false;

    /**
     * 判断日志功能是否启动
     *
     * @return 若日志功能启动,则为true
     */
    private static boolean isEnabled() {
        return ENABLED;
    }

    /**
     * <pre>
     * 输出VERBOSE级别的日志
     * </pre>
     *
     * @param cls
     *            日志所在的类名
     * @param message
     *            日志的内容
     */
    public static void verbose(final String cls, final String message) {
        if (isEnabled() && verboseEnabled) {
            Log.v(TAG, cls + " : " + message);
        }
    }

    /**
     * <pre>
     * 输出VERBOSE级别的日志
     * </pre>
     */
    public static void verbose(final String cls, final String message, final Throwable e) {
        if (isEnabled() && verboseEnabled) {
            Log.v(TAG, cls + " : " + message, e);
        }
    }

    /**
     * <pre>
     * 输出DEBUG级别的日志
     * </pre>
     *
     * @param cls     日志所在的类名
     * @param message 日志的内容
     */
    public static void debug(final String cls, final String message) {
        // Gated by verboseEnabled, so debug and verbose output switch on and off together.
        if (isEnabled() && verboseEnabled) {
            Log.d(TAG, cls + " : " + message);
        }
    }

    private static void debug(final String cls, final String message, final Throwable e) {
        if (isEnabled() && verboseEnabled) {
            Log.d(TAG, cls + " : " + message, e);
        }
    }

    /**
     * <pre>
     * 输出INFO级别的日志
     * </pre>
     *
     * @param cls     日志所在的类名
     * @param message 日志的内容
     */
    public static void info(final String cls, final String message) {
        if (isEnabled() && infoEnabled) {
            Log.i(TAG, cls + " : " + message);
        }
    }

    private static void info(final String cls, final String message, final Throwable e) {
        if (isEnabled() && infoEnabled) {
            Log.i(TAG, cls + " : " + message, e);
        }
    }

    /**
     * <pre>
     * 输出Warn级别的日志
     * </pre>
     *
     * @param cls     日志所在的类名
     * @param message 日志的内容
     */
    private static void warn(final String cls, final String message) {
        if (isEnabled() && warnEnabled) {
            Log.w(TAG, cls + " : " + message);
        }
    }

    /**
     * <pre>
     * 输出Warn级别的日志
     * </pre>
     *
     * @param cls     日志所在的类名
     * @param message 日志的内容
     */
    public static void warn(final String cls, final String message, final Throwable e) {
        if (isEnabled() && warnEnabled) {
            Log.w(TAG, cls + " : " + message, e);
        }
    }

    /**
     * <pre>
     * 输出ERROR级别的日志
     * </pre>
     *
     * @param cls     日志所在的类名
     * @param message 日志的内容
     */
    public static void error(final String cls, final String message) {
        if (isEnabled() && errorEnabled) {
            Log.e(TAG, cls + " : " + message);
        }
    }

    /**
     * <pre>
     * 输出ERROR级别的日志
     * </pre>
     *
     * @param cls     日志所在的类名
     * @param message 日志的内容
     */
    public static void error(final String cls, final String message, final Throwable throwable) {
        if (isEnabled() && errorEnabled) {
            Log.e(TAG, cls + " : " + message, throwable);
        }
    }

    /**
     * 写文件输出
     */
    private static void printToFile(final String tag, final String priority, final String message,
                                    final Throwable throwable) {
        // The file is opened lazily on the first write. openLogFile checks fileReady again under
        // the class lock, so concurrent first writers open it only once.
        if (!fileReady) {
            openLogFile();
        }
        // checkError flushes the stream and reports any earlier write failure. On an error or a
        // null stream, fileReady is cleared so the next call reopens the file.
        if (logStream != null && !logStream.checkError()) {
            final Date date = new Date();
            // date is passed twice because %tF and %tT each consume one argument, giving a
            // year-month-day date and then an hour:minute:second time.
            logStream.printf(LOG_FORMAT, date, date, tag, priority, " : " + message);
            logStream.println();
            if (throwable != null) {
                throwable.printStackTrace(logStream);
                logStream.println();
            }
        } else {
            fileReady = false;
        }
    }

    /**
     * 将当前日志文件移走，另外生成一个新文件
     * @return 被移走日志文件的绝对路径
     */
    private static synchronized String rotateLogFile() {
        // Renames the current log to a timestamped name of the form
        // NetDiskSDK_yyyyMMdd-HHmmss.log, then creates an empty file and points logStream at it in
        // append mode with autoflush. It returns the renamed path, or null when there is no
        // external storage root or an IOException occurs.
        String oldLogPath = null;
        try {
            final File root = Environment.getExternalStorageDirectory();
            if (root != null) {
                final File logFile = new File(root, LOG_FILE_NAME);
                final String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
                final File newLogFile = new File(root, LOG_FILE_NAME.replace(".log", ("_" + timeStamp) + ".log"));
                logFile.renameTo(newLogFile);
                logFile.delete();
                logFile.createNewFile();
                if (logStream != null) {
                    logStream.close();
                }
                logStream = new PrintStream(new FileOutputStream(logFile, true), true);
                oldLogPath = newLogFile.getAbsolutePath();
            }
        } catch (final IOException e) {
        }
        return oldLogPath;
    }

    /**
     * 打开日志文件
     */
    private static synchronized void openLogFile() {
        // Checked again inside the lock, and the old stream is closed before it is replaced. Any
        // exception is logged and leaves fileReady false, so a later write retries.
        if (!fileReady) {
            try {
                final File root = Environment.getExternalStorageDirectory();
                if (root != null) {
                    final File logFile = new File(root, LOG_FILE_NAME);
                    logFile.createNewFile();
                    if (logStream != null) {
                        logStream.close();
                    }
                    logStream = new PrintStream(new FileOutputStream(logFile, true), true);
                    fileReady = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "catch root error", e);
            }
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        // logStream is static, so closing it here affects every logging call, not just this
        // instance.
        if (logStream != null) {
            logStream.close();
        }
        super.finalize();
    }
}
