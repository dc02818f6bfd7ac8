/*
 * Immutable suggestion row holding a URL, a title and an int icon. getName returns the same title
 * as getTitle.
 */
package io.belnetia.suggest2;

public class SuggestItem {
    private final String url;
    private final String title;
    private final int icon;

    public SuggestItem(String url, String title, int icon) {
        this.url = url;
        this.title = title;
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
