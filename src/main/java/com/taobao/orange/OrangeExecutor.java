/*
 * Runs each task on its own new daemon thread named orange, with no pooling.
 */
package com.taobao.orange;

/**
 * 后台任务
 */
public class OrangeExecutor {
    public static void execute(Runnable task) {
        Thread thread = new Thread(task, "orange");
        thread.setDaemon(true);
        thread.start();
    }
}
