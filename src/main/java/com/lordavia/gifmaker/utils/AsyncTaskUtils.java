package com.lordavia.gifmaker.utils;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so a long load does not hold up the other tasks
 * (AsyncTask.execute alone runs them one after another).
 */
public class AsyncTaskUtils {

    @SafeVarargs
    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
