/*
 * Runs onUpdate about once a second while updates are on. A single-thread scheduler fires the
 * ticks, and each tick only posts the update to a Handler, so the work runs on that Handler's
 * thread. Subclasses call startUpdates and stopUpdates; onStop stops the ticks, and onDestroy also
 * shuts the scheduler down.
 */
package com.lordavia.gifmaker.component.fragment;

import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that runs a periodic update on the main thread.
 */
public abstract class BasePlayControlFragment extends BaseFragment {
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            onUpdate();
        }
    };
    
    protected final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment.
     */
    private final Handler handler = new Handler();
    
    private ScheduledFuture<?> progressTask;

    protected abstract void onUpdate();
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopUpdates();
        scheduler.shutdown();
    }
    
    protected void startUpdates() {
        // Cancelling first keeps a single repeating task, and after onDestroy nothing more is
        // scheduled. The first tick comes after 100 ms, then one every 1000 ms.
        stopUpdates();
        if (!scheduler.isShutdown()) {
            progressTask = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    handler.post(updateRunnable);
                }
            }, 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    protected void stopUpdates() {
        if (progressTask != null) {
            // With false, a tick already running finishes, and an update already posted to the
            // handler still runs.
            progressTask.cancel(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopUpdates();
    }
}
