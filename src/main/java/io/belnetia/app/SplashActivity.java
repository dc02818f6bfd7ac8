/*
 * Shows a one-time guide of images in a pager and then hands off to MainActivity. onCreate checks
 * a preference flag. If the flag is unset, setupViews builds the pager, wires the CircleIndicator
 * and registers this activity as page and click listener, then stores the flag so later launches
 * go straight to goToMain; permissions are also requested. The Next button moves the pager one
 * page at a time, and on the last page it starts MainActivity and finishes this activity.
 * PageAdapter turns each list entry into a page view: an ImageView for a drawable id, or an
 * inflated ad layout for a native ad object.
 */
package io.belnetia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.StringDecoder;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import io.easyseries.permission.PermissionHelper;
import io.belnetia.R;
import io.belnetia.common.util.PrefsHelper;
import io.belnetia.mvvm.view.UnifiedNativeAdFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Preference key whose true value marks the guide as already shown; setupViews writes it and
     * shouldShowSplash reads it.
     */
    public static final String FIRST_LAUNCH_KEY = StringDecoder.decode(new byte[]{}, "");
    private Button nextButton;
    private ViewPager viewPager;
    private PageAdapter pagerAdapter;

    /**
     * Finishing after the start removes the splash from the back stack, so Back from the main
     * screen does not return here.
     */
    private void goToMain() {
        startMainActivity(this);
        finish();
    }

    private static void startMainActivity(Context context) {
        Intent intent = new Intent();
        // A non-Activity context has no task to launch into, so startActivity needs
        // FLAG_ACTIVITY_NEW_TASK there or it throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permissions are only requested on the path that shows the guide; a returning user goes
        // straight to MainActivity with no request.
        if (shouldShowSplash()) {
            setupViews();
            requestPermissions();
        } else {
            goToMain();
        }
    }

    private boolean shouldShowSplash() {
        // The guide shows whenever the stored flag does not read as true.
        return !PrefsHelper.getBoolean(this, FIRST_LAUNCH_KEY);
    }

    private void setupViews() {
        setContentView(R.layout.layout_splash);
        nextButton = findViewById(R.id.btn_next);
        viewPager = findViewById(R.id.vp_main);

        // The list is typed Object so PageAdapter can also hold native ad objects next to drawable
        // ids; here it holds three Integer resource ids.
        List<Object> pageResources = new ArrayList<>();

        pageResources.addAll(Arrays.asList(
                R.drawable.bg_splash_guide1,
                R.drawable.bg_splash_guide2,
                R.drawable.bg_splash_guide3
        ));

        pagerAdapter = new PageAdapter(this, pageResources);
        viewPager.setAdapter(pagerAdapter);

        CircleIndicator indicator = findViewById(R.id.vp_indicator);
        indicator.setViewPager(viewPager);
        // Registering the indicator's observer lets it redraw its dots if the adapter later
        // reports a data change.
        pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        viewPager.addOnPageChangeListener(this);
        nextButton.setOnClickListener(this);

        // The flag is saved as soon as the guide is built, before the user reaches the last page,
        // so a guide left early is not shown again.
        PrefsHelper.putBoolean(this, FIRST_LAUNCH_KEY, true);
    }

    private void requestPermissions() {
        // The method reference delivers the permission results to onPermissionResult.
        PermissionHelper.request(this, new String[]{}, this::onPermissionResult);
    }

    /**
     * Only the first entry of the result is checked: a toast is shown when it matches the decoded
     * permission name and was not granted; null or empty arrays do nothing.
     */
    private void onPermissionResult(String[] permissions, int[] grantResults) {
        if (permissions != null && permissions.length > 0) {
            if (StringDecoder.decode(new byte[]{}, "").equals(permissions[0])) {
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // Sets the button text depending on whether the last page is shown
    @Override
    public void onPageSelected(int position) {
        // With three pages count - 1 is 2, so positions 0 and 1 pick the first decoded text and
        // position 2 picks the second.
        int count = pagerAdapter.getCount();
        nextButton.setText(position < count - 1 ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Example with three pages: from item 0 or 1 a click scrolls smoothly to the next page,
        // and from item 2 it leaves for MainActivity.
        int count = pagerAdapter.getCount();
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < count - 1) {
            viewPager.setCurrentItem(currentItem + 1, true);
        } else {
            goToMain();
        }
    }

    /**
     * The page objects are the views themselves: instantiateItem adds the view to the container
     * and returns it, isViewFromObject compares by identity, and destroyItem removes the view
     * again.
     */
    static class PageAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        List<Object> pages;

        PageAdapter(Context context, List<Object> pages) {
            this.inflater = LayoutInflater.from(context);
            this.pages = pages;
            this.context = context;
        }

        public View createPageView(ViewGroup viewGroup, int position) {
            // Entries that are not native ads are cast to Integer, so any other type in the list
            // throws ClassCastException.
            Object o = pages.get(position);
            boolean isAdObject = o instanceof UnifiedNativeAd;
            View view = null;
            if (!isAdObject) {
                ImageView image = new ImageView(context);
                // RelativeLayout params make the image fill the page, and FIT_CENTER keeps the
                // image's aspect ratio inside it.
                image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageResource(((Integer) o));
                viewGroup.addView(image);
                view = image;
            } else {
                // The layout is inflated with attachToRoot false so that it can be added
                // explicitly below, as in the ImageView branch.
                UnifiedNativeAdFrameLayout frameLayout = ((UnifiedNativeAdFrameLayout) inflater.inflate(R.layout.layout_splash_ad, viewGroup, false));
                frameLayout.setNativeAd((UnifiedNativeAd) o);
                viewGroup.addView(frameLayout);
                view = frameLayout;
            }
            return view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Removes the page view from the container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
