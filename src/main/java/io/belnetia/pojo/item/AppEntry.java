/*
 * Gson-mapped entry for an app: package name, jump URL, icon URL, name, description and an integer
 * style. Each field is read from the JSON key in its SerializedName and exposed through a
 * read-only getter.
 */
package io.belnetia.pojo.item;

import com.google.gson.annotations.SerializedName;

public class AppEntry implements ItemModel {

    /**
     * The JSON key is package, a Java keyword, so the field is named packageName instead.
     */
    @SerializedName("package")
    private String packageName;

    @SerializedName("jumpUrl")
    private String jumpUrl;

    @SerializedName("iconUrl")
    private String iconUrl;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("style")
    private int style;

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getStyle() {
        return style;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return this.packageName;
    }
}
