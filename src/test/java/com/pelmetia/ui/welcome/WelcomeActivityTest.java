/*
 * Drives the welcome pager from its first page to the exit. It checks that the adapter serves the
 * four page fragments in order. It checks that the radio group and the skip link follow the
 * current page, whether the get-started button, a direct page change or the skip link moved it.
 * Finally, the button on the last page, relabelled to ask for notifications, must open the main
 * screen and finish this activity.
 */
package com.pelmetia.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmetia.R;
import com.pelmetia.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void pagesFollowTheButtonsAndTheLastOneOpensMainScreen() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_welcome);
        RadioGroup pages = activity.findViewById(R.id.rg_pages);
        TextView getStarted = activity.findViewById(R.id.btn_get_started);
        View skip = activity.findViewById(R.id.tv_skip_this);

        WelcomePagerAdapter adapter = (WelcomePagerAdapter) pager.getAdapter();
        Class<?>[] order = {WelcomeCreateFragment.class, WelcomeEnjoyFragment.class, WelcomePhotoFragment.class, WelcomeNotificationFragment.class};
        assertEquals(order.length, adapter.getCount());
        for (int i = 0; i < order.length; i++) {
            // The exact class at each position is checked, so reordering the pages in the adapter
            // fails here.
            assertEquals(order[i], adapter.getItem(i).getClass());
        }

        getStarted.performClick();
        // From page 0, one press of the get-started button moves the pager to page 1 only.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.rb_enjoy, pages.getCheckedRadioButtonId());
        // Page 1 hides the skip link, while the check after the page change below expects it shown
        // again on page 2.
        assertEquals(View.GONE, skip.getVisibility());

        // setCurrentItem goes through the pager's page listener as a swipe would, so the radio
        // group must follow without a button press.
        pager.setCurrentItem(2); // a swipe lands on the photos page
        assertEquals(R.id.rb_photos, pages.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.id.rb_notif, pages.getCheckedRadioButtonId());
        // On the last page the get-started button carries the allow-notifications text instead of
        // its earlier label.
        assertEquals(activity.getString(R.string.allow_notifications), getStarted.getText().toString());

        getStarted.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Opening the main screen also finishes this activity, so back does not return to the
        // welcome pages.
        assertTrue(activity.isFinishing());
    }
}
