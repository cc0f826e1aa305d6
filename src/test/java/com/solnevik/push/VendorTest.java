/*
 * Tests the push library's vendor channels on a Robolectric device made to look like each vendor
 * through ShadowBuild, installed packages and resolve entries. registerAllChannels gives
 * PushAgent.register the same keys every time. The tests check which channel's token reaches the
 * device report and under which brand. They also check that failed or empty registration answers
 * leave the stored device info unchanged, and that each message parser turns its channel's extra
 * into a splash launch for the right room. OppoRegister and MiPushRegister cache their support
 * answer in static fields, so the tests reset or set those fields by reflection before they change
 * the device.
 */
package com.solnevik.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.hms.aaid.HmsInstanceId;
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
import com.solnevik.push.meizu.MeizuRegister;
import com.solnevik.push.meizu.PushMsgReceiver;
import com.solnevik.push.oppo.OppoMessageParseImpl;
import com.solnevik.push.oppo.OppoRegister;
import com.solnevik.push.sdk.PushAgent;
import com.solnevik.push.umeng.UmengMessageParseImpl;
import com.solnevik.push.umeng.UmengRegister;
import com.solnevik.push.vivo.VivoMessageParseImpl;
import com.solnevik.push.vivo.VivoMessageReceiver;
import com.solnevik.push.vivo.VivoRegister;
import com.solnevik.push.xiaomi.MiPushMessageParseImpl;
import com.solnevik.push.xiaomi.MiPushReceiver;
import com.solnevik.push.xiaomi.MiPushRegister;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Vendor channels, registered through the stand-ins on a device of each vendor. */
public class VendorTest extends PushTestBase {

    private static void registerAllChannels() {
        // The same key strings are used on every call, so the tests differ only in the device.
        PushAgent.register(app(), "ok", "os", "mi", "mk", "xi", "xk", "uk", "us");
    }

    /** Installs a vendor's push service app, with the version and meta-data flag that Oppo's needs. */
    private static void install(String packageName, int flags) {
        PackageInfo service = new PackageInfo();
        service.packageName = packageName;
        service.versionCode = 1019;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = packageName;
        service.applicationInfo.flags = flags;
        // ApplicationInfo.metaData is null by default, so it needs a new Bundle before the flag
        // can be put.
        service.applicationInfo.metaData = new Bundle();
        service.applicationInfo.metaData.putBoolean("supportOpenPush", true);
        shadowOf(app().getPackageManager()).installPackage(service);
    }

    /** An Oppo device: a system app whose service answers HeyTap's push action, beside the platform package. */
    private static void installOppoPushService() throws Exception {
        // Setting the cached supportPackage to null makes the next register look for the service
        // again on the device as set up here.
        Field cached = OppoRegister.class.getDeclaredField("supportPackage");   // found at the app's start
        cached.setAccessible(true);
        cached.set(null, null);
        install("android", 0);
        // FLAG_SYSTEM marks the service as a system app. The failure test installs the same
        // package with flags 0, so there it is not marked as a system app.
        install("test.device.pushservice", ApplicationInfo.FLAG_SYSTEM);
        ResolveInfo answers = new ResolveInfo();
        answers.serviceInfo = new ServiceInfo();
        answers.serviceInfo.packageName = "test.device.pushservice";
        answers.serviceInfo.name = "test.device.pushservice.PushService";
        // The resolve entry lets a query for this action find the service in the system package.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("com.mcs.action.RECEIVE_SDK_MESSAGE"), answers);
    }

