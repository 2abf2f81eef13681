/*
 * Runs a four-page welcome pager whose two buttons move forward page by page and, on the last
 * page, open MainActivity and close this screen. init binds the view fields, onCreateFinished
 * builds the pager from four fragments in a fixed order, and setListeners uses that same order. A
 * page-change listener keeps the radio indicator, the skip link's visibility and the main button's
 * text in step with the selected page.
 */
package com.pelmetia.ui.welcome;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmetia.R;
import com.pelmetia.ui.BaseActivity;
import com.pelmetia.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import utils.PlatformUtils;

public class WelcomeActivity extends BaseActivity {

    // Bound by WelcomeActivity$$ViewBinder
    RadioGroup rg_pages;
    ViewPager vp_welcome;
    TextView tv_skip_this;
    TextView btn_get_started;

    @Override
    protected void init() {
        super.init();
        // setListeners and setupViewPager both use these fields, so they rely on this bind having
        // already run.
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        setupViewPager();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page indexes follow the order in createFragmentsList; any other position leaves
                // the indicator and buttons unchanged.
                switch (position) {
                    case 0:
                        rg_pages.check(R.id.rb_create);
                        tv_skip_this.setVisibility(View.GONE);
                        btn_get_started.setText(getString(R.string.get_started));
                        break;
                    case 1:
                        rg_pages.check(R.id.rb_enjoy);
                        tv_skip_this.setVisibility(View.GONE);
                        btn_get_started.setText(getString(R.string.get_started));
                        break;
                    case 2:
                        rg_pages.check(R.id.rb_photos);
                        // The skip link is shown only on pages 2 and 3, and hidden on pages 0 and
                        // 1.
                        tv_skip_this.setVisibility(View.VISIBLE);
                        btn_get_started.setText(getString(R.string.get_started));
                        break;
                    case 3:
                        rg_pages.check(R.id.rb_notif);
                        tv_skip_this.setVisibility(View.VISIBLE);
                        // Only the last page changes the button text, from get_started to
                        // allow_notifications.
                        btn_get_started.setText(getString(R.string.allow_notifications));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        vp_welcome.addOnPageChangeListener(onPageChangeListener);

        btn_get_started.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int indexPageCurrentlyVisible = vp_welcome.getCurrentItem();
                // getChildCount counts the pager's attached page views, not the adapter's pages;
                // the offscreen limit in setupViewPager keeps all four attached, so the last index
                // is 3. On page 3, 3 == 4 - 1 and MainActivity opens; on page 1 the pager moves to
                // page 2.
                boolean isTheLastItem = indexPageCurrentlyVisible == vp_welcome.getChildCount() - 1;
                if (isTheLastItem) {
                    PlatformUtils.showActivityClearTop(WelcomeActivity.this, MainActivity.class);
                    // finish closes this screen after MainActivity starts, so Back does not return
                    // to the welcome pages.
                    finish();
                } else {
                    vp_welcome.setCurrentItem(indexPageCurrentlyVisible + 1);
                }
            }
        });

        tv_skip_this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as the main button. Because the link is visible only on pages
                // 2 and 3, a tap on page 2 goes to page 3 and a tap on page 3 leaves.
                int indexPageCurrentlyVisible = vp_welcome.getCurrentItem();
                boolean isTheLastItem = indexPageCurrentlyVisible == vp_welcome.getChildCount() - 1;
                if (isTheLastItem) {
                    PlatformUtils.showActivityClearTop(WelcomeActivity.this, MainActivity.class);
                    finish();
                } else {
                    vp_welcome.setCurrentItem(indexPageCurrentlyVisible + 1);
                }
            }
        });
    }

    private void setupViewPager() {
        List<Fragment> listFragments = createFragmentsList();
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(getFragmentManager(), listFragments);
        // A limit of 4 is more than the three pages beside the current one, so no page view is
        // ever detached. The last-page check above depends on this.
        vp_welcome.setOffscreenPageLimit(4);
        vp_welcome.setAdapter(adapter);
    }

    private List<Fragment> createFragmentsList() {
        // The order in which pages are added sets their indexes, which the switch in
        // onPageSelected matches.
        List<Fragment> listFragments = new ArrayList<>();
        listFragments.add(WelcomeCreateFragment.newInstance());
        listFragments.add(WelcomeEnjoyFragment.newInstance());
        listFragments.add(WelcomePhotoFragment.newInstance());
        listFragments.add(WelcomeNotificationFragment.newInstance());
        return listFragments;
    }
}
