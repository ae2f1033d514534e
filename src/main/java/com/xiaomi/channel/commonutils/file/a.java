/*
 * Reports external storage state through Environment and estimates its free space with StatFs; d
 * combines the other checks into a single usability test.
 */
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.xiaomi.channel.commonutils.logger.b;

import java.io.File;

public class a {

    /**
     * 检测sdcard是否被移除
     */


    public static boolean a() {
        // Starts true, so a failure to read the state counts as removed.
        boolean removed = true;
        try {
            removed = Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED);
            return removed;
        } catch (Exception e) {
            b.a(e);
            return removed;
        }
    }

    /**
     * 检测sdcard是否未挂载
     */


    public static boolean b() {
        // Likewise, storage is treated as unmounted if its state cannot be read.
        boolean unmounted = true;
        try {
            unmounted = !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            return unmounted;
        } catch (Exception e) {
            b.a(e);
            return unmounted;
        }
    }


    /**
     * 判断存储空间是否不足
     */
    public static boolean c() {
        // The threshold is in bytes, as e returns bytes, so 102400 bytes (100 KB) or less counts
        // as low.
        return e() <= 102400;
    }

    /**
     * 判断当前存储空间是否可用
     */


    public static boolean d() {
        return !b() && !c() && !a();
    }



    /**
     * 获取外置存储空间的可用大小
     */
    public static long e() {

        long size = 0;

        if (!b()) {
            File fileDir = Environment.getExternalStorageDirectory();
            if (fileDir != null && !TextUtils.isEmpty(fileDir.getPath())) {
                StatFs fs = new StatFs(fileDir.getPath());
                // Four blocks are held back; with fewer than four available the product turns
                // negative, which c still counts as low space.
                size = fs.getBlockSize() * (fs.getAvailableBlocks() - 4L);
            }
        }
        return size;
    }
}
