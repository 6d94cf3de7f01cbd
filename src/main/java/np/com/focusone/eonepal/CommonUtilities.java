/*
 * Holds the push sender ID, the broadcast action and the extra key, plus a helper that broadcasts
 * a text under that action with the text in the "type" extra.
 */
package np.com.focusone.eonepal;

import android.content.Context;
import android.content.Intent;

public class CommonUtilities {

	public static final String SENDER_ID = "763556278121";
	static final String TAG = CommonUtilities.class.getName();
	public static final String EXTRA_MESSAGE = "type";
	public static final String DISPLAY_MESSAGE_ACTION =
			"np.com.focusone.eonepal.DISPLAY_MESSAGE";


	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
