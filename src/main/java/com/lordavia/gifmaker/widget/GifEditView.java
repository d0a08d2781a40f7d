/*
 * Plays frames from a FrameSourceAdapter on a background thread and shows each one in the image
 * view on the main thread, optionally with a fixed overlay bitmap drawn on top. playFrom starts a
 * thread executing run. Each pass of its loop fetches a frame, posts updateFrameTask to the main
 * Handler, advances frameIndex, and sleeps for the header's frame delay minus the time spent.
 * hasMoreFrames counts finished passes against GifHeader.loopCount, and stop or detaching from the
 * window clears the flags and interrupts the sleep. A GifHeader must be set before playing;
 * without one hasMoreFrames returns false and frameIndex never advances.
 */
package com.lordavia.gifmaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Map;

public class GifEditView extends AppCompatImageView implements Runnable {

    /**
     * 帧读取监听
     */
    public interface FrameReadListener {
        /**
         * 当某一帧位图读去完成后调用该方法
         *
         * @param frameIndex 读去的帧索引
         */
        void onFrameRead(int frameIndex);
    }

    /**
     * 开始播放监听
     */
    public interface AnimationStartListener {
        /**
         * 动画开始播放时调用该方法
         */
        void onStart();
    }

    /**
     * 停止播放监听
     */
    public interface AnimationStopListener {
        /**
         * 动画停止播放时调用该方法
         *
         * @param lastFrameIndex 停止时的帧索引
         */
        void onStop(int lastFrameIndex);
    }

    /**
     * GIF帧读取接口
     */
    public interface FrameSourceAdapter {
        /**
         * 由用户实现具体帧位图信息读取
         *
         * @param frameIndex 读取指定帧的位图信息
         * @return 位图
         */
        Bitmap getFrame(int frameIndex);
    }


    /**
     * 帧位图
     **/
    private Bitmap currentBitmap;
    /**
     * 帧位图
     **/
    private Bitmap overlayBitmap = null;
    /**
     * 当前播放线程
     **/
    private Thread playThread;
    /**
     * 是否正在播放
     **/
    private boolean playing;
    /**
     * 停止播放
     **/
    private boolean stopPending;
    /**
     * 帧请求处理
     **/
    private boolean frameRequested;
    /**
     * 图片显示位图
     **/
    private Bitmap displayBitmap;
    /**
     * 主线程的消息队列
     **/
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * 定制为延时播放
     **/
    private long customDelay = -1;
    /**
     * 停止播放回调
     **/
    private AnimationStopListener stopListener = null;
    /**
     * 开始播放回调
     **/
    private AnimationStartListener startListener = null;
    /**
     * 更新每一帧回调
     **/
    private FrameReadListener frameReadListener;
    /**
     * 帧处理适配器
     **/
    private FrameSourceAdapter frameSource;
    /**
     * 是否按帧延时休眠
     **/
    private boolean useFrameDuration = true;
    /**
     * 定制延时
     **/
    private int delay = 0;
    /**
     * 已循环次数
     **/
    private int loopIndex = 0;
    /**
     * 当前帧索引
     **/
    private int frameIndex = 0;
    /**
     * 已读取帧的索引
     **/
    private int readIndex = 0;
    /**
     * 延时帧
     **/
    private Map<Integer, Integer> delayedFrames;

    /**
     * GIF头信息
     **/
    private GifHeader gifHeader = null;

    /**
     * View中构造方法
     *
     * @param context 上下文
     */
    public GifEditView(Context context) {
        super(context);
    }

