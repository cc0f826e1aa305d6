/*
 * Checks the share flow of the room, author and tag screens under Robolectric. A test opens a
 * screen, taps its share button, picks a platform in the share sheet and inspects the ACTION_SEND
 * intent given to that platform's package. The first test fetches the online config first, so the
 * links checked are the ones from the config. The second test goes through the refusals in turn:
 * no storage permission, a screen with nothing loaded, no network, and a platform app that is not
 * installed.
 */
package com.solnevik.LiveTrailer;

import static com.solnevik.LiveTrailer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solnevik.LiveTrailer.activity.AuthorDetailActivity;
import com.solnevik.LiveTrailer.activity.TagActivity;
import com.solnevik.LiveTrailer.utils.JumpUtil;
import com.solnevik.LiveTrailer.utils.OnlineConfigAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {
    /**
     * The application that each test reads intents from and sets permissions and packages on.
     */
    Application app;

    @Before
    public void device() {
        newDevice();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a bare package with Robolectric's package manager, so the share code finds that
     * platform app installed.
     */
    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Taps one platform of the share sheet opened by the screen's share button; the text handed to the app. */
    String share(Activity screen, int button, int platform, String pkg) {
        screen.findViewById(button).performClick();
        dialogClick(platform);
        // The started activity is the platform's send intent; asserting its action and package
        // shows the sheet sent the text to the chosen app.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(pkg, sent.getPackage());
        // Only the text extra is returned; callers check how it ends, a newline and then the link.
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    AuthorDetailActivity author(int poId) {
        // The author is chosen by the po_id extra, and the method returns once the detail layout
        // shows, so the screen has loaded data to share.
        AuthorDetailActivity a = open(AuthorDetailActivity.class, new Intent(app, AuthorDetailActivity.class).putExtra("po_id", poId));
        waitFor(() -> shown(a, R.id.author_detail_layout));
        return a;
    }

    /** A room, an author and a tag reach WeChat, QQ and Moments with the links of the online config. */
    @Test
    public void roomAuthorAndTagLinksFromOnlineConfig() {
        // The tag link prefix only appears after the config fetch, so the wait ensures each share
        // builds its link from the fetched config.
        OnlineConfigAgent.getInstance().updateOnlineConfig(app);
        waitFor(() -> OnlineConfigAgent.getInstance().getConfigParams("ShareTagUrl", "").equals("https://live.example/share/#/tag?tag_id="));
        // The permission and both platform packages are set up front, so no guard interrupts the
        // three shares.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.tencent.mm");
        install("com.tencent.mobileqq");

        assertTrue(share(openRoom(1007, 4), R.id.btn_detail_share, R.id.share_wx, "com.tencent.mm")
                .endsWith("\nhttps://live.example/share/#/?live_id=1007"));
        // The author link uses a different host than the room and tag links, also taken from the
        // config.
        assertTrue(share(author(102), R.id.btn_author_share, R.id.share_qq, "com.tencent.mobileqq")
                .endsWith("\nhttps://share.example/share/#/anchor?po_id=102"));
        // share_pyq is expected to send to the same package as share_wx.
        JumpUtil.JumpToTag(host(), "音乐", 4);
        assertTrue(share(next(TagActivity.class), R.id.btn_tag_share, R.id.share_pyq, "com.tencent.mm")
                .endsWith("\nhttps://live.example/share/#/tag?tag_id=4"));
    }

    /**
     * No storage permission: asks for it; a room or author that did not load: nothing to share; offline: a toast, no
     * sheet; platform app missing: "install it first".
     */
    @Test
    public void refusedWithoutPermissionNetworkOrApp() {
        Activity room = openRoom(1007, 4);
        // Without storage permission the click shows a dialog instead of the sheet, and confirming
        // it requests exactly that one permission.
        room.findViewById(R.id.btn_detail_share).performClick();
        assertEquals("分享功能需要存储权限，请打开存储权限", dialogText(R.id.dialog_text));
        dialogClick(R.id.dialog_confirm);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(room).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Dialogs are reset so the null checks below see only dialogs opened after this point.
        ShadowDialog.reset();
        // Room 9999 and author 999 do not load, so their share buttons open no dialog at all.
        openRoom(9999, 1).findViewById(R.id.btn_detail_share).performClick();
        AuthorTest.author(999).findViewById(R.id.btn_author_share).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        AuthorDetailActivity a = author(102);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline; the earlier network info is kept so it can be
        // restored below.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowDialog.reset();
        a.findViewById(R.id.btn_author_share).performClick();
        assertEquals("网络连接异常，请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(cm).setActiveNetworkInfo(online);
        JumpUtil.JumpToTag(host(), "音乐", 4);
        TagActivity t = next(TagActivity.class);
        t.findViewById(R.id.btn_tag_share).performClick();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        dialogClick(R.id.share_qq);
        // This test never installs the mobileqq package, so the tap shows a toast and starts
        // nothing.
        assertEquals("请先安装应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
