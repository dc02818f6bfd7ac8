// Stand-in for the private easyfragment library (cn.uc): an activity that shows its pages (EasyFragment) on a
// stack in its content frame; the back key goes to the top page.
package cn.uc.android.lib.easyfragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class EasyFragmentActivity extends AppCompatActivity {
    private final PageStack stack = new PageStack(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pages restored by the FragmentManager go back on the stack in the order they were added
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof EasyFragment) {
                stack.restore((EasyFragment) f);
            }
        }
    }

    public PageStack getPageStack() {
        return stack;
    }

    @Override
    public void onBackPressed() {
        EasyFragment top = stack.getTop();
        if (top != null && top.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
