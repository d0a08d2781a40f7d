/*
 * Started service that records the screen into a video file at the root of external storage.
 * onStartCommand reads the projection grant and the screen size from extras and gets a
 * MediaProjection. It then prepares a MediaRecorder and, only when that succeeds, mirrors the
 * screen into the recorder's input surface through a virtual display and starts recording.
 * Recording goes on until the service is stopped. onDestroy then releases the display, stops and
 * releases the recorder, and stops the projection, in that order.
 */
package com.lordavia.gifmaker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenRecordService extends Service {

    private int resultCode;
    private Intent resultData = null;
    private int screenWidth;
    private int screenHeight;
    private int screenDensity;

    private MediaProjection mediaProjection = null;
    private MediaRecorder mediaRecorder = null;
    private VirtualDisplay virtualDisplay = null;

    private MediaRecorder createRecorder(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
        // The timestamp has one-second resolution, so two recordings started within the same
        // second get the same name.
        String fileName = Environment.getExternalStorageDirectory()+"/video"+simpleDateFormat.format(new Date())+".mp4";
        MediaRecorder recorder = new MediaRecorder();
        // MediaRecorder requires this order: source before output format, encoder and size after
        // the format, and prepare last.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // Five bits per pixel each second; for a 1080 x 1920 screen that is 5 x 1080 x 1920 =
        // 10,368,000 bits per second.
        int bitrate = 5 * screenWidth * screenHeight;
        recorder.setVideoEncodingBitRate(bitrate);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(screenWidth, screenHeight);
        recorder.setVideoFrameRate(60);
        try {
            recorder.setOutputFile(fileName);
            recorder.prepare();
        } catch (Exception e) {
            // A recorder that failed to prepare is released, and null tells the caller not to record.
            e.printStackTrace();
            recorder.release();
            return null;
        }
        return recorder;
    }

    private VirtualDisplay createVirtualDisplay(){
        // Needs a prepared recorder, because its input surface only exists after prepare;
        // AUTO_MIRROR copies the default display's content into it.
        return this.mediaProjection.createVirtualDisplay("mediaProjection", this.screenWidth, this.screenHeight, this.screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, this.mediaRecorder.getSurface(), null, null);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public MediaProjection getMediaProjection(){
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Turns the result code and data from the user's capture consent into a projection.
        return projectionManager.getMediaProjection(this.resultCode, this.resultData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The display goes first so that no more frames reach the recorder's surface while the
        // recorder stops.
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }
        if (this.mediaRecorder != null) {
            // stop finishes the output file; release then frees the recorder.
            this.mediaRecorder.stop();
            this.mediaRecorder.release();
            this.mediaRecorder = null;
        }
        if (this.mediaProjection != null) {
            this.mediaProjection.stop();
            this.mediaProjection = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Keys and values come from FloatBallService.screenCatcher; a missing size arrives as
            // 0.
            this.resultCode = intent.getIntExtra("resultCode", -1);
            this.resultData = intent.getParcelableExtra("resultData");
            this.screenWidth = intent.getIntExtra("mScreenWidth",0);
            this.screenHeight = intent.getIntExtra("mScreenHeight",0);
            this.screenDensity = intent.getIntExtra("mScreenDensity",0);
            this.mediaProjection = getMediaProjection();
            this.mediaRecorder = createRecorder();
            // When prepare failed, no display is created and nothing is recorded, but the
            // projection is held until onDestroy.
            if (this.mediaRecorder != null) {
                this.virtualDisplay = createVirtualDisplay();
                mediaRecorder.start();
            }
        }
        // The service is not recreated after being killed, so the grant extras are never read from
        // a null intent.
        return START_NOT_STICKY;
    }
}
