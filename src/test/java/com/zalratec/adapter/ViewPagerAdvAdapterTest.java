/*
 * Checks that the banner pager adapter can show a single banner and that tapping a banner of type
 * book opens the details screen. The comic it passes takes its id from the banner's param field,
 * not from the banner's own id.
 */
package com.zalratec.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zalratec.BannerItem;
import com.zalratec.ComicItem;
import com.zalratec.activity.ComicDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerAdvAdapterTest {

    @Test
    public void aSingleBannerShowsAndATapOnABookBannerOpensItsDetails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView banner = new ImageView(activity);
        // The tag is given as a string, as the adapter's banner views are expected to carry.
        banner.setTag("0");
        BannerItem item = new BannerItem(new JSONObject(
                "{id:'7',title:'星港少年',type:'book',action_url:'',img_url:'',param:'10001'}"));
        ViewPagerAdvAdapter adapter = new ViewPagerAdvAdapter(activity, Collections.singletonList(item));
        // The adapter gets one banner item and one view for it, kept in the same order.
        adapter.setImageList(Collections.singletonList(banner));

        // The pager shows the banner and the pages beside it, which are the same banner here; then it is swiped on.
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        // Measuring and laying out at a fixed 480 by 200 gives the pager a size, without which it
        // would not place any pages.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 200);
        pager.setCurrentItem(1, false);
        // The banner view now sits in the pager, so the adapter has put it there.
        assertSame(pager, banner.getParent());

        banner.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The id is "10001", taken from param, not "7", the banner's id.
        assertEquals("10001", ((ComicItem) intent.getSerializableExtra("item")).getIds());
    }
}
