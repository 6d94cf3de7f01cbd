package np.com.focusone.eonepal.connectivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import np.com.focusone.eonepal.R;

/**
 * A screen whose list comes from a background load: "please wait" while it runs, the no-internet
 * toast offline and the time-out toast when a request fails; then it shows what was loaded.
 */
public abstract class ModuleFragment extends Fragment {
	ProgressDialog mProgressDialog;

	/** Starts the load, or tells that there is no network. */
	protected void load() {
		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
			mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			new ModuleLoadTask().execute(getActivity().getApplicationContext());
		} else {
			Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
		}
	}

	/** The requests, on the task's thread: the status code, 0 when a request failed. */
	protected abstract int loadInBackground(Context context);

	/** Shows what was loaded, on the main thread. */
	protected abstract void show();

	protected class ModuleLoadTask extends AsyncTask<Context, Integer, Integer> {
		@Override
		protected Integer doInBackground(Context... params) {
			return loadInBackground(params[0]);
		}

		@Override
		protected void onPostExecute(Integer code) {
			mProgressDialog.dismiss();
			if (getActivity() == null) {
				return;
			}
			if (code == 0) {
				Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
			}
			show();
		}
	}
}