    /** MiPushRegister keeps its first support answer for the process; a test changes the device. */
    private static void forgetXiaomiSupport() throws Exception {
        // Resetting isSupport to null forces the next check to run again against the current
        // manufacturer.
        Field cached = MiPushRegister.class.getDeclaredField("isSupport");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void registerUsesTheFirstSupportedChannelAndReportsItsToken() throws Exception {
        Application app = app();
        // The Oppo service is installed and the brand is also set to meizu. The report still
        // carries brand oppo, so OppoRegister's channel comes before MeizuRegister's.
        installOppoPushService();
        ShadowBuild.setBrand("meizu");
        registerAllChannels();
        // reportWith waits for a report holding OppoRegister's token, and the stored device info
        // must then hold the same brand.
        assertEquals("oppo", reportWith("token", OppoRegister.getToken(app)).getString("brand"));
        assertTrue(PushAgent.getDeviceInfo(app).toJSONString().contains("\"brand\":\"oppo\""));
    }

    @Test
    public void eachVendorsTokenIsStoredAndReportedWithItsBrand() throws Exception {
        Application app = app();
        // A new token arriving at the service is reported with brand huawei, even before any
        // register call.
        Robolectric.setupService(HuaweiPushService.class).onNewToken("HW-25");
        assertEquals("huawei", reportWith("token", "HW-25").getString("brand"));
        assertEquals("HW-25", HuaweiRegister.getToken(app));
        install("com.huawei.hwid", 0);
        ShadowBuild.setManufacturer("HUAWEI");
        registerAllChannels();
        // With com.huawei.hwid installed and the manufacturer set to HUAWEI, the token from
        // HmsInstanceId must reach a report with brand huawei.
        assertEquals("huawei", reportWith("token", HmsInstanceId.getInstance(app).getToken(null, "HCM")).getString("brand"));
        // Each later step changes only some ShadowBuild values, so their order matters. For
        // example, brand other with manufacturer still Meizu falls through to UmengRegister.
        ShadowBuild.setManufacturer("vivo");
        registerAllChannels();
        assertEquals("vivo", reportWith("token", VivoRegister.getToken(app)).getString("brand"));
        ShadowBuild.setBrand("meizu");
        ShadowBuild.setManufacturer("Meizu");
        registerAllChannels();
        assertEquals("meizu", reportWith("token", MeizuRegister.getPushToken(app)).getString("brand"));
        ShadowBuild.setBrand("other");
        registerAllChannels();
        assertEquals("umeng", reportWith("token", UmengRegister.getToken(app)).getString("brand"));
        // isSupport is reset before switching to Xiaomi, so the support answer cached on the
        // earlier devices is not used again.
        forgetXiaomiSupport();
        ShadowBuild.setManufacturer("Xiaomi");
        registerAllChannels();
        forgetXiaomiSupport();
        assertEquals("xiaomi", reportWith("token", MiPushRegister.getToken(app)).getString("brand"));
    }

    @Test
    public void failedVendorAnswersKeepTheStoredToken() throws Exception {
        Application app = app();
        shadowOf(Looper.getMainLooper()).idle();   // the app's start has registered Umeng
        // A valid registration id stores VV-kept, and the device info JSON is captured right after
        // it.
        new VivoMessageReceiver().onReceiveRegId(app, "VV-kept");
        String kept = PushAgent.getDeviceInfo(app).toJSONString();
        // Each answer below fails in its own way: an empty token, a failure status, a register
        // command with an error result, a command that is not register, an empty registration id,
        // and an Oppo register that fails.
        Robolectric.setupService(HuaweiPushService.class).onNewToken("");
        new PushMsgReceiver().onRegisterStatus(app, new RegisterStatus("110", "failed", null));
        new MiPushReceiver().onReceiveRegisterResult(app, new MiPushCommandMessage("register", Arrays.asList("MI-x"), 70000001L, "failed"));
        new MiPushReceiver().onReceiveRegisterResult(app, new MiPushCommandMessage("set-alias", Arrays.asList("MI-y"), 0, null));
        new VivoMessageReceiver().onReceiveRegId(app, "");
        install("test.device.pushservice", 0);   // Oppo's service app, but its register fails: onRegister(-1, null)
        Field cached = OppoRegister.class.getDeclaredField("supportPackage");
        cached.setAccessible(true);
        // supportPackage is set directly, so OppoRegister.register uses the installed service
        // package without looking for it.
        cached.set(null, "test.device.pushservice");
        OppoRegister.register(app, "ok", "os");
        shadowOf(Looper.getMainLooper()).idle();
        // The device info must match the captured string exactly, and a report with VV-kept must
        // still be found.
        assertEquals(kept, PushAgent.getDeviceInfo(app).toJSONString());
        reportWith("token", "VV-kept");
    }

    @Test
    public void eachParserReadsItsChannelsExtraAndTheClickOpensTheRoom() {
        Application app = app();
        // All six parsers are added before any click, so each intent is read by whichever parser
        // knows its extra.
        for (IMessageParser p : new IMessageParser[]{new HuaweiMsgParserImpl(), new MeizuMessageParser(), new OppoMessageParseImpl(),
                new VivoMessageParseImpl(), new MiPushMessageParseImpl(), new UmengMessageParseImpl()})
            BasePushActivity.addMsgParser(p);
        String room = "{\"live_id\":%d,\"live_title\":\"room\"}";
        // The receiver starts the sixth click itself, and that started intent becomes the last
        // entry of the array.
        new VivoMessageReceiver().onNotificationMessageClicked(app, new UPSNotificationMessage(6, PushMessageActivity.class.getName(),
                Map.of("vivo_payload", String.format(room, 6), "MsgID", "6")));
        // Room ids 1 to 6 follow the order of the array, so index i must open room i + 1.
        Intent[] clicks = {new Intent().putExtra("extras", String.format(room, 1)), new Intent().putExtra("meizu_payload", String.format(room, 2)),
                new Intent().putExtra("oppo_payload", String.format(room, 3)), new Intent().putExtra("key_message", new MiPushMessage("t", String.format(room, 4))),
                new Intent().putExtra("umeng_payload", String.format(room, 5)), shadowOf(app).getNextStartedActivity()};
        for (int i = 0; i < clicks.length; i++) {
            // Each intent is pointed at PushMessageActivity, and the looper is idled so the launch
            // of the splash screen has happened before it is read.
            Robolectric.buildActivity(PushMessageActivity.class, clicks[i].setClass(app, PushMessageActivity.class)).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Intent splash = shadowOf(app).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
            // The splash intent carries tag 99 and the room as a serialized RoomInfo bean.
            assertEquals(99, splash.getIntExtra("tag", 0));
            assertEquals(i + 1, ((RoomInfo) splash.getSerializableExtra("bean")).getLive_id());
            while (shadowOf(app).getNextStartedActivity() != null) ;
        }
    }
}
