/*
 * Sticky started service that shows a floating ball with an expandable panel and turns the panel's
 * buttons into screen-recording control. The start button posts a screen-capture consent intent on
 * the EventBus, wrapped in IntentWrapper. LaunchParams that come back over the bus start
 * ScreenRecordService, carrying the grant and the screen size. The stop button stops that service.
 * Registration and the ball are created once, on the first start command, and onDestroy
 * unregisters from the bus and dismisses the ball.
 */
package com.lordavia.gifmaker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;

import com.lordavia.gifmaker.provider.IntentWrapper;
import com.lordavia.gifmaker.provider.LaunchParams;
import com.lordavia.gifmaker.widget.FloatBall;
import com.lordavia.gifmaker.widget.FloatBallPanel;
import com.lordavia.gifmaker.xiaomi.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatBallService extends Service{

    private FloatBall floatBall;

    public FloatBallService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        floatBall.dismiss();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the system killed the sticky service brings a null intent.
        int requestCode = intent == null ? -1 : intent.getIntExtra("code",-1);
        Intent requestIntent = intent == null ? null : intent.getParcelableExtra("data");
        // A start while the ball already shows keeps that ball and its registration.
        if (floatBall == null) {
            EventBus.getDefault().register(this);
            //准备界面
            setupFloatBall();
        }
        // Asks the system to recreate the service after it is killed; that restart arrives with a
        // null intent, which the checks above handle.
        return START_STICKY;
    }

    /**
     * 创建悬浮球
     */
    private void setupFloatBall() {

        FloatBallPanel floatExpandPanel = new FloatBallPanel(getApplication());

        // The ball's drawable, with both size factors at 1.0.
        FloatBall.BallIcon viewIcon = new FloatBall.BallIcon(R.drawable.ic_floatball, 1.0F, 1.0F);

        FloatBall.Builder floatBallParamBuilder = new FloatBall.Builder(this);
        floatBallParamBuilder.setPanel(floatExpandPanel);
        floatBallParamBuilder.setIcon(viewIcon);

        floatBall = floatBallParamBuilder.build();

        // Docks the ball at the left edge, centred vertically.
        floatBall.setLayoutGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        floatBall.show();

        // Long presses are accepted and ignored.
        floatBall.setOnClickLongListener(new FloatBall.OnClickLongListener() {
            @Override
            public void onClickLong() {

            }
        });

        // MediaProjection exists only from API 21, so on older devices this button does nothing.
        floatExpandPanel.startButtonTwo.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaProjectionManager mpm = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                Intent captureIntent = mpm.createScreenCaptureIntent();
                EventBus.getDefault().post(new IntentWrapper(captureIntent));
            }
        });

        // Stopping the recorder service runs its onDestroy, which stops the recorder and so
        // finishes the video file.
        floatExpandPanel.stopButtonTwo.setOnClickListener(v -> {
            Intent recordIntent = new Intent(this,ScreenRecordService.class);
            this.stopService(recordIntent);


        });



    }

    /**
     * Runs on the main thread whatever thread posted the event, so startService is called from the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void screenCatcher(LaunchParams params) {
        Intent intent = new Intent(this,ScreenRecordService.class);

        intent.putExtra("resultCode", params.resultCode);
        intent.putExtra("resultData", params.resultData);
        // The keys must match those read in ScreenRecordService.
        intent.putExtra("mScreenWidth", params.screenWidth);
        intent.putExtra("mScreenHeight", params.screenHeight);
        intent.putExtra("mScreenDensity", params.screenDensity);
        startService(intent);
    }
}
