/*
 * Static helpers for human-readable byte sizes, for closing a Closeable while only printing an
 * IOException, and for a non-cancelable alert with one or two buttons.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.DialogInterface;

import com.StringDecoder;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final Pattern CASE_INSENSITIVE_PATTERN = Pattern.compile(
            StringDecoder.decode(new byte[] {}, ""), Pattern.CASE_INSENSITIVE);

    /**
     * Returns null when size is not strictly greater than unit, which lets formatBytes try the
     * next smaller unit. The value keeps one truncated decimal: size 1536 with unit 1024 gives
     * 15360 / 1024 = 15 in long arithmetic, then 15 / 10.0 = 1.5.
     */
    public static String formatUnit(long size, long unit, String suffix) {
        if (size > unit) {
            double value = size * 10L / unit / 10.0F;
            return String.format(Locale.getDefault(),
                    StringDecoder.decode(new byte[] {}, "") + suffix, Double.valueOf(value));
        }
        return null;
    }

    /**
     * Tries units of 2^30, 2^20 and 2^10 in turn. Because the check is strict, 1024 bytes or fewer
     * match none of them and return the fallback string.
     */
    public static String formatBytes(long bytes) {
        String result = formatUnit(bytes, 1073741824L,
                StringDecoder.decode(new byte[] {}, ""));
        if (result == null) {
            result = formatUnit(bytes, 1048576L,
                    StringDecoder.decode(new byte[] {}, ""));
        }
        if (result == null) {
            result = formatUnit(bytes, 1024L,
                    StringDecoder.decode(new byte[] {}, ""));
        }
        return result == null ? StringDecoder.decode(new byte[] {}, "") : result;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, and the negative button is added
     * only when secondClickListener is non-null.
     */
    public static void showAlertDialog(Context context, String title, String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnClickListener secondClickListener) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                context).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(StringDecoder.decode(new byte[] {}, ""),
                        onClickListener);
        if (secondClickListener != null) {
            builder.setNegativeButton(StringDecoder.decode(new byte[] {}, ""), secondClickListener);
        }
        builder.create().show();
    }

}
