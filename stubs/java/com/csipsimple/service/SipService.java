package com.csipsimple.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import talvimex.sip.api.ISipService;

/**
 * STAND-IN for the SIP library's call service (a SIP stack talking to the SIP server). It places
 * no call: makeCall records and logs the callee and account it was given.
 */
public class SipService extends Service {
	/** Every call asked for, as "callee@accountId", oldest first. */
	public static final List<String> calls = new ArrayList<String>();

	private final IBinder binder = new LocalBinder();

	private class LocalBinder extends Binder implements ISipService {
		@Override
		public void makeCall(String callee, int accountId) {
			Log.i("SipService", "makeCall " + callee + " with account " + accountId);
			calls.add(callee + "@" + accountId);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
