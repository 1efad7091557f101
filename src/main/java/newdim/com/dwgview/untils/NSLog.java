/*
 * Static wrappers around android.util.Log that first check the public LOG_SWITCH flag, so setting
 * it false silences every method here, remote reporting included. Most overloads also skip null
 * messages; the exception overload prints the exception and then each stack frame as separate
 * error lines.
 */
package newdim.com.dwgview.untils;

import android.net.Uri;
import android.util.Log;

import newdim.com.dwgview.http.HttpHelp;

/**
 * 日志输出，LOG_SWITCH 为 false 时不输出
 */
public class NSLog {
    public static boolean LOG_SWITCH = true;

    public static void d(String tag, String msg) {
        if (LOG_SWITCH && msg != null) {
            Log.d(tag, msg);
        }
    }


    /**
     * Formats only when arguments are passed, so a message with a literal percent sign and no
     * arguments is logged unchanged instead of throwing; d(tag, "%d%%", 5) logs "5%".
     */
    public static void d(String tag, String format, Object... args) {
        if (LOG_SWITCH && format != null) {
            Log.d(tag, args.length > 0 ? String.format(format, args) : format);
        }
    }


    public static void d(String msg) {
        if (LOG_SWITCH && msg != null) {
            Log.d("NSLog", msg);
        }
    }

    /**
     * Logs at error level despite the name; e must not be null, while a null msg is simply printed
     * inside the brackets.
     */
    public static void d(String tag, String msg, Exception e) {
        if (LOG_SWITCH) {
            Log.e(tag, e.toString() + ":" + "  " + "[" + msg + "]");
            StackTraceElement[] errors = e.getStackTrace();
            for (StackTraceElement s : errors) {
                Log.e(tag, "        at\t " + s.toString());
            }
        }
    }

    public static void v(String tag, String msg) {
        if (LOG_SWITCH && msg != null) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_SWITCH && msg != null) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_SWITCH && msg != null) {
            Log.i(tag, msg);
        }
    }

    /**
     * 输出错误到服务器（在新线程中发送）
     */
    public static void my_error(final String msg) {
        // Network calls are not allowed on the Android main thread, so each report gets its own
        // thread; the text is URL-encoded into a form body ending in from=1, and any exception
        // from the post is caught and dropped, so the caller never learns whether it arrived.
        if (LOG_SWITCH && msg != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String pamm = "message=" + Uri.encode(msg) + "&from=1";
                    try {
                        HttpHelp.post("https://errorlog.example/api/common/ErrorLog", pamm);
                    }
                    catch (Exception e) {
                    }
                }
            }).start();
        }
    }
}
