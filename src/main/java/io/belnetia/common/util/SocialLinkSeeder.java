/*
 * Writes link records into the app database through AppDatabase's DAOs. seedDefaultLinks inserts
 * the built-in links on an io thread and keeps their names in a preference, so each is inserted
 * only once. cacheUrlEntry stores an ImageRecord through the item DAO. It then folds the url's
 * scheme and host into one per-site TaskRecord in the link DAO, either creating that record or
 * bumping its status and refreshing its title, time and icon.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;

import com.StringDecoder;

import io.reactivex.Completable;
import io.belnetia.R;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.LinkDao;
import io.belnetia.db.cache.ImageRecord;
import io.belnetia.db.cache.TaskRecord;

import java.util.List;

public class SocialLinkSeeder {
    public static final String SEPARATOR = StringDecoder.decode(new byte[]{}, "");

    /**
     * LINK_NAMES, LINK_URLS and ICON_RES_IDS are read with the same index, so all three must keep
     * the same length and order.
     */
    public static final String[] LINK_NAMES = new String[]
            {StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")
                    , StringDecoder.decode(new byte[]{}, "")};

    public static final String[] LINK_URLS = new String[]
            {StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")};

    public static final int[] ICON_RES_IDS = new int[]
            {
                    R.drawable.ic_facebook,
                    R.drawable.instagram,
                    R.drawable.dailymotion_ic,
                    R.drawable.vimeo
            };

    public static void seedDefaultLinks(Context context) {
        Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                // The stored text lists the names already seeded, joined by a decoded separator; a
                // name is skipped when it occurs anywhere in that text.
                String logText = PrefsHelper.getStringWithDefault(context, StringDecoder.decode(new byte[]{}, ""), "");
                String msg = logText;
                for (int i = 0; i < LINK_NAMES.length; i++) {
                    String title = LINK_NAMES[i];
                    if (!logText.contains(title)) {
                        String path = LINK_URLS[i];
                        Bitmap favicon = decodeIconResource(context, ICON_RES_IDS[i]);
                        // If the icon cannot be decoded, the link is neither inserted nor
                        // recorded, so a later run tries it again.
                        if (favicon != null) {
                            // The last argument is the index plus one, e.g. 1 for the first link
                            // and 4 for the fourth.
                            AppDatabase.getInstance(context).logDao().insert(new TaskRecord(path, title, favicon, i + 1));
                            msg = msg + StringDecoder.decode(new byte[]{}, "") + title;
                        }
                    }
                }

                // The preference is written only when at least one link was added in this run.
                if (!logText.equals(msg)) {
                    PrefsHelper.putString(context, StringDecoder.decode(new byte[]{}, ""), msg);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    /**
     * Returns null when decoding fails or throws, and the caller then skips that link.
     */
    private static Bitmap decodeIconResource(Context context, @DrawableRes int resId) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void insertLink(Context context, ImageRecord img) {
        // A null context or record is ignored.
        if (context == null || img == null) {
            return;
        }

        AppDatabase.getInstance(context).itemDao().insert(img);
    }

    public static void cacheUrlEntry(Context context, ImageRecord url) {
        if (context == null || url == null) {
            return;
        }

        final AppDatabase db = AppDatabase.getInstance(context);
        db.itemDao().insert(url);
        // Each non-empty list emitted by observeLatest(50) is passed to deleteAll.
        db.itemDao().observeLatest(50).subscribe(new io.reactivex.functions.Consumer<List<ImageRecord>>() {
            @Override
            public void accept(List<ImageRecord> records) {
                deleteRecords(records);

            }

            public void deleteRecords(List<ImageRecord> records) {
                if (!records.isEmpty()) {
                    db.itemDao().deleteAll(records);
                }
            }
        });

        LinkDao nrrDao = db.logDao();
        // The record's title field is parsed as the url. An unparsable value, or a host found
        // inside any built-in link url, stops here after the item has already been stored.
        okhttp3.HttpUrl url1 = okhttp3.HttpUrl.parse(url.title);
        if (url1 == null || containsSkipKeyword(url1.host())) {
            return;
        }

        // Example: scheme https and host m.site.test give a key of https, the decoded separator
        // and m.site.test, so all pages of one site share one record.
        final String linkUrlTitle = url1.scheme() + StringDecoder.decode(new byte[]{}, "") + url1.host();
        TaskRecord nrr = nrrDao.findPage(linkUrlTitle);
        if (nrr == null) {
            nrr = new TaskRecord(linkUrlTitle, resolveTitle(context, url, url1), url.bitmap);
        } else if (nrr.priority == 0) {
            nrr.status++;
            nrr.filePath = resolveTitle(context, url, url1);
            nrr.createdAt = System.currentTimeMillis();

            // An existing icon is kept; the new bitmap only fills in a missing one.
            if (nrr.icon == null && url.bitmap != null) {
                nrr.icon = url.bitmap;
            }
        }

        // The insert runs for new and existing records alike, so the DAO's conflict handling
        // decides whether an existing row is replaced.
        nrrDao.insert(nrr);

    }

    /**
     * Tests whether the host occurs as a substring of a built-in link url, not the other way
     * round.
     */
    private static boolean containsSkipKeyword(String url) {
        for (String s : LINK_URLS) {
            if (s.contains(url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts from the record's path. When the host differs from UserAgentHelper's cached id,
     * matches of a decoded regular expression are stripped from the host and the shorter text
     * wins, with the path kept on a tie (path length 20 against a stripped host of 8 gives the
     * host). When the two are equal, a fixed decoded string is used.
     */
    private static String resolveTitle(Context context, ImageRecord url, okhttp3.HttpUrl url1) {
        String title = url.path;
        String domain = url1.host();

        if (!domain.equals(UserAgentHelper.getCachedId(context))) {
            domain = domain.replaceAll(StringDecoder.decode(new byte[]{}, ""), "");
            if (title.length() > domain.length()) {
                title = domain;
            }
        } else {
            title = StringDecoder.decode(new byte[]{}, "");
        }
        return title;
    }
}
