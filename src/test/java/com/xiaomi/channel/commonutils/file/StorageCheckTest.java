/*
 * Sets the external storage state and block counts through Robolectric shadows and compares the
 * five labelled results of a's methods with expected text.
 */
package com.xiaomi.channel.commonutils.file;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageCheckTest {

    /**
     * All three stat counts get the same number of blocks.
     */
    private static String check(String state, int availableBlocks) {
        ShadowEnvironment.setExternalStorageState(state);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), availableBlocks, availableBlocks,
                availableBlocks);
        return "removed=" + a.a() + " unmounted=" + a.b() + " low=" + a.c() + " available=" + a.d() + " free=" + a.e();
    }

    @Test
    public void mountedStorageWithRoomIsUsable() {
        assertEquals("removed=false unmounted=false low=false available=true free=" + 4096 * 996,
                check(Environment.MEDIA_MOUNTED, 1000));
    }

    @Test
    public void removedUnmountedAndLowStorageIsNotUsable() {
        assertEquals("removed=true unmounted=true low=true available=false free=0", check(Environment.MEDIA_REMOVED, 1000));
        assertEquals("removed=false unmounted=true low=true available=false free=0",
                check(Environment.MEDIA_MOUNTED_READ_ONLY, 1000));
        // In every mounted case, expected free is 4096 times four fewer than the blocks: 1000
        // gives 996, 29 gives 25, 30 gives 26. The value labelled low turns off between 29 and 30.
        assertEquals("removed=false unmounted=false low=true available=false free=" + 4096 * 25,
                check(Environment.MEDIA_MOUNTED, 29));
        assertEquals("removed=false unmounted=false low=false available=true free=" + (4096 * 25 + 4096),
                check(Environment.MEDIA_MOUNTED, 30));
    }
}
