package np.com.focusone.eonepal.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the caller to ScheduleService. The context is only used when binding, so the boot
 * receiver may pass null.
 */
public class ScheduleClient {

	private Context mContext;
	private boolean mIsBound;

	public ScheduleClient(Context context) {
		mContext = context;
	}

	public void doBindService() {
		mContext.bindService(new Intent(mContext, ScheduleService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	public void doUnbindService() {
		if (mIsBound) {
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
	}
}
