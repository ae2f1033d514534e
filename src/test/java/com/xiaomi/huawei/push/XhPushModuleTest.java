/*
 * Robolectric tests that drive the push module as a page would, through ExampleHost. setUp starts
 * the app with fixed features, call invokes a jsmethod_ by reflection and collects its replies as
 * text, and push sends the push service's broadcast and runs the main looper. Replies are compared
 * as exact JSON text, so key order and value types matter. Delayed replies are reached by
 * advancing the main looper's clock with idle, and side effects are read from ShadowLog tags,
 * stored preferences and started activities.
 */
package com.xiaomi.huawei.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.duanze.litepreferences.LitePrefs;
import com.duanze.litepreferences.model.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XhPushModuleTest {

    /**
     * Holds every key and id the start needs; orangeIndex is absent, so the update-check address
     * f.d is left null.
     */
    private static final String FEATURES = "{AppKey_Android:'key', AppSecret_Android:'secret', XmAppID:'xm1',"
            + " XmAppKey:'xm2', sendId:'g1', applicationId:'g2'}";

    private Application app;
    private XhPushModule module;
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The listener callbacks are static, so they are cleared before each test; otherwise a
        // listener added by an earlier test would still receive events.
        XhPushModule.onMessageJsCallback = null;
        XhPushModule.onNotificationJsCallback = null;
        XhPushModule.onNotificationOpenedJsCallback = null;
        XhPushModule.onNotificationRemovedJsCallback = null;
        app = RuntimeEnvironment.getApplication();
        module = ExampleHost.start(app, new JSONObject(FEATURES));
    }

    // The page's call; returns the replies that it got at once, one a line.
    private String call(String method, String params) throws Exception {
        replies.clear();
        // replies stays the sink after this returns, so a reply posted later still lands in it,
        // and tests read it through replies after idling.
        ExampleHost.call(module, method, new JSONObject(params), replies::add);
        return String.join("\n", replies);
    }

    private void push(String type, String fields) throws Exception {
        ExampleHost.push(app, type, new JSONObject(fields));
    }

    private static String logged(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * Each call consumes one started activity, so a second call shows whether more than one was
     * launched.
     */
    private String launched() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs any task that becomes due, without sleeping.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void appStartRegistersThePushServiceAndVendorChannels() {
        // After start, the stored registration flag is expected to be true, and each vendor
        // channel logs the ids it took from FEATURES.
        assertTrue(LitePrefs.getBoolean("registerFlag"));
        assertTrue(logged("MiPushRegister").contains("appId xm1, appKey xm2"));
        assertTrue(logged("HuaWeiRegister").contains("Huawei channel registered"));
        assertTrue(logged("GcmRegister").contains("sendId g1, applicationId g2"));
    }

    @Test
    public void missingKeyFailsRegistrationAndChannelsNeedBothIds() throws Exception {
        ShadowLog.reset();
        // Without AppKey_Android, XmAppKey and applicationId, the two channels that need a pair of
        // ids log nothing, and the third registers anyway.
        module = ExampleHost.start(app, new JSONObject("{AppSecret_Android:'secret', XmAppID:'xm1', sendId:'g1'}"));
        assertEquals("", logged("MiPushRegister") + logged("GcmRegister"));
        assertTrue(logged("HuaWeiRegister").contains("Huawei channel registered"));

        // isRegister is expected to answer after one second with code 1011 as a string, unlike the
        // numeric -1 of the empty-field errors.
        call("isRegister", "{}");
        idle(1000);
        assertEquals("isRegister error {\"status\":false} {\"errorCode\":\"1011\",\"errorMessage\":\"appKey配置错误\"}",
                String.join("\n", replies));
    }

    @Test
    public void isRegisterAnswersTheStoredOutcome() throws Exception {
        // No reply comes at once; after one second of looper time, the stored success is answered.
        call("isRegister", "{}");
        assertEquals(0, replies.size());
        idle(1000);
        assertEquals("isRegister success {\"status\":true}", String.join("\n", replies));
    }

    @Test
    public void isRegisterKeepsWaitingWhileTheOutcomeIsPending() throws Exception {
        // The test treats a false flag with error code -2 as pending: five seconds pass with no
        // reply, and the reply comes within a second of the flag turning true.
        LitePrefs.putToMap("registerFlag", new Pref("registerFlag", false));
        LitePrefs.putToMap("registerErrorCode", new Pref("registerErrorCode", "-2"));
        call("isRegister", "{}");
        idle(5000);
        assertEquals(0, replies.size());
        LitePrefs.putToMap("registerFlag", new Pref("registerFlag", true));
        idle(1000);
        assertEquals("isRegister success {\"status\":true}", String.join("\n", replies));
    }

    @Test
    public void listenersGetTheirEventsAndOpeningLaunchesTheApp() throws Exception {
        List<String> events = new ArrayList<>();
        // All four listeners share one sink, and each reply is labelled addEventListener because
        // that is the call that registered it.
        for (String name : new String[]{"onMessage", "onNotification", "onNotificationOpened", "onNotificationRemoved"}) {
            ExampleHost.call(module, "addEventListener", new JSONObject().put("name", name), events::add);
        }
        // Six events are sent; clickedNoAction and receivedInApp are expected to reach no
        // listener.
        push("message", "{messageId:'m1', appId:'a1', title:'T', content:'C'}");
        push("notification", "{title:'T', summary:'S', extraMap:'{\"k\":\"v\"}'}");
        push("opened", "{title:'T', summary:'S', extraMap:'{\"k\":\"v\"}'}");
        push("removed", "{messageId:'m2'}");
        push("clickedNoAction", "{title:'T', summary:'S'}");
        push("receivedInApp", "{title:'T', summary:'S', openType:1}");
        // A message event reports its content as summary and appId as appid; notification parses
        // extraMap into an object, while opened passes it on as the raw string.
        assertEquals(List.of(
                "addEventListener success {\"status\":true,\"messageId\":\"m1\",\"title\":\"T\",\"summary\":\"C\",\"appid\":\"a1\"}",
                "addEventListener success {\"status\":true,\"title\":\"T\",\"summary\":\"S\",\"extraMap\":{\"k\":\"v\"}}",
                "addEventListener success {\"status\":true,\"title\":\"T\",\"summary\":\"S\",\"extraMap\":\"{\\\"k\\\":\\\"v\\\"}\"}",
                "addEventListener success {\"status\":true,\"messageId\":\"m2\"}"), events);
        // Exactly one launch of the engine's launcher activity is expected from the six events.
        assertEquals(ExampleHost.LAUNCHER, launched());
        assertNull(launched());
        assertTrue(logged("MyMessageReceiver").contains("onNotificationReceivedInApp, title: T"));
    }

    @Test
    public void queuedEventsAreReplayedOnceToTheirOwnListener() throws Exception {
        // Four events arrive before any listener exists, so they are held until a listener is
        // added.
        push("notification", "{title:'N', summary:'S'}");
        push("opened", "{title:'O', summary:'S'}");
        push("removed", "{messageId:'m3'}");
        push("clickedNoAction", "{title:'X', summary:'S'}");

        // Each held event is replayed once, to the first listener of its own kind, and a second
        // onNotification listener gets nothing; the opened replay, unlike the notification one,
        // carries no extraMap.
        assertEquals("addEventListener success {\"status\":true,\"title\":\"N\",\"summary\":\"S\",\"extraMap\":{}}",
                call("addEventListener", "{name:'onNotification'}"));
        assertEquals("", call("addEventListener", "{name:'onNotification'}"));
        assertEquals("addEventListener success {\"status\":true,\"title\":\"O\",\"summary\":\"S\"}",
                call("addEventListener", "{name:'onNotificationOpened'}"));
        assertEquals("addEventListener success {\"status\":true,\"messageId\":\"m3\"}",
                call("addEventListener", "{name:'onNotificationRemoved'}"));
        // Once the held events are drained, no stored preference key that starts with on is
        // expected to remain.
        for (String key : LitePrefs.getPrefsMap().keySet()) {
            assertFalse(key, key.startsWith("on"));
        }
    }

    @Test
    public void vendorPopupQueuesTheOpenedEventAndLaunchesTheApp() throws Exception {
        // The popup is expected to finish itself, launch the app and hold an opened event whose
        // extraMap is the JSON text of the extras other than title and summary.
        XiaoMiPushActivity activity = ExampleHost.popup(app, new JSONObject("{title:'T', summary:'S', orderId:'7'}"));
        assertTrue(activity.isFinishing());
        assertEquals(ExampleHost.LAUNCHER, launched());
        assertEquals("addEventListener success {\"status\":true,\"title\":\"T\",\"summary\":\"S\","
                + "\"extraMap\":\"{\\\"orderId\\\":\\\"7\\\"}\"}", call("addEventListener", "{name:'onNotificationOpened'}"));
    }

    @Test
    public void getDeviceIdAnswersTheServiceDeviceId() throws Exception {
        // The service must report a non-empty id for the comparison to mean anything.
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        assertFalse(deviceId.isEmpty());
        assertEquals("getDeviceId success {\"status\":true,\"DeviceId\":\"" + deviceId + "\"}", call("getDeviceId", "{}"));
    }

    @Test
    public void onAppStartTellsTheService() throws Exception {
        // Besides the reply, the service's own log must show the start.
        assertEquals("onAppStart success {\"status\":true}", call("onAppStart", "{}"));
        assertTrue(logged("CloudPushService").contains("app started"));
    }

    @Test
    public void tagsAreBoundListedAndUnbound() throws Exception {
        // A space-separated tag string binds two tags, which are listed comma-joined.
        assertEquals("addTag success {\"status\":true,\"response\":\"设备标签绑定成功\"}",
                call("addTag", "{target:1, tag:'vip news'}"));
        assertEquals("listTags success {\"status\":true,\"response\":\"vip,news\"}", call("listTags", "{}"));
        assertEquals("removeTag success {\"status\":true,\"response\":\"解绑设备标签成功\"}",
                call("removeTag", "{target:1, tag:'vip'}"));
        // With no target, the tag is expected to go to alias a1, so the device's list still shows
        // only news.
        assertEquals("addTag success {\"status\":true,\"response\":\"设备标签绑定成功\"}",
                call("addTag", "{alias:'a1', tag:'other'}"));
        assertEquals("listTags success {\"status\":true,\"response\":\"news\"}", call("listTags", "{}"));
    }

    @Test
    public void emptyRequiredFieldsAreRejected() throws Exception {
        // Each row holds the method, its params and the expected message naming the empty field;
        // addTag without a target needs an alias, and an empty account counts as missing.
        String[][] cases = {
                {"addTag", "{tag:'t'}", "别名不能为空"},
                {"addTag", "{target:1, alias:'a'}", "标签不能为空"},
                {"removeTag", "{target:3, tag:'t'}", "别名不能为空"},
                {"removeTag", "{target:2}", "标签不能为空"},
                {"addAlias", "{}", "别名不能为空"},
                {"setNotificationSoundFilePath", "{}", "声音文件不能为空"},
                {"bindAccount", "{account:''}", "账号名称不能为空"},
                {"bindPhoneNumber", "{}", "电话号码不能为空"}};
        for (String[] c : cases) {
            // Here errorCode is the number -1, not a quoted string.
            assertEquals(c[0] + " error {\"status\":false} {\"errorCode\":-1,\"errorMessage\":\"" + c[2] + "\"}",
                    call(c[0], c[1]));
        }
    }

    @Test
    public void aliasesAreAddedListedAndRemoved() throws Exception {
        assertEquals("addAlias success {\"status\":true,\"response\":\"设备别名绑定成功\"}", call("addAlias", "{alias:'a1'}"));
        assertEquals("listAliases success {\"status\":true,\"response\":\"a1\"}", call("listAliases", "{}"));
        assertEquals("removeAlias success {\"status\":true,\"response\":\"删除设备别名成功\"}",
                call("removeAlias", "{alias:'a1'}"));
        // An empty list is answered as an empty string, not as an error.
        assertEquals("listAliases success {\"status\":true,\"response\":\"\"}", call("listAliases", "{}"));
    }

    @Test
    public void soundFilePathsResolveAndAssetsAreCopiedOnce() throws Exception {
        File copy = new File(Environment.getExternalStorageDirectory(), "ding.mp3");
        assertEquals("setNotificationSoundFilePath success {\"status\":true}",
                call("setNotificationSoundFilePath", "{filePath:'widget://Ding.MP3'}"));
        assertEquals("ding", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        Files.write(copy.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        // A second call must not overwrite an existing copy, so the text written over it survives.
        call("setNotificationSoundFilePath", "{filePath:'widget://Ding.MP3'}");
        assertEquals("kept", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        call("setNotificationSoundFilePath", "{filePath:'fs://res/a.mp3'}");
        call("setNotificationSoundFilePath", "{filePath:'file:///sdcard/b.mp3'}");
        call("setNotificationSoundFilePath", "{filePath:'/data/c.mp3'}");
        assertEquals("notification sound " + copy.getPath() + "\n"
                + "notification sound " + copy.getPath() + "\n"
                + "notification sound " + app.getFilesDir().getPath() + "/res/a.mp3\n"
                + "notification sound /sdcard/b.mp3\n"
                + "notification sound /data/c.mp3\n", logged("CloudPushService"));
    }

    @Test
    public void accountIsBoundAndUnbound() throws Exception {
        assertEquals("bindAccount success {\"status\":true,\"response\":\"账号绑定成功\"}", call("bindAccount", "{account:'u1'}"));
        assertEquals("unbindAccount success {\"status\":true,\"response\":\"解绑账号成功\"}", call("unbindAccount", "{}"));
    }

    @Test
    public void phoneNumberIsBoundAndUnbound() throws Exception {
        assertEquals("bindPhoneNumber success {\"status\":true,\"response\":\"绑定电话号码成功\"}",
                call("bindPhoneNumber", "{phoneNumber:'13800000000'}"));
        assertEquals("unbindPhoneNumber success {\"status\":true,\"response\":\"解绑电话号码成功\"}",
                call("unbindPhoneNumber", "{}"));
    }

    @Test
    public void doNotDisturbIsSetAndClosed() throws Exception {
        assertEquals("setDoNotDisturb success {\"status\":true}", call("setDoNotDisturb", "{startHour:22, endHour:7}"));
        assertEquals("closeDoNotDisturbMode success {\"status\":true}", call("closeDoNotDisturbMode", "{}"));
    }

    @Test
    public void clearNotificationsCancelsShownOnes() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification that is already shown is expected to be gone after the call.
        manager.notify(1, new Notification());
        assertEquals("clearNotifications success {\"status\":true}", call("clearNotifications", "{}"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void pushChannelTurnsOffAndOnAndCallsFailWhileOff() throws Exception {
        assertEquals("turnOffPushChannel success {\"status\":true}", call("turnOffPushChannel", "{}"));
        assertEquals("checkPushChannelStatus success {\"status\":true,\"response\":\"off\"}",
                call("checkPushChannelStatus", "{}"));
        // While the channel is off, calls such as addAlias fail with code 3002 as a string.
        assertEquals("addAlias error {\"status\":false} {\"errorCode\":\"3002\",\"errorMessage\":\"push channel is closed\"}",
                call("addAlias", "{alias:'a1'}"));
        assertEquals("turnOnPushChannel success {\"status\":true}", call("turnOnPushChannel", "{}"));
        assertEquals("checkPushChannelStatus success {\"status\":true,\"response\":\"on\"}",
                call("checkPushChannelStatus", "{}"));
    }

    @Test
    public void customNotificationStyleIsSet() throws Exception {
        assertEquals("setAdvCusNotif success {\"status\":true,\"notificationId\":5}",
                call("setAdvCusNotif", "{notificationId:5, remindType:2, appInForeground:true}"));
        // appInForeground maps to buildWhenAppInForeground, and serverOptionFirst is expected to
        // be true without being passed.
        assertTrue(logged("CustomNotificationBuilder").contains(
                "custom notification 5 {remindType:2, serverOptionFirst:true, buildWhenAppInForeground:true}"));
    }

    @Test
    public void customNotificationIdOutOfRangeBecomesOneAndOtherRemindTypesZero() throws Exception {
        // Id 101 is replaced with 1 and remindType 7 with 0, while id 0 is refused with status
        // false rather than an error.
        assertEquals("setAdvCusNotif success {\"status\":true,\"notificationId\":1}",
                call("setAdvCusNotif", "{notificationId:101, remindType:7}"));
        assertTrue(logged("CustomNotificationBuilder").contains("custom notification 1 {remindType:0,"));
        assertEquals("setAdvCusNotif success {\"status\":false}", call("setAdvCusNotif", "{notificationId:0}"));
    }

    @Test
    public void syncBadgeNumAlwaysSucceeds() throws Exception {
        assertEquals("syncBadgeNum success {\"status\":true}", call("syncBadgeNum", "{num:3}"));
    }
}
