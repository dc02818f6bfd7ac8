// Stand-in for the private valuebinding library (cn.uc): a change of a bound list.
// Types: 0 insert item at head, 1 insert list at head, 2 append item, 3 append list, 4 item changed,
// 5 item removed.
package cn.uc.android.lib.valuebinding.change;

public class ListChange {
    public final int type;
    public final Object payload;

    private ListChange(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public static ListChange of(int type, Object payload) {
        return new ListChange(type, payload);
    }
}
