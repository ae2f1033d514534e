/*
 * Robolectric tests for case selection, snapshot validity, event handling and the background
 * update check. Snapshots and update answers are written as files in a temporary folder and
 * addressed by file: URIs, so ConfigCenter.read loads them without a network. Results are read
 * back from ShadowLog: inForce asks ConfigCenter to report a config, and a reply starting with
 * success means a case is in force. setUp restores the app globals and the update handler's static
 * state before each test.
 */
package com.taobao.orange.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.alibaba.fastjson.JSON;
import com.taobao.orange.ConfigCenter;
import com.taobao.orange.f;
import com.taobao.orange.model.ConfigCaseDO;
import com.taobao.orange.model.ConfigSnapshotDO;
import com.taobao.orange.model.EventDO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class OrangeConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        f.b = RuntimeEnvironment.getApplication();
        f.c = "app1";
        // lastCheckTime is private, so reflection resets it to 0; otherwise a check made by an
        // earlier test could get the next one refused as too frequent.
        Field last = AppSnapshotHandler.class.getDeclaredField("lastCheckTime");
        last.setAccessible(true);
        last.set(null, 0L);
        // A leftover entry here would make a later pre-update back off as ongoing, as the last
        // test shows.
        AppSnapshotHandler.ongoingUpdates.clear();
    }

    /**
     * Joins every message logged under the tag since the last ShadowLog.reset, one per line.
     */
    private static String logged(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    // The case in force for a config, as ConfigCenter reports it.
    private static String inForce(String configName) {
        // The log is reset first, so only the report made by this call is returned.
        ShadowLog.reset();
        ConfigCenter.getInstance().uploadConfig(configName);
        return logged("OrangeMonitor");
    }

    /**
     * Lenient fastjson text with single quotes and unquoted keys: one config that holds one case
     * named like the config.
     */
    private static String snapshot(String appKey, String configName, String caseId) {
        return "{appKey:'" + appKey + "', configs:[{name:'" + configName + "', type:'STANDARD', level:'DEFAULT',"
                + " cases:[{id:'" + caseId + "', name:'" + configName + "', content:'c'}]}]}";
    }

    // Serves a snapshot as a file and returns the UpdateInfo that points at it.
    private String updateInfo(String id, String snapshot, String digest) throws Exception {
        File file = new File(folder.getRoot(), "snapshot-" + id);
        byte[] bytes = snapshot.getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        // A null digest means the real MD5, computed the same way as in ConfigCenter.update; a
        // made-up value such as 0123 forces a mismatch.
        if (digest == null) {
            digest = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        }
        // This is the URI of a file that does not exist, so toURI adds no trailing slash, and
        // prefix plus id lands on snapshot-<id>, the file just written.
        String prefix = new File(folder.getRoot(), "snapshot-").toURI().toString();
        return "{\"id\":\"" + id + "\",\"prefix\":\"" + prefix + "\",\"digest\":\"" + digest + "\"}";
    }

    // Serves the update check's answer as a file at the update-check address.
    private void serveIndex(String updateInfo) throws Exception {
        // newFile fails if index.json already exists, so each test can serve only one answer.
        File index = folder.newFile("index.json");
        Files.write(index.toPath(), updateInfo.getBytes(StandardCharsets.UTF_8));
        f.d = index.toURI().toString();
    }

    private static void event(String type, String content) {
        EventDO event = new EventDO();
        event.type = type;
        event.content = content;
        // Tests assert right after this returns, so they expect parseContent to finish its effects
        // on the calling thread.
        event.parseContent();
    }

    /**
     * Polls every 50 ms for up to 100 tries, about five seconds, and returns quietly on timeout so
     * the assertion after it reports the failure.
     */
    private static void waitForLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !logged(tag).contains(text); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void firstValidCaseWhoseConditionHoldsIsPicked() {
        // Case 1 fails its brand rule, case 2 has a ref without a digest, and case 4 comes last,
        // so 3 is expected; this relies on the runtime reporting SDK level 35.
        ConfigSnapshotDO config = JSON.parseObject("{name:'n', type:'STANDARD', level:'HIGH', cases:["
                + "{id:'1', name:'n', content:'c', exp:'m_brand=no-such-brand'},"
                + "{id:'2', name:'n', ref:'r', exp:'os_ver=35'},"
                + "{id:'3', name:'n', ref:'r', digest:'d', exp:'os_ver=35&did_hash=0-99'},"
                + "{id:'4', name:'n', content:'c'}]}", ConfigSnapshotDO.class);
        assertTrue(config.checkValid());
        assertEquals("3", config.checkMatchCase().id);
    }

    @Test
    public void validityRulesOfCasesAndSnapshots() {
        // Expected: content alone is valid, a ref needs a digest, and an id is required.
        String[] cases = {"{id:'1', name:'n', content:'c'}", "{id:'1', name:'n', ref:'r', digest:'d'}",
                "{id:'1', name:'n', ref:'r'}", "{name:'n', content:'c'}"};
        boolean[] valid = {true, true, false, false};
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i], valid[i], JSON.parseObject(cases[i], ConfigCaseDO.class).checkValid());
        }
        String caseList = "cases:[{id:'1', name:'n', content:'c'}]";
        // A snapshot is expected to be invalid with an unknown type, with CUSTOM at level LOW, and
        // with an empty case list.
        assertFalse(JSON.parseObject("{name:'n', type:'OTHER', level:'HIGH', " + caseList + "}",
                ConfigSnapshotDO.class).checkValid());
        assertFalse(JSON.parseObject("{name:'n', type:'CUSTOM', level:'LOW', " + caseList + "}",
                ConfigSnapshotDO.class).checkValid());
        assertFalse(JSON.parseObject("{name:'n', type:'CUSTOM', level:'HIGH', cases:[]}",
                ConfigSnapshotDO.class).checkValid());
    }

    @Test
    public void didHashOnlyConditionsAreReportedAndMalformedOnesNeverMatch() {
        // A did_hash-only exp is expected to report under point did_hash whether it hits or
        // misses; 100-120 lies outside the 0..99 buckets, so it always misses.
        String head = "{name:'n', type:'STANDARD', level:'DEFAULT', cases:[{id:'1', name:'n', content:'c', exp:";
        ConfigSnapshotDO hit = JSON.parseObject(head + "'did_hash=0-99'}]}", ConfigSnapshotDO.class);
        assertEquals("1", hit.checkMatchCase().id);
        assertEquals("success module=OrangeConfig point=did_hash arg=n:1:did_hash=0-99\n", logged("OrangeMonitor"));

        ShadowLog.reset();
        ConfigSnapshotDO miss = JSON.parseObject(head + "'did_hash=100-120'}]}", ConfigSnapshotDO.class);
        assertNull(miss.checkMatchCase());
        assertTrue(logged("OrangeMonitor").startsWith("fail module=OrangeConfig point=did_hash arg=n:1:did_hash=100-120"));

        ShadowLog.reset();
        // Combined with another rule, the did_hash check is expected to report nothing.
        ConfigSnapshotDO both = JSON.parseObject(head + "'did_hash=100-120&os_ver=35'}]}", ConfigSnapshotDO.class);
        assertNull(both.checkMatchCase());
        assertEquals("", logged("OrangeMonitor"));

        // Each exp fails parsing (no =, unknown key, single bound), and the case is expected not
        // to match rather than throw.
        for (String exp : new String[]{"os_ver", "color=red", "did_hash=5"}) {
            ConfigSnapshotDO bad = JSON.parseObject(head + "'" + exp + "'}]}", ConfigSnapshotDO.class);
            assertNull(exp, bad.checkMatchCase());
        }
    }

    @Test
    public void eventsApplyPreUpdateAndReportConfigs() throws Exception {
        // A device-test event carries a whole snapshot; an accelerate event carries an UpdateInfo
        // whose file must be applied before the event call returns.
        event("TEST_CONFIG_BY_DEVICE", snapshot("app1", "byDevice", "d1"));
        assertTrue(inForce("byDevice").startsWith("success module=OrangeConfig point=upload_config arg=byDevice:d1:"));

        event("ACCELERATE_APP_UPDATE", updateInfo("5", snapshot("app1", "accelerated", "a1"), null));
        assertTrue(inForce("accelerated").contains("arg=accelerated:a1:"));

        ShadowLog.reset();
        event("UPLOAD_CONFIG", "{appKey:'app1', configName:'accelerated'}");
        assertTrue(logged("OrangeMonitor").contains("arg=accelerated:a1:"));

        event("SOMETHING_ELSE", "x");
        assertTrue(logged("EventDO").contains("parseContent unknow type=SOMETHING_ELSE"));
    }

    @Test
    public void eventsOfAnotherAppKeyAreIgnored() {
        // setUp made app1 the current key, so a snapshot for app2 is refused.
        event("TEST_CONFIG_BY_DEVICE", snapshot("app2", "foreign", "f1"));
        assertTrue(inForce("foreign").startsWith("fail"));

        event("TEST_CONFIG_BY_DEVICE", snapshot("app1", "foreign", "f1"));
        ShadowLog.reset();
        // A report request for another app key never reaches OrangeMonitor.
        event("UPLOAD_CONFIG", "{appKey:'app2', configName:'foreign'}");
        assertEquals("", logged("OrangeMonitor"));
        assertTrue(logged("EventDO").contains("parseContent fail as appkey not matched"));
    }

    @Test
    public void updateCheckPreUpdatesInTheBackgroundAtMostOnceInFiveSeconds() throws Exception {
        // The index answers id 2 and the check is made for id 1, so a new snapshot exists. The
        // second call, made at once, is expected to be refused, and the first call's result is
        // awaited through ConfigCenter's log.
        serveIndex(updateInfo("2", snapshot("app1", "checked", "c2"), null));
        AppSnapshotHandler.a("1");
        AppSnapshotHandler.a("1");
        assertTrue(logged("AppSnapshotHandler").contains("checkUpdate too frequently"));
        waitForLog("ConfigCenter", "checked");
        assertTrue(inForce("checked").contains("arg=checked:c2:"));
    }

    @Test
    public void updateCheckSkipsTheSameSnapshotAndTheTaobaoPackage() throws Exception {
        // The index answers the same id the check is made for, so nothing is applied.
        serveIndex(updateInfo("2", snapshot("app1", "same", "s2"), null));
        AppSnapshotHandler.a("2");
        waitForLog("AppSnapshotHandler", "checkUpdate no new snapshot");
        assertTrue(logged("AppSnapshotHandler").contains("checkUpdate no new snapshot snapshotId=2"));
        assertTrue(inForce("same").startsWith("fail"));

        // A context that reports the package name PackageUtil checks makes the next check skip
        // outright.
        f.b = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.taobao.taobao";
            }
        };
        AppSnapshotHandler.a("1");
        assertTrue(logged("AppSnapshotHandler").contains("checkUpdate skip as in com.taobao.taobao package"));
    }

    @Test
    public void preUpdateAppliesTheDownloadedSnapshot() throws Exception {
        // Called directly with true, the update is expected to finish before returning and to
        // leave ongoingUpdates empty.
        AppSnapshotHandler.a(updateInfo("3", snapshot("app1", "pre", "p3"), null), true);
        assertTrue(inForce("pre").contains("arg=pre:p3:"));
        assertTrue(AppSnapshotHandler.ongoingUpdates.isEmpty());
    }

    @Test
    public void preUpdateRejectsABadDigestAndAnUpdateAlreadyRunning() throws Exception {
        // 0123 is not the file's MD5, so ConfigCenter rejects the snapshot and nothing is put in
        // force.
        AppSnapshotHandler.a(updateInfo("4", snapshot("app1", "tampered", "t4"), "0123"), true);
        assertTrue(logged("ConfigCenter").contains("update fail as digest not matched"));
        assertTrue(inForce("tampered").startsWith("fail"));

        String src = updateInfo("6", snapshot("app1", "running", "r6"), null);
        // An UpdateInfo parsed from the same text is placed in ongoingUpdates first, and the new
        // request is expected to back off.
        AppSnapshotHandler.ongoingUpdates.add(JSON.parseObject(src, AppSnapshotHandler.UpdateInfo.class));
        AppSnapshotHandler.a(src, true);
        assertTrue(logged("AppSnapshotHandler").contains("preUpdate is ongoing"));
        assertTrue(inForce("running").startsWith("fail"));
    }
}
