/*
 * Static list factories for three item groups. Each call returns a new, empty, mutable ArrayList,
 * so a caller may add to its result without affecting later calls.
 */
package io.belnetia.common.provider;

import android.content.Context;

import io.belnetia.pojo.item.ItemModel;

import java.util.ArrayList;
import java.util.List;

public class ItemProvider {

    public static List<ItemModel> getPrimaryItems(Context context) {
        return new ArrayList<>();
    }

    public static List<ItemModel> getSecondaryItems(Context context) {
        return new ArrayList<>();
    }

    public static List<ItemModel> getTertiaryItems(Context context) {
        return new ArrayList<>();
    }
}
