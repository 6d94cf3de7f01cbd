// Stand-in for the GCM client helper library's base service (com.google.android.gcm): a
// REGISTRATION intent stores its id and calls onRegistered, a RECEIVE intent calls onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// A registration error, an unregistration or a deleted-messages notice still reaches
		// onRegistered or onMessage here, unlike the library, which calls onError, onUnregistered
		// or onDeletedMessages.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
