/*
 * Screen for the acceleration proxy held by the ProxyManager singleton. The switch row toggles the
 * proxy and the websites row opens AccelerateDomainFragment. updateState reads the proxy's running
 * flag, quota and traffic back into the views after every toggle and on every resume.
 */
package io.belnetia.mvvm.view;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;

import io.belnetia.R;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.mvvm.view.base.BaseLoadingFragment;

/** Switches network acceleration on and off and shows what is left of its free quota. */
@FragmentLayout(layout = R.layout.layout_accelerate, container = R.id.easyfragment_layout_content_container)
public class AccelerateFragment extends BaseLoadingFragment {

    @InjectView(id = R.id.sw_accelerate)
    private SwitchCompat accelerateSwitch;

    @InjectView(id = R.id.tv_accelerate_quota)
    private TextView quotaText;

    @InjectView(id = R.id.tv_accelerate_traffic)
    private TextView trafficText;

    @Override
    public void onPageCreated() {
        super.onPageCreated();
        setToolbarTitle(getString(R.string.network_acceleration));
        setNavigationAction(R.drawable.ic_arrow_back_white_24dp, v -> close(true));
        setViewClickListener(R.id.layout_accelerate_switch, this::onSwitchClicked);
        setViewClickListener(R.id.tv_accelerated_websites, this::onWebsitesClicked);
        // Called on creation and again on every resume, so changes made on another page are shown
        // when the user returns.
        updateState();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        updateState();
    }

    private void onSwitchClicked(View v) {
        ProxyManager proxy = ProxyManager.getInstance();
        if (proxy.isRunning()) {
            // No check listener is bound to the switch; after each toggle, updateState redraws it
            // from the proxy's running flag.
            proxy.stop();
        } else {
            proxy.start();
        }
        updateState();
    }

    private void onWebsitesClicked(View v) {
        new AccelerateDomainFragment().show(getHostActivity(), true);
    }

    private void updateState() {
        ProxyManager proxy = ProxyManager.getInstance();
        accelerateSwitch.setChecked(proxy.isRunning());
        // Clamped at zero: with a free limit of 10 and 12 recorded uses, 10 - 12 = -2, which is
        // shown as 0 of 10.
        int left = Math.max(0, proxy.getFreeLimit() - proxy.getUsedCount());
        quotaText.setText(getString(R.string.free_uses_left, left, proxy.getFreeLimit()));
        // Byte counts are formatted as short, human-readable sizes for the current locale.
        trafficText.setText(getString(R.string.traffic_used,
                Formatter.formatShortFileSize(getContext(), proxy.getTrafficUsed()),
                Formatter.formatShortFileSize(getContext(), proxy.getTrafficLimit())));
    }
}
