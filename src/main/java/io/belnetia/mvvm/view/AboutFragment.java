/*
 * Shows the app's installed version under an About title, with a back arrow that closes the page.
 */
package io.belnetia.mvvm.view;

import android.content.pm.PackageManager;
import android.widget.TextView;

import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;

import io.belnetia.R;
import io.belnetia.mvvm.view.base.BaseLoadingFragment;

/** The app's name and version. */
@FragmentLayout(layout = R.layout.layout_about, container = R.id.easyfragment_layout_content_container)
public class AboutFragment extends BaseLoadingFragment {

    @InjectView(id = R.id.tv_version)
    private TextView versionText;

    @Override
    public void onPageCreated() {
        super.onPageCreated();
        setToolbarTitle(getString(R.string.about));
        setNavigationAction(R.drawable.ic_arrow_back_white_24dp, v -> close(true));
        try {
            // versionName comes from the package manager's record for this app's own package and
            // is then placed into the version string resource.
            String version = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName;
            versionText.setText(getString(R.string.version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
