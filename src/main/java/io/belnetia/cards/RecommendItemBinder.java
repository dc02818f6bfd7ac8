/*
 * Binds recommendation entries. AppEntry values with style 1 use the recommend item layout, and
 * their title, icon URL and description are passed to page.a with the matching view ids.
 */
package io.belnetia.cards;

import androidx.recyclerview.widget.RecyclerView;

import io.belnetia.R;
import io.belnetia.pojo.item.AppEntry;

public class RecommendItemBinder implements cn.uc.android.lib.valuebinding.a.c.c_2<Object> {
    @Override
    public int a() {
        return R.layout.layout_recommend_item1;
    }

    @Override
    public cn.uc.android.lib.valuebinding.a.c.i b() {
        // b() returns null, so this binder supplies no object for that slot.
        return null;
    }

    @Override
    public cn.uc.android.lib.valuebinding.a.c.e<Object> c() {
        return RecommendItemBinder::bindRecommendItem;
    }

    @Override
    public cn.uc.android.lib.valuebinding.a.c.h<Object> d() {
        return RecommendItemBinder::isRecommendItem;
    }

    /**
     * Relies on isRecommendItem having matched; a value that is not an AppEntry makes the cast
     * throw a ClassCastException. The view and position arguments are not used.
     */
    private static void bindRecommendItem(RecyclerView view, cn.uc.android.lib.valuebinding.a.c.f page, Object data, int position) {
        AppEntry item = (AppEntry) data;
        page.a(R.id.tv_title, item.getTitle());
        page.a(R.id.iv_site_icon, item.getIconUrl());
        page.a(R.id.tv_desc, item.getDescription());
    }

    /**
     * Only style 1 matches; every other style, and every value that is not an AppEntry, is
     * rejected by this binder.
     */
    private static boolean isRecommendItem(Object data) {
        if (data instanceof AppEntry) {
            AppEntry item = (AppEntry) data;
            return item.getStyle() == 1;
        } else {
            return false;
        }
    }
}
