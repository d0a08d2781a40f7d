/*
 * Runs work through a TaskCallback on AsyncTask's threads. compute runs on the background thread,
 * and its value is cast to Result and handed to onResult on the main thread after completion.
 */
package com.lordavia.gifmaker.h;

import android.os.AsyncTask;

public  class CallbackTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private TaskCallback callback;

    public CallbackTask(TaskCallback callback) {
        this.callback = callback;
    }

    @Override protected Result doInBackground(Params[] params) {
        // A null callback yields a null result and no onResult call.
        if (callback == null)
            return null;
       return (Result) callback.compute();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onResult(result);
    }

    public interface TaskCallback<Progress,Result>{
        Result compute();
        void  onResult(Result result);
    }
}
