package com.dralatro.phonetracker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the UpChatService alarm: with a network, restarts ChatService as NetworkReceiver does.
 */
public class ChatServiceStarter extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NetworkReceiver receiver = new NetworkReceiver();
		if (receiver.isNetworkConnectionAvailable(this))
			receiver.onReceive(this, intent);
		stopSelf();
		return START_NOT_STICKY;
	}
}
