/*
 * Gson-mapped link entry holding a URL, an integer icon id and a name, read from the url, iconId
 * and name keys and exposed read-only.
 */
package io.belnetia.pojo.item;

import com.google.gson.annotations.SerializedName;

public class LinkEntry implements ItemModel {
    @SerializedName("url")
    private String url;

    @SerializedName("iconId")
    private int iconId;

    @SerializedName("name")
    private String name;

    public int getIconId() {
        return iconId;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
