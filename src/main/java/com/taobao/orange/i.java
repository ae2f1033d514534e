package com.taobao.orange;

/**
 * 后台任务
 */
public class i {
    public static void a(Runnable task) {
        Thread thread = new Thread(task, "orange");
        thread.setDaemon(true);
        thread.start();
    }
}