    /**
     * View中构造方法
     *
     * @param context 上下文
     * @param attrs   属性列表
     */
    public GifEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 将所选位图画到背景上面，形成获取背景并叠加
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        // With no overlay the frame itself is returned and nothing is allocated; otherwise every
        // call creates a new ARGB_8888 bitmap the size of the frame.
        if (bmp2 == null) {
            return bmp1;
        }
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        // The overlay is stretched to the frame's size without filtering, so it covers the whole
        // frame whatever its own dimensions.
        canvas.drawBitmap(Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), false), 0, 0, null);
        return bmOverlay;
    }

    /**
     * Decides, before a frame is read, whether playback goes on past it, and counts passes as a
     * side effect. A single-frame GIF stops at once, and loopCount 0 loops forever. With 3 frames
     * and loopCount 2, the last frame raises loopIndex to 1, 2 and then 3, so three passes play
     * before this returns false.
     */
    private boolean hasMoreFrames() {
        if (gifHeader == null) {
            return false;
        } else if (gifHeader.frameCount <= 0) {
            return false;
        }

        if (frameIndex == (gifHeader.frameCount - 1)) {
            loopIndex++;
            if (getGifEditHeader().frameCount == 1) {
                return false;
            }
        }
        return gifHeader.loopCount == 0 || loopIndex <= gifHeader.loopCount;
    }

    private boolean needsThread() {
        // A new thread is needed only when something must be drawn and no playback thread is
        // registered.
        return (playing || frameRequested) && playThread == null;
    }

    private void startThread() {
        if (needsThread()) {
            playThread = new Thread(this);
            playThread.start();
        }
    }

    /**
     * 停止动画
     */
    public void stop() {
        playing = false;
        frameRequested = false;
        // stopPending asks the exiting thread to post resetTask as well, unless the resetTask
        // posted below has already run and cleared it.
        stopPending = true;
        interruptThread();
        uiHandler.post(resetTask);
    }

    /**
     * 从指定帧开始播放
     *
     * @param f 指定帧
     */
    public void playFrom(int f) {
        // The start index applies even while already playing, so the running thread jumps to frame
        // f; a new thread starts only when playback was stopped.
        frameIndex = f;
        if (!playing) {
            playing = true;
            frameRequested = true;
            startThread();
        }
    }

    /**
     * 重新开始播放
     *
     * @param f 指定帧
     */
    public void replayFrom(int f) {
        loopIndex = 0;
        playFrom(f);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 停止当前播放线程
     */
    public void interruptThread() {
        // Clearing playing makes the old thread leave its loop after its current iteration.
        playing = false;
        if (playThread != null) {
            // Interrupting wakes the thread from its frame sleep. Clearing the reference lets
            // startThread create a new thread at once; the old one ends as it is no longer playThread.
            playThread.interrupt();
            playThread = null;
        }
    }

    public int getDelay() {
        return delay;
    }

    public GifHeader getGifEditHeader() {
        return gifHeader;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public void run() {
        if (startListener != null) {
            uiHandler.post(startCallback);
        }
        // Checking playThread makes a thread whose reference interruptThread cleared exit, even if
        // playFrom has set playing again for a newer thread.
        while ((playing || frameRequested) && playThread == Thread.currentThread()) { // 播放
            // Evaluated once per iteration, before the frame is read, because each call may raise
            // loopIndex.
            boolean hasMoreFrames = hasMoreFrames();
            long startedFrameProcessing = System.nanoTime();
            try {
                if (frameSource != null) {
                    currentBitmap = frameSource.getFrame(frameIndex);
                }
                // The main thread reads currentBitmap and readIndex when the task runs, which can
                // be after frameIndex has been advanced below.
                readIndex = frameIndex;
                uiHandler.post(updateFrameTask);
                if (hasMoreFrames) {
                    frameIndex = (frameIndex + 1) % gifHeader.frameCount;
                } // 获取下一帧
                // While playing, a null frame skips both the frameRequested reset and the sleep
                // and moves straight on.
                if (currentBitmap == null) { // 没有下一帧，跳过当前帧
                    if (!playing) {
                        break;
                    }
                    continue;
                }
            } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException ignored) {
                if (hasMoreFrames) {
                    frameIndex = (frameIndex + 1) % gifHeader.frameCount;
                }
            }

            long finishedFrameProcessing = System.nanoTime();
            // Fetch time in milliseconds, subtracted from the frame delay so the interval between
            // frames stays near frameDelay.
            long processingDelayMs = (finishedFrameProcessing - startedFrameProcessing) / 1000000;
            frameRequested = false;
            if (playing && hasMoreFrames) {
                try {
                    // Example: frameDelay 100 with 30 ms of processing gives a 70 ms sleep; at 100
                    // ms or more of processing the normal sleep is skipped.
                    int realDelay = (int) (gifHeader.frameDelay - processingDelayMs);
                    useFrameDuration = true;
                    if (delayedFrames != null) {
                        // frameIndex has already advanced here, so a key matching the upcoming
                        // frame makes the thread sleep for the delay field and skip the normal
                        // frame sleep.
                        for (Map.Entry<Integer, Integer> entry : delayedFrames.entrySet()) {
                            if (entry.getKey() == frameIndex) {
                                Thread.sleep(delay);
                                useFrameDuration = false;
                            }
                        }
                    }

                    if (useFrameDuration && realDelay > 0) {
                        // A positive customDelay replaces the computed interval, but only when
                        // that interval is itself positive.
                        Thread.sleep(customDelay > 0 ? customDelay : realDelay);
                    }
                } catch (InterruptedException ignored) {
                }
            } else {
                // Reached when the passes ran out or playback was stopped during this iteration.
                playing = false; // GIF播放结束
            }

            // An interrupted sleep also ends up here, with playing already cleared by
            // interruptThread, so the loop ends.
            if (!playing) {
                break;
            }
        }

        // Posting resetTask again clears the last fetched frame once this thread no longer writes
        // it.
        if (stopPending) {
            uiHandler.post(resetTask);
        }

        // Cleared so a later playFrom can start a new thread, unless a new one has started already.
        if (playThread == Thread.currentThread()) {
            playThread = null;
        }

        if (stopListener != null) {
            // stopCallback reads frameIndex when it runs on the main thread. That is the last
            // frame shown when the passes ran out, or the next frame when stopped while sleeping.
            uiHandler.post(stopCallback);
        }
    }

    /**
     * 帧数据到达时更新图片信息
     */
    private final Runnable updateFrameTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread. A recycled frame cannot be drawn, so it is skipped, and the
            // listener hears only about frames that were displayed.
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                displayBitmap = overlay(currentBitmap, overlayBitmap);
                setImageBitmap(displayBitmap);
                if (frameReadListener != null) {
                    frameReadListener.onFrameRead(readIndex);
                }
            }
        }
    };

    /**
     * 停止播放时将位图置空
     */
    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            // Only the fetched frame reference is dropped; the image already set on the view stays
            // displayed.
            currentBitmap = null;
            stopPending = false;
        }
    };

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setFrameBitmap(Bitmap contentBitmap) {
        this.overlayBitmap = contentBitmap;
    }

    public void setFrameSourceAdapter(FrameSourceAdapter adapter) {
        this.frameSource = adapter;
    }

    public void setGifEditHeader(GifHeader gifHeader) {
        this.gifHeader = gifHeader;
    }

    /**
     * 设置播放动画开始监听
     *
     * @param listener 监听器
     */
    public void setOnAnimationStart(AnimationStartListener listener) {
        this.startListener = listener;
    }

    /**
     * 设置播放动画结束监听
     *
     * @param listener 监听器
     */
    public void setOnAnimationStop(AnimationStopListener listener) {
        this.stopListener = listener;
    }

    /**
     * 设置帧读取阶段回调
     *
     * @param listener 监听器
     */
    public void setOnFrameRead(FrameReadListener listener) {
        this.frameReadListener = listener;
    }

    final Runnable stopCallback = new Runnable() {
        @Override
        public void run() {
            stopListener.onStop(frameIndex);
        }
    };
    final Runnable startCallback = new Runnable() {
        @Override
        public void run() {
            startListener.onStart();
        }
    };

    public void setDelayedFrames(Map<Integer, Integer> delayedFrames) {
        this.delayedFrames = delayedFrames;
    }

    /**
     * GIF 文件头信息描述
     */
    public static final class GifHeader {

        /**
         * 帧数
         **/
        int frameCount = 0;
        /**
         * 循环次数
         **/
        int loopCount = 0;
        /**
         * 帧之间延时（毫秒）
         **/
        int frameDelay = 50;
        /**
         * paletteSize and transparentIndex are only stored and returned; no playback code in this
         * view reads them.
         */
        int paletteSize = 0;
        int transparentIndex = 0;

        public int getFrameCount() {
            return frameCount;
        }

        public void setFrameCount(int frameCount) {
            this.frameCount = frameCount;
        }

        public int getFrameDelay() {
            return frameDelay;
        }

        public void setFrameDelay(int frameDelay) {
            // Values of 50 ms or less are ignored and the previous delay is kept:
            // setFrameDelay(30) leaves the default 50, while setFrameDelay(80) sets 80.
            if (frameDelay > 50) {
                this.frameDelay = frameDelay;
            }
        }

        public int getTransparentIndex() {
            return transparentIndex;
        }

        public void setTransparentIndex(int transparentIndex) {
            this.transparentIndex = transparentIndex;
        }

        public int getLoopCount() {
            return loopCount;
        }

        public void setLoopCount(int loopCount) {
            // Zero and negative counts become 0, which hasMoreFrames treats as endless looping.
            if (loopCount <= 0) {
                this.loopCount = 0;
            } else {
                this.loopCount = loopCount;
            }
        }

        public int getPaletteSize() {
            return paletteSize;
        }

        public void setPaletteSize(int paletteSize) {
            this.paletteSize = paletteSize;
        }
    }
}
