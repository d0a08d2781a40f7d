/*
 * Keeps one shared instance that, once registered, listens for four broadcast actions and switches
 * DebugLog output on or off. Callers get the instance through getInstance and then call register.
 * Staging actions pass the filter but change nothing.
 */
package com.xiaomi.analytics.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DebugSwitchManager {
	private static volatile DebugSwitchManager sInstance;

	/**
	 * Set before the receiver is added, so any later call to register returns early and the
	 * receiver is added only once per instance.
	 */
	private volatile boolean registered = false;
	private BroadcastReceiver debugReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			DebugLog.makeTag("Debugger");
			String message = "action = " + action;
			// Actions are matched by exact string, and an unmatched action leaves DebugLog.enabled
			// unchanged.
			if ("com.xiaomi.analytics.intent.DEBUG_ON".equals(action)) {
				DebugLog.enabled = true;
			} else if ("com.xiaomi.analytics.intent.DEBUG_OFF".equals(action)) {
				DebugLog.enabled = false;
			} else if ("com.xiaomi.analytics.intent.STAGING_ON".equals(action)) {
				// staging switches are received but change nothing
				return;
			} else if ("com.xiaomi.analytics.intent.STAGING_OFF".equals(action)) {
				return;
			}
		}
	};
	private Context context;

	private DebugSwitchManager(Context context) {
		this.context = AppContextHelper.getAppContext(context);
	}

	/**
	 * Synchronized so only the first call creates the instance, and the context passed on later
	 * calls is ignored.
	 */
	public synchronized static DebugSwitchManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DebugSwitchManager(context);
		}
		return sInstance;
	}

	public void register() {
		if (registered) {
			return;
		}
		registered = true;

		IntentFilter commonCommandIntentFilter = new IntentFilter();
		commonCommandIntentFilter.addAction("com.xiaomi.analytics.intent.DEBUG_ON");
		commonCommandIntentFilter
				.addAction("com.xiaomi.analytics.intent.DEBUG_OFF");
		commonCommandIntentFilter
				.addAction("com.xiaomi.analytics.intent.STAGING_ON");
		commonCommandIntentFilter
				.addAction("com.xiaomi.analytics.intent.STAGING_OFF");

		// Any broadcast matching one of the four actions above is delivered to debugReceiver's
		// onReceive.
		context.registerReceiver(debugReceiver, commonCommandIntentFilter);
	}
}
