package com.solnevik.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.solnevik.LiveTrailer.activity.PushMessageActivity;
import com.solnevik.LiveTrailer.activity.SplashActivity;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.push.base.BasePushActivity;
import com.solnevik.push.base.IMessageParser;
import com.solnevik.push.huawei.agent.HuaweiMsgParserImpl;
import com.solnevik.push.huawei.agent.HuaweiPushService;
import com.solnevik.push.huawei.agent.HuaweiRegister;
import com.solnevik.push.meizu.MeizuMessageParser;
import com.solnevik.push.meizu.PushMsgReceiver;
import com.solnevik.push.oppo.OppoMessageParseImpl;
import com.solnevik.push.oppo.OppoRegister;
import com.solnevik.push.sdk.PushAgent;
import com.solnevik.push.umeng.UmengMessageParseImpl;
import com.solnevik.push.vivo.VivoMessageParseImpl;
import com.solnevik.push.vivo.VivoMessageReceiver;
import com.solnevik.push.xiaomi.MiPushMessageParseImpl;
import com.solnevik.push.xiaomi.MiPushReceiver;
import com.umeng.message.IUmengRegisterCallback;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Vendor channels. The HeyTap and Umeng registrations answer here as on a device whose push service issues a token. */
@Config(shadows = {VendorTest.IssuingHeytap.class, VendorTest.IssuingUmeng.class},
        instrumentedPackages = {"com.heytap.msp.push", "com.umeng.message"})
public class VendorTest extends PushTestBase {

    @Implements(HeytapPushManager.class)
    public static class IssuingHeytap {
        @Implementation
        public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
            callback.onRegister(0, "OPPO-" + appKey);
        }
    }

    /** Issues its token when a test has set one; otherwise fails as the stand-in does. */
    @Implements(com.umeng.message.PushAgent.class)
    public static class IssuingUmeng {
        static String token;

        @Implementation
        public void register(IUmengRegisterCallback callback) {
            if (token != null) callback.onSuccess(token);
            else callback.onFailure("-1", "no token");
        }
    }

    @After
    public void noUmengToken() {
        IssuingUmeng.token = null;
    }

    private static void registerAllChannels() {
        PushAgent.register(app(), "ok", "os", "mi", "mk", "xi", "xk", "uk", "us");
    }

    @Test
    public void registerUsesTheFirstSupportedChannelAndReportsItsToken() {
        Application app = app();
        PackageInfo service = new PackageInfo();
        service.packageName = OppoRegister.l(app);
        service.versionCode = 1019;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        service.applicationInfo.metaData = new Bundle();
        service.applicationInfo.metaData.putBoolean("supportOpenPush", true);
        shadowOf(app.getPackageManager()).installPackage(service);
        ShadowBuild.setBrand("meizu");
        IssuingUmeng.token = "UM-19";
        registerAllChannels();
        assertTrue(PushAgent.getDeviceInfo(app).toJSONString().contains("\"brand\":\"oppo\""));
        assertEquals("oppo", reportWith("token", "OPPO-ok").getString("brand"));
    }

    @Test
    public void vendorCallbacksStoreAndReportTheirTokens() {
        Application app = app();
        Robolectric.setupService(HuaweiPushService.class).onNewToken("HW-25");
        assertEquals("huawei", reportWith("token", "HW-25").getString("brand"));
        assertEquals("HW-25", HuaweiRegister.getToken(app));
        new PushMsgReceiver().onRegisterStatus(app, new RegisterStatus("0", "ok", "MZ-25"));
        assertEquals("meizu", reportWith("token", "MZ-25").getString("brand"));
        new VivoMessageReceiver().onReceiveRegId(app, "VV-25");
        assertEquals("vivo", reportWith("token", "VV-25").getString("brand"));
        new MiPushReceiver().onReceiveRegisterResult(app, new MiPushCommandMessage("register", Arrays.asList("MI-25"), 0, null));
        assertEquals("xiaomi", reportWith("token", "MI-25").getString("brand"));
        IssuingUmeng.token = "UM-25";
        registerAllChannels();
        assertEquals("umeng", reportWith("token", "UM-25").getString("brand"));
    }

    @Test
    public void failedVendorAnswersKeepTheStoredToken() {
        Application app = app();
        new VivoMessageReceiver().onReceiveRegId(app, "VV-kept");
        String kept = PushAgent.getDeviceInfo(app).toJSONString();
        Robolectric.setupService(HuaweiPushService.class).onNewToken("");
        new PushMsgReceiver().onRegisterStatus(app, new RegisterStatus("110", "failed", null));
        new MiPushReceiver().onReceiveRegisterResult(app, new MiPushCommandMessage("register", Arrays.asList("MI-x"), 70000001L, "failed"));
        new MiPushReceiver().onReceiveRegisterResult(app, new MiPushCommandMessage("set-alias", Arrays.asList("MI-y"), 0, null));
        new VivoMessageReceiver().onReceiveRegId(app, "");
        registerAllChannels();
        assertEquals(kept, PushAgent.getDeviceInfo(app).toJSONString());
        reportWith("token", "VV-kept");
    }

    @Test
    public void eachParserReadsItsChannelsExtraAndTheClickOpensTheRoom() {
        Application app = app();
        for (IMessageParser p : new IMessageParser[]{new HuaweiMsgParserImpl(), new MeizuMessageParser(), new OppoMessageParseImpl(),
                new VivoMessageParseImpl(), new MiPushMessageParseImpl(), new UmengMessageParseImpl()})
            BasePushActivity.addMsgParser(p);
        String room = "{\"live_id\":%d,\"live_title\":\"room\"}";
        new VivoMessageReceiver().onNotificationMessageClicked(app, new UPSNotificationMessage(6, PushMessageActivity.class.getName(),
                Map.of("vivo_payload", String.format(room, 6), "MsgID", "6")));
        Intent[] clicks = {new Intent().putExtra("extras", String.format(room, 1)), new Intent().putExtra("meizu_payload", String.format(room, 2)),
                new Intent().putExtra("oppo_payload", String.format(room, 3)), new Intent().putExtra("key_message", new MiPushMessage("t", String.format(room, 4))),
                new Intent().putExtra("umeng_payload", String.format(room, 5)), shadowOf(app).getNextStartedActivity()};
        for (int i = 0; i < clicks.length; i++) {
            Robolectric.buildActivity(PushMessageActivity.class, clicks[i].setClass(app, PushMessageActivity.class)).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Intent splash = shadowOf(app).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
            assertEquals(99, splash.getIntExtra("tag", 0));
            assertEquals(i + 1, ((RoomInfo) splash.getSerializableExtra("bean")).getLive_id());
            while (shadowOf(app).getNextStartedActivity() != null) ;
        }
    }
}
