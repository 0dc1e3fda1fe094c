package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallavan.weather.AppHost;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsScreenTest {

    private final AppHost host = new AppHost().skipSetup();

    private void tapItem(RecyclerView list, int position) {
        // RecyclerView binds only rows near the screen, so scrolling first makes an off-screen row
        // such as position 7 have a holder; the idles let layout and the click handlers run.
        list.scrollToPosition(position);
        host.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.idle();
    }

    @Test
    public void widgetsScreenOpensTheGuideAndThePartnerStorePage() {
        MainActivity activity = host.grantLocation().launch();
        activity.findViewById(R.id.btn_nav).performClick();
        host.idle();
        activity.findViewById(R.id.nav_widgets).performClick();
        host.idle();
        RecyclerView list = activity.findViewById(R.id.rv_widgets);
        assertEquals(8, list.getAdapter().getItemCount());

        tapItem(list, 0);
        TextView next = activity.findViewById(R.id.btn_next);
        // The pager is looked up from the button's parent, so it belongs to the same guide as the
        // button.
        ViewPager pager = ((View) next.getParent()).findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Three clicks move through pages 1 to 3; once page 3, the last, is current, the button
        // text changes to "got it".
        for (int page = 1; page < 4; page++) {
            assertEquals(activity.getString(R.string.next), next.getText().toString());
            next.performClick();
            host.idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(activity.getString(R.string.got_it), next.getText().toString());
        next.performClick();
        host.idle();
        assertNull(activity.findViewById(R.id.btn_next));

        // Earlier starts are cleared so the next started activity is the store Intent and not an
        // older one.
        shadowOf(host.app).clearNextStartedActivities();
        tapItem(list, 7);
        assertEquals("market://details?id=com.example.partnergame",
                shadowOf(host.app).getNextStartedActivity().getDataString());
    }
}
