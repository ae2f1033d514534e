// The start. The app engine that loads this module is a host program that is not rebuilt here:
// this class does the engine's part and no more. It reads the script named by -Dscript= and plays
// each line: the app's start, a page's calls, the push service's events, a vendor channel's popup,
// the orange library's events and update check, the device's storage and time passing.
package com.xiaomi.huawei.push;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.taobao.orange.f;
import com.taobao.orange.model.EventDO;
import com.taobao.orange.sync.AppSnapshotHandler;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.xiaomi.channel.commonutils.file.a;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    // The engine's own launcher activity, which "open the app" starts.
    static final String LAUNCHER = "com.uzmap.pkg.EntranceActivity";

    // A page's call of one module method: each reply, also a later one, goes to the sink as a line.
    static class PageCall extends UZModuleContext {
        private final String method;
        private final Consumer<String> sink;

        PageCall(String method, JSONObject params, Consumer<String> sink) {
            super(params);
            this.method = method;
            this.sink = sink;
        }

        @Override
        public void success(JSONObject ret, boolean delete) {
            sink.accept(method + " success " + ret);
        }

        @Override
        public void error(JSONObject ret, JSONObject err, boolean delete) {
            sink.accept(method + " error " + ret + " " + err);
        }
    }

    // The app starts: the engine runs the delegate with the aliPush features, makes the module
    // for the page and hands the orange library its globals.
    static XhPushModule start(Application app, JSONObject features) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Every feature is passed on as a string, keyed as in the script.
        for (Iterator<String> keys = features.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, features.getString(key));
        }
        // Registers the launcher with MAIN and LAUNCHER so the package's launch intent resolves to
        // it; opening a notification is expected to start it.
        ComponentName launcher = new ComponentName(app, LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Globals go in before the delegate runs; a missing orangeIndex leaves f.d null.
        f.b = app;
        f.c = params.get("AppKey_Android");
        f.d = params.get("orangeIndex");
        new XhPushDelegate().onApplicationCreate(app, new AppInfo(Collections.singletonMap("aliPush", params)));
        return new XhPushModule(new UZWebView(app));
    }

    static void call(XhPushModule module, String method, JSONObject params, Consumer<String> sink) throws Exception {
        // Methods are found by the jsmethod_ prefix. An unknown name throws NoSuchMethodException,
        // and a failure inside the method arrives wrapped in InvocationTargetException.
        XhPushModule.class.getMethod("jsmethod_" + method, UZModuleContext.class)
                .invoke(module, new PageCall(method, params, sink));
    }

    // The push service delivers an event as its broadcast.
    static void push(Application app, String type, JSONObject fields) throws Exception {
        Intent intent = new Intent(MessageReceiver.ACTION_PUSH_EVENT).putExtra("type", type);
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = fields.get(key);
            // Integers stay ints, as openType needs; everything else, nested JSON included,
            // becomes a string.
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        app.sendBroadcast(intent);
        // Runs the receiver before returning, so its replies appear in order.
        shadowOf(getMainLooper()).idle();
    }

    // A vendor channel opens the popup activity for a tapped notification.
    static XiaoMiPushActivity popup(Application app, JSONObject fields) throws Exception {
        Intent intent = new Intent(app, XiaoMiPushActivity.class);
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // All extras are strings; fields beyond title and summary are expected to end up in
            // extraMap.
            intent.putExtra(key, fields.getString(key));
        }
        // Only onCreate runs; the activity is expected to finish itself.
        return Robolectric.buildActivity(XiaoMiPushActivity.class, intent).create().get();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        XhPushModule module = null;
        // One command a line: the first word names it, and the rest is its argument.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            // Blank lines and # comments are skipped before echoing.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split(" ", 2);
            String arg = parts.length > 1 ? parts[1].trim() : "";
            switch (parts[0]) {
                case "start":
                    module = start(app, new JSONObject(arg));
                    break;
                case "push":
                    // push takes the event type, a space, then the fields as JSON.
                    String[] event = arg.split(" ", 2);
                    push(app, event[0], new JSONObject(event[1]));
                    break;
                case "popup":
                    popup(app, new JSONObject(arg));
                    break;
                case "orange":
                    JSON.parseObject(arg, EventDO.class).parseContent();
                    break;
                case "check":
                    AppSnapshotHandler.a(arg);
                    break;
                case "storage":
                    JSONObject storage = new JSONObject(arg);
                    ShadowEnvironment.setExternalStorageState(storage.getString("state"));
                    int blocks = storage.getInt("availableBlocks");
                    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
                    System.out.println("storage removed=" + a.a() + " unmounted=" + a.b() + " low=" + a.c()
                            + " available=" + a.d() + " free=" + a.e());
                    break;
                case "wait":
                    // Advances the looper clock and also sleeps for real, so background threads
                    // such as the update check get the time.
                    long ms = Long.parseLong(arg);
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
                    Thread.sleep(ms);
                    break;
                default:
                    // Any other word is a page call of that module method and needs an earlier
                    // start line; an empty argument becomes {}.
                    call(module, parts[0], new JSONObject(arg.isEmpty() ? "{}" : arg), System.out::println);
            }
            // Drains every activity the line started and prints it, so each launch shows once.
            shadowOf(getMainLooper()).idle();
            Intent launched;
            while ((launched = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("started " + launched.getComponent().getClassName());
            }
        }
    }
}
