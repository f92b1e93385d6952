package com.t1.optimizer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.t1.optimizer.R;
import com.t1.optimizer.util.LogUtil;

public class widgetWifi_1_1 extends AppWidgetProvider {
	/**
	 * Shared by every instance and reset to false when the process restarts. It holds the Wi-Fi
	 * state that every widget shows.
	 */
	private static boolean isWifiEnabled = false;
	private static final String ACTION_WIDGET_RECEIVER = "ActionReceiveWidget";
	private static final String ACTION_WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
	static LogUtil log = new LogUtil();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			// Building RemoteViews
			RemoteViews views = buildViews(context);

			// Every widget draws the state that the flag holds, so redrawing changes nothing.
			if (isWifiEnabled) {
				views.setImageViewResource(R.id.imageButtonWifi,
						R.drawable.wifi_on2);
			} else {
				views.setImageViewResource(R.id.imageButtonWifi,
						R.drawable.wifi_off2);
			}

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent.getAction().equals(ACTION_WIDGET_RECEIVER)) {
			// A click turns Wi-Fi to the other state, and the flag with it.
			if (isWifiEnabled) {
				Toast.makeText(context,
						context.getString(R.string.widget_wifi_off),
						Toast.LENGTH_SHORT).show();
				disableWifi(context);
				isWifiEnabled = false;
			} else {
				Toast.makeText(context,
						context.getString(R.string.widget_wifi_on),
						Toast.LENGTH_SHORT).show();
				enableWifi(context);
				isWifiEnabled = true;
			}
		} else if (intent.getAction().equals(ACTION_WIFI_STATE_CHANGED)) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Track the current Wi-Fi state
			switch (wifi.getWifiState()) {
			// This records the real radio state. The onUpdate call at the end of onReceive then
			// draws the matching icon.
			case WifiManager.WIFI_STATE_DISABLED:
				isWifiEnabled = false;
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				isWifiEnabled = false;
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				isWifiEnabled = true;
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				isWifiEnabled = true;
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				isWifiEnabled = false;
				break;
			default:
				break;
			}
		}

		// This runs for every broadcast, so clicks and Wi-Fi state changes both redraw the widget.
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// Getting all App Widgets Id List by passing the component name
		ComponentName cn = intent.getComponent();
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
		onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private PendingIntent buildActivityIntent(Context context) {
		Intent intent = new Intent(context, widgetWifi_1_1.class);
		intent.setAction(ACTION_WIDGET_RECEIVER);
		// Request code 0 and no flags, so every widget shares one PendingIntent for this action.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		return pendingIntent;
	}

	/**
	 * Each update builds fresh views, so the click listener is attached again every time.
	 */
	private RemoteViews buildViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_wifi_1_1);
		// Adding click listener to imageButton
		views.setOnClickPendingIntent(R.id.imageButtonWifi,
				buildActivityIntent(context));
		return views;
	}

	private void enableWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE); 	//wifi service
		wifiManager.setWifiEnabled(true);
	}

	private void disableWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE); 	//wifi service
		wifiManager.setWifiEnabled(false);
	}
}
