/*
 * Backs an adapter view of SearchEngine entries. Each row is a TextView that shows the engine's
 * name with its icon drawn to the left.
 */
package io.belnetia.suggest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.belnetia.R;
import io.belnetia.engine.icon.SearchEngine;

import java.util.List;

public class EngineAdapter extends BaseAdapter {
    private final List<SearchEngine> engines;

    /**
     * Stores the given list without copying it; the count and the rows read it on every call.
     */
    public EngineAdapter(List<SearchEngine> engines) {
        this.engines = engines;
    }

    @Override
    public int getCount() {
        return engines.size();
    }

    @Override
    public SearchEngine getItem(int position) {
        return engines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the position and not the engine when
        // the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused when one is passed in. The cast below needs the root of
        // layout_engine_item to be a TextView, otherwise it throws ClassCastException.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_engine_item, parent, false);
        }
        SearchEngine engine = engines.get(position);
        TextView text = (TextView) view;
        text.setText(engine.getName());
        // The icon resource goes in the left slot; 0 leaves the top, right and bottom slots empty.
        text.setCompoundDrawablesWithIntrinsicBounds(engine.getIconRes(), 0, 0, 0);
        return view;
    }
}
