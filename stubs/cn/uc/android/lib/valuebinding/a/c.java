// Stand-in for the private valuebinding library (cn.uc): binds a keyed value to a RecyclerView list.
// A List value replaces the items, a ListChange changes them, null clears them; each item is shown with
// the first registered item type whose test accepts it.
package cn.uc.android.lib.valuebinding.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.valuebinding.change.ListChange;

import java.util.ArrayList;
import java.util.List;

public class c implements d.a_2<Object> {
    private static final int HEADER_TYPE = -1;

    private final RecyclerView recyclerView;
    private final List<Type> types;
    private final KeyFunction<Object> key;
    private final ItemClick<Object> click;
    private final ItemLongClick<Object> longClick;
    private final View header;
    private final List<Object> items = new ArrayList<>();
    private final Adapter adapter = new Adapter();

    @SuppressWarnings("unchecked")
    private c(a_2 builder) {
        recyclerView = builder.recyclerView;
        types = builder.types;
        key = (KeyFunction<Object>) builder.key;
        click = (ItemClick<Object>) builder.click;
        longClick = (ItemLongClick<Object>) builder.longClick;
        header = builder.header;
        if (builder.layoutManager != null) {
            recyclerView.setLayoutManager(builder.layoutManager);
        }
        if (builder.decoration != null) {
            recyclerView.addItemDecoration(builder.decoration);
        }
        recyclerView.setAdapter(adapter);
    }

    /** a new value of the bound key */
    @Override
    public void a(Object value) {
        if (value == null) {
            items.clear();
        } else if (value instanceof List) {
            items.clear();
            items.addAll((List<?>) value);
        } else if (value instanceof ListChange) {
            apply((ListChange) value);
            return;
        } else {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    private void apply(ListChange change) {
        Object payload = change.payload;
        int offset = header != null ? 1 : 0;
        switch (change.type) {
            case 0:
                items.add(0, payload);
                adapter.notifyItemInserted(offset);
                break;
            case 1:
                items.addAll(0, (List<?>) payload);
                adapter.notifyItemRangeInserted(offset, ((List<?>) payload).size());
                break;
            case 2:
                items.add(payload);
                adapter.notifyItemInserted(offset + items.size() - 1);
                break;
            case 3:
                int start = items.size();
                items.addAll((List<?>) payload);
                adapter.notifyItemRangeInserted(offset + start, ((List<?>) payload).size());
                break;
            case 4: {
                int i = indexOf(payload);
                if (i >= 0) {
                    items.set(i, payload);
                    adapter.notifyItemChanged(offset + i);
                }
                break;
            }
            case 5: {
                int i = indexOf(payload);
                if (i >= 0) {
                    items.remove(i);
                    adapter.notifyItemRemoved(offset + i);
                }
                break;
            }
            default:
                break;
        }
    }

    private int indexOf(Object item) {
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (key != null && o != null && o.getClass() == item.getClass()
                    ? key.a(o).equals(key.a(item)) : o != null && o.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    private static class Type {
        final int layout;
        final i create;
        final e<Object> bind;
        final h<Object> test;

        @SuppressWarnings("unchecked")
        Type(int layout, i create, e<?> bind, h<?> test) {
            this.layout = layout;
            this.create = create;
            this.bind = (e<Object>) bind;
            this.test = (h<Object>) test;
        }
    }

    private class Adapter extends RecyclerView.Adapter<f> {
        private int offset() {
            return header != null ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return items.size() + offset();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < offset()) {
                return HEADER_TYPE;
            }
            Object item = items.get(position - offset());
            for (int t = 0; t < types.size(); t++) {
                if (types.get(t).test == null || types.get(t).test.a(item)) {
                    return t;
                }
            }
            throw new IllegalStateException("no item type for " + item);
        }

        @Override
        public f onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEADER_TYPE) {
                return new f(header);
            }
            Type type = types.get(viewType);
            View view = LayoutInflater.from(parent.getContext()).inflate(type.layout, parent, false);
            f holder = new f(view);
            if (click != null) {
                view.setOnClickListener(v -> {
                    int p = holder.getAdapterPosition() - offset();
                    if (p >= 0) {
                        click.a(v, items.get(p), p);
                    }
                });
            }
            if (longClick != null) {
                view.setOnLongClickListener(v -> {
                    int p = holder.getAdapterPosition() - offset();
                    return p >= 0 && longClick.a(v, items.get(p), p);
                });
            }
            if (type.create != null) {
                type.create.onBindView(recyclerView, holder);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(f holder, int position) {
            if (position < offset()) {
                return;
            }
            Type type = types.get(getItemViewType(position));
            if (type.bind != null) {
                type.bind.onBindData(recyclerView, holder, items.get(position - offset()), position - offset());
            }
        }
    }

    /** the builder */
    public static class a_2 {
        private RecyclerView recyclerView;
        private RecyclerView.LayoutManager layoutManager;
        private RecyclerView.ItemDecoration decoration;
        private KeyFunction<?> key;
        private ItemClick<?> click;
        private ItemLongClick<?> longClick;
        private View header;
        private final List<Type> types = new ArrayList<>();

        public a_2 a(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public a_2 a(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public a_2 a(RecyclerView.ItemDecoration decoration) {
            this.decoration = decoration;
            return this;
        }

        /** the key of an item: a changed or removed item is found by it */
        public <T> a_2 a(KeyFunction<T> key) {
            this.key = key;
            return this;
        }

        public <T> a_2 a(ItemClick<T> click) {
            this.click = click;
            return this;
        }

        public <T> a_2 a(ItemLongClick<T> longClick) {
            this.longClick = longClick;
            return this;
        }

        /** a view shown above the items */
        public a_2 a(View header, boolean show) {
            this.header = show ? header : null;
            return this;
        }

        public <T> a_2 a(int layout, i create, e<T> bind) {
            return a(layout, create, bind, null);
        }

        public <T> a_2 a(int layout, i create, e<T> bind, h<T> test) {
            types.add(new Type(layout, create, bind, test));
            return this;
        }

        public a_2 a(c_2<?> binder) {
            types.add(new Type(binder.a(), binder.b(), binder.c(), binder.d()));
            return this;
        }

        public c a() {
            return new c(this);
        }
    }

    /** an item type made elsewhere: layout, create and bind callbacks, type test */
    public interface c_2<T> {
        int a();

        i b();

        e<T> c();

        h<T> d();
    }

    /** called once for each view made */
    public interface i {
        void onBindView(RecyclerView recyclerView, j holder);
    }

    /** called to show an item in its view */
    public interface e<T> {
        void onBindData(RecyclerView recyclerView, f holder, T item, int position);
    }

    /** whether an item is of this type */
    public interface h<T> {
        boolean a(Object item);
    }

    public interface KeyFunction<T> {
        String a(T item);
    }

    public interface ItemClick<T> {
        void a(View view, T item, int position);
    }

    public interface ItemLongClick<T> {
        boolean a(View view, T item, int position);
    }

    /** a made item view */
    public interface j {
        View a();

        View a(int id);
    }

    /** the holder of an item view */
    public static class f extends RecyclerView.ViewHolder implements j {
        public f(View itemView) {
            super(itemView);
        }

        @Override
        public View a() {
            return itemView;
        }

        @Override
        public View a(int id) {
            return itemView.findViewById(id);
        }

        public void a(int id, Object value) {
            cn.uc.android.lib.valuebinding.a.f.a().b(itemView.findViewById(id), value);
        }
    }
}
