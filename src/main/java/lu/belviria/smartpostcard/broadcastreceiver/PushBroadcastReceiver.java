/*
 * Receives push broadcasts and forwards them to PushIntentService. startWakefulService holds a
 * wake lock so the device stays awake while the service starts its work.
 */
package lu.belviria.smartpostcard.broadcastreceiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import lu.belviria.smartpostcard.services.PushIntentService;

public class PushBroadcastReceiver extends WakefulBroadcastReceiver {

	// =========================================================================
	// Methods
	// =========================================================================

	// /////////////////////////////////////////////////////////////////////////
	// Public
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("PushReceiver", "Push receive");

		// The incoming intent is reused with its extras, and only its component is redirected to
		// the service.
		ComponentName comp = new ComponentName(context.getPackageName(), PushIntentService.class.getName());

		startWakefulService(context, (intent.setComponent(comp)));
		// RESULT_OK reports the broadcast as handled to an ordered-broadcast sender.
		setResultCode(Activity.RESULT_OK);
	}
}
