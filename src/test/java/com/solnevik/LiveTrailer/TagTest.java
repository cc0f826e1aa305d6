package com.solnevik.LiveTrailer;

import static com.solnevik.LiveTrailer.Screens.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solnevik.LiveTrailer.activity.MaiDetailActivity;
import com.solnevik.LiveTrailer.activity.TagActivity;
import com.solnevik.LiveTrailer.fragment.TagLivingFragment;
import com.solnevik.LiveTrailer.fragment.TagPreViewFragment;
import com.solnevik.LiveTrailer.utils.JumpUtil;

import org.junit.Before;
import org.junit.Test;

public class TagTest extends AppTest {
    @Before
    public void device() {
        newDevice();
    }

    /** The tag page as a tag link opens it; its two tab pages once the forecast tab has loaded. */
    static View[] tagPages(String name, int id) {
        JumpUtil.JumpToTag(host(), name, id);
        TagActivity t = next(TagActivity.class);
        assertEquals("#" + name + "#", text(t, R.id.mai_tag_text));
        ((ViewPager) t.findViewById(R.id.tag_viewpager)).setCurrentItem(1);
        View[] pages = new View[2];
        for (Fragment f : t.getSupportFragmentManager().getFragments()) {
            if (f instanceof TagLivingFragment) pages[0] = f.requireView();
            if (f instanceof TagPreViewFragment) pages[1] = f.requireView();
        }
        waitFor(() -> !shown(pages[1], R.id.tag_pre_loading));
        return pages;
    }

    /** Live rooms and forecasts of the tag; a forecast booked after confirm. */
    @Test
    public void tabsShowTagRoomsAndBookAForecast() {
        View[] pages = tagPages("音乐", 4);
        waitFor(() -> !shown(pages[0], R.id.tag_loading));
        assertEquals(1, ((GridView) pages[0].findViewById(R.id.tag_living_gridview)).getAdapter().getCount());
        RecyclerView pre = pages[1].findViewById(R.id.tag_pre_listview);
        pre.measure(0, 0);
        pre.layout(0, 0, 1000, 2000);
        TextView book = pre.getChildAt(0).findViewById(R.id.tag_pre_yy_text);
        assertEquals("一键预约", book.getText().toString());
        book.performClick();
        dialogClick(R.id.dialog_ok);
        waitFor(() -> book.getText().toString().equals("已预约"));
        assertEquals("1011", last("appointNextOperate").getString("live_id"));
        assertEquals("true", last("appointNextOperate").getString("operate_flag"));
    }

    /**
     * A tag with no rooms shows both empty views, and a booking made elsewhere while it is open
     * still goes through; an unknown tag or an error status the failure views, whose reload asks
     * again.
     */
    @Test
    public void emptyAndFailureViews() throws Exception {
        View[] empty = tagPages("舞蹈", 6);
        waitFor(() -> shown(empty[0], R.id.tag_empty));
        assertTrue(shown(empty[1], R.id.tag_pre_empty));
        MaiDetailActivity d = openRoom(1009, 4);
        d.findViewById(R.id.mai_pre_preview).performClick();
        dialogClick(R.id.dialog_confirm);
        waitFor(() -> shown(d, R.id.mai_pre_dispreview));

        View[] bad = tagPages("无此标签", 99);
        assertTrue(shown(bad[1], R.id.tag_pre_load_fail));
        waitFor(() -> shown(bad[0], R.id.tag_load_fail));
        int asked = server.received("getTagLives").size();
        bad[1].findViewById(R.id.tag_living_reload).performClick();
        waitFor(() -> server.received("getTagLives").size() > asked && shown(bad[1], R.id.tag_pre_load_fail));

        failing(() -> {   // an error status: both tabs show the failure view
            View[] down = tagPages("音乐", 4);
            assertTrue(shown(down[1], R.id.tag_pre_load_fail));
            waitFor(() -> shown(down[0], R.id.tag_load_fail));
        });
    }
}
