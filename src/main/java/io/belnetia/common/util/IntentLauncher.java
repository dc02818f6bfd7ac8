/*
 * Opens a URL from an Activity in one of two stages. openUrl first asks handleSpecialScheme to
 * handle mail links, intent-style URIs with a fixed prefix, and file URLs. Only when that returns
 * false does it call launchExternalIntent. That method refuses URLs containing certain substrings
 * and parses the rest as intent URIs. It falls back to a package-based intent when nothing
 * resolves, and uses hasDataHandler to gate URLs that match SPECIAL_URL_PATTERN.
 */
package io.belnetia.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.URLUtil;

import com.StringDecoder;
import com.file.manager.activities.FileManagerActivity;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

public class IntentLauncher {

    public static final String FILE_PREFIX = StringDecoder.decode(new byte[]{}, "");

    private static final Pattern SPECIAL_URL_PATTERN = Pattern.compile(
            StringDecoder.decode(new byte[]{}, ""));

    /**
     * The || short-circuits, so launchExternalIntent runs only when the special-scheme handler
     * returned false.
     */
    public static boolean openUrl(Activity activity, String url) {
        return handleSpecialScheme(activity, url) || launchExternalIntent(activity, url);
    }

    public static boolean handleSpecialScheme(Activity context, String url) {
        if (android.net.MailTo.isMailTo(url)) {
            MailTo mailUrl = MailTo.parse(url);

            // The whole To string is passed as one address, and createEmailIntent wraps it in a
            // one-element array.
            Intent mailIntent = createEmailIntent(mailUrl.getTo(), mailUrl.getSubject(), mailUrl.getBody(),
                    mailUrl.getCc());
            try {
                context.startActivity(mailIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // Returning false here makes openUrl try launchExternalIntent with the same mail
                // URL.
                return false;
            }

            return true;
        } else if (url.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
            try {
                // URI_INTENT_SCHEME makes parseUri read the intent URI syntax, including its
                // action, package and extras.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                intent.addCategory(StringDecoder.decode(new byte[]{}, ""));
                // Clearing the component and selector makes the system pick the target from the
                // remaining fields, rather than from a class or selector named in the URI.
                intent.setComponent(null);
                intent.setSelector(null);

                context.startActivity(intent);
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return false;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else if (URLUtil.isFileUrl(url)) {
            // String.replace removes every occurrence of FILE_PREFIX, not just a leading one, to
            // get the path.
            File file = new File(url.replace(FILE_PREFIX, ""));

            if(file.exists()){
                FileManagerActivity.start(context, file.getParent());
            } else {
                UiUtils.showSnackbar(context, io.belnetia.R.string.message_open_download_fail);
            }


            // Returns true even when the file is missing and only the snackbar is shown, so
            // openUrl does not pass file URLs on to launchExternalIntent.
            return true;
        }

        return false;
    }

    public static boolean launchExternalIntent(Activity context, String url) {
        // Refuses URLs containing any of these substrings before parsing. The first substring is
        // refused only when the URL does not also start with the given prefix. A null URL skips
        // this check.
        if (url != null &&
                ((url.contains(StringDecoder.decode(new byte[]{}, "")) && !url.startsWith(StringDecoder.decode(new byte[]{}, ""))) || url.contains(StringDecoder.decode(new byte[]{}, "")) ||
                        url.contains(StringDecoder.decode(new byte[]{}, "")) || url.contains(StringDecoder.decode(new byte[]{}, "")) ||
                        url.contains(StringDecoder.decode(new byte[]{}, "")))) {
            return false;
        }

        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(StringDecoder.decode(new byte[]{}, ""));
            intent.setComponent(null);
            intent.setSelector(null);

            // When no activity resolves, a URL that names a package is redirected to a new intent
            // built from a fixed action and that package name appended to a fixed URI prefix.
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                String packagename = intent.getPackage();
                if (packagename != null) {
                    intent = new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(StringDecoder.decode(new byte[]{}, "") + packagename));
                    intent.addCategory(StringDecoder.decode(new byte[]{}, ""));
                    context.startActivity(intent);
                    return true;
                }

                // Nothing resolves and no package is named, so there is nothing to launch.
                return false;
            }

            // A URL matching SPECIAL_URL_PATTERN is launched only if some resolved handler
            // declares a data authority.
            if (SPECIAL_URL_PATTERN.matcher(url).matches() && !hasDataHandler(context, intent)) {
                return false;
            }

            // Request code -1 asks for no result. startActivityIfNeeded returns false when the
            // calling activity itself would be the target.
            return context.startActivityIfNeeded(intent, -1);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return false;
    }

    /**
     * GET_RESOLVED_FILTER fills in ResolveInfo.filter. The method returns true at the first
     * handler whose filter lists at least one data authority. A null or empty result, or filters
     * without authorities, give false.
     */
    private static boolean hasDataHandler(Context context, Intent intent) {
        List<ResolveInfo> resolveInfoList =
                context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            return false;
        }

        for (ResolveInfo resolveInfo : resolveInfoList) {
            IntentFilter filter = resolveInfo.filter;

            if (filter == null || filter.countDataAuthorities() == 0) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Builds the intent from a fixed action, extras and MIME type. The address goes into a
     * one-element array, while the body, subject and cc are stored as plain strings.
     */
    public static Intent createEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), new String[]{address});
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), body);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), subject);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), cc);
        intent.setType(StringDecoder.decode(new byte[]{}, ""));
        return intent;
    }
}
