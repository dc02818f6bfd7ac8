// Stand-in for the private download library (easydownload): formats sizes, speeds, percents and remaining time.
package cn.uc.library.easydownload.util;

import java.util.Locale;

public class FileSizeFormatter {

    public static String formatPercent(double progress) {
        return String.format(Locale.US, "%.1f%%", progress * 100);
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static String formatSpeed(long bytesPerSecond) {
        return formatSize(bytesPerSecond) + "/s";
    }

    public static String formatRemainingTime(long bytesPerSecond, long remainingBytes) {
        if (bytesPerSecond <= 0 || remainingBytes < 0) {
            return "--:--";
        }
        long seconds = remainingBytes / bytesPerSecond;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
