/*
 * Bound service that downloads a picture and files it in the shared media store. A client binds
 * and gets the binder as a DownloadController, sets a listener and calls download. The download
 * runs as a GifDownloadTask on a lazily created single-thread executor. The task's callback hands
 * the temp file to saveFile, which stores it under one of two album names chosen by isGif, scans
 * it and reports the Uri. Unbinding cancels the latest task and removes a half-saved entry.
 * Destroying the service shuts the executor down.
 */
package com.lordavia.gifmaker.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.lordavia.gifmaker.h.DownloadCallback;
import com.lordavia.gifmaker.h.GifDownloadTask;
import com.lordavia.gifmaker.utils.FileUtils;
import com.lordavia.gifmaker.utils.MediaStoreUtils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownLoadPictureService extends Service {

    /**
     * One binder per service instance, so every client that binds shares the same listener,
     * executor and task.
     */
    DownloadBinder binder = new DownloadBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the running download when the last client unbinds, so no listener fires after the
        // client has left.
        binder.cancel();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Ends the executor's worker thread with the service.
        if (binder.executor != null) binder.executor.shutdown();
        super.onDestroy();
    }

    /**
     * Results of one download; a failed download or a failed save arrives as onCancel.
     */
    public interface DownloadListener{
        void onComplete(Uri uri);
        void onCancel();
    }

    // 使用binder对下载任务进行管理和控制
    private class DownloadBinder extends Binder implements DownloadController {
        /**
         * Only the most recently submitted task; submitting again overwrites it, so cancel reaches
         * only the latest one.
         */
        Future task;


        @Override
        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        private DownloadListener listener;
        /**
         * Created on the first submit and kept until onDestroy.
         */
        private ExecutorService executor = null;
        // Written on the executor thread and read in cancel on the main thread.
        private volatile Uri resultUri = null;
        /**
         * True only while MediaStoreUtils.saveFile runs; cancel relies on it to tell a
         * half-written entry from a finished one.
         */
        private volatile boolean downloading = false;

        /**
         * A missing temp file returns without notifying the listener. Otherwise the temp file is
         * always deleted, and the listener gets onComplete, or onCancel when saving threw.
         */
        private void saveFile(File tempFile,boolean isGif){
            if (tempFile == null || !tempFile.exists()) {
                return;
            }
            try {
                // Cleared first so a cancel during this save never deletes an earlier download.
                resultUri = null;
                downloading = true;
                if(isGif){
                    resultUri = MediaStoreUtils.saveFile(tempFile, "GifMaker");
                }else {
                    resultUri = MediaStoreUtils.saveFile(tempFile, "GifMaker_Export");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onCancel();
                return;
            }finally {
                downloading = false;
                tempFile.delete();
            }
            // Runs only after a save that did not throw, with the Uri that save produced.
            FileUtils.notifyMediaScanner(getApplicationContext(), resultUri);
            if(listener!=null){
                listener.onComplete(resultUri);
            }
        }

        private void submit(Callable callable){
            if(executor == null){
                // A single thread runs tasks one at a time in submit order, so a second download
                // waits for the first to finish.
                executor = Executors.newSingleThreadExecutor();
            }
            task = executor.submit(callable);
        }

        @Override
        public void download(boolean checkType,String gifURL) {
            // A download error skips saveFile and reaches the listener as onCancel.
            submit(new GifDownloadTask(checkType,gifURL,getApplicationContext(),new DownloadCallback(){
                @Override
                public void onError() {
                    if(listener!=null){
                        listener.onCancel();
                    }
                }

                @Override
                public void onComplete(File tempFile,boolean isGif) {
                    saveFile(tempFile,isGif);
                }
            }));
        }

        /**
         * 当前下载任务取消和删除已下载的文件
         */
        public void cancel(){
            if(task != null){
                // true interrupts the worker thread if the task has already started.
                task.cancel(true);
            }
            // Deletes only while a save is still in progress and has already set a Uri; a finished
            // save is left in place.
            if(downloading && resultUri != null){
                MediaStoreUtils.deleteUri(resultUri);
            }
        }
    }

}
