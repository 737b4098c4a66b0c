package com.galvito.recordsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import unnamed.FloatHandler;

/**
 * Keeps the recorder with the game: bound while the game is in front. When the game leaves (unbind) the float
 * windows hide, when it comes back (rebind) they show again.
 */
public class FloatViewService extends Service {

	public class FloatViewBinder extends Binder {
		public FloatViewService getService() {
			return FloatViewService.this;
		}
	}

	private final FloatViewBinder binder = new FloatViewBinder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		WeRecFloatView.getInstance().handler.sendEmptyMessage(FloatHandler.HIDE);
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		WeRecFloatView.getInstance().handler.sendEmptyMessage(FloatHandler.SHOW);
	}
}
