/*
 * Checks that following an author is shared between the room screen and the author page while both
 * are open, and that each screen shows the change made on the other. It also checks the
 * appointOperate requests the stub server recorded, the label on each screen, and the flag handed
 * back on back. Results between the two separately built activities are handed over by hand.
 */
package com.solnevik.LiveTrailer;

import static com.solnevik.LiveTrailer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.solnevik.LiveTrailer.activity.AuthorDetailActivity;
import com.solnevik.LiveTrailer.activity.MaiDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FollowTest extends AppTest {
    @Before
    public void device() {
        newDevice();
    }

    /** Follow on the author page opened from a room, unfollow on the room: each screen shows the other's change. */
    @Test
    public void followAndUnfollowReachServerAndOtherOpenScreens() throws Exception {
        MaiDetailActivity room = openRoom(1001, 1);
        assertEquals("关注", text(room, R.id.text_mai_detail_appoint));
        room.findViewById(R.id.img_mai_detail_head).performClick();
        AuthorDetailActivity author = next(AuthorDetailActivity.class);
        waitFor(() -> shown(author, R.id.author_detail_layout));

        author.findViewById(R.id.search_author_subscription).performClick();
        // The follow is made on the author page, but the room's label must change too; it is
        // polled because that change arrives later.
        waitFor(() -> text(room, R.id.text_mai_detail_appoint).equals("已关注"));
        assertEquals("已关注", text(author, R.id.search_author_subscription));
        assertEquals("102", last("appointOperate").getString("po_id"));
        assertEquals("true", last("appointOperate").getString("operate_flag"));

        room.findViewById(R.id.text_mai_detail_appoint).performClick();
        // In the room's unfollow dialog, alert_btn_negative is the button that confirms the
        // unfollow, since the label goes back to 关注.
        dialogClick(R.id.alert_btn_negative);
        waitFor(() -> text(room, R.id.text_mai_detail_appoint).equals("关注"));
        assertEquals("false", last("appointOperate").getString("operate_flag"));

        failing(() -> {   // an error status follows no one: no screen changes
            room.findViewById(R.id.text_mai_detail_appoint).performClick();
            waitFor(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals("关注", text(room, R.id.text_mai_detail_appoint));
        author.onBackPressed();
        // After the unfollow, the author page hands back appoint_flag 0. The -1 default would mean
        // the extra was missing.
        assertEquals(0, shadowOf(author).getResultIntent().getIntExtra("appoint_flag", -1));
    }

    /** A follow made in the room opened from the author's live card comes back to the author page on back. */
    @Test
    public void followInRoomReturnsToAuthorPage() {
        AuthorDetailActivity author = AuthorTest.author(104);
        author.findViewById(R.id.pre_detail_layout).performClick();
        MaiDetailActivity room = next(MaiDetailActivity.class);
        waitFor(() -> shown(room, R.id.scrollView_mai_detail));
        room.findViewById(R.id.text_mai_detail_appoint).performClick();
        waitFor(() -> text(room, R.id.text_mai_detail_appoint).equals("已关注"));
        room.onBackPressed();
        // The two activities are built separately, so the room's result is delivered to the author
        // page by hand, as the system would on return.
        shadowOf(author).receiveResult(room.getIntent(), shadowOf(room).getResultCode(), shadowOf(room).getResultIntent());
        assertEquals("已关注", text(author, R.id.search_author_subscription));
    }
}
