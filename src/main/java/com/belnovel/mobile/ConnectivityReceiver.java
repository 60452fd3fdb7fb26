/*
 * Reports whether a connected network is active. On connectivity broadcasts that carry extras, it
 * resumes BelnovelManager's queue once credentials exist. BelnovelManager also calls
 * isNetworkAvailable before each queue pass.
 */
package com.belnovel.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnovel.util.Logger;

class ConnectivityReceiver extends BroadcastReceiver
{
    
	private static Logger logger = new Logger(true);

	/**
	 * Convenience method to check whether connection is available or not.
	 *
	 * @param context
	 *            from this helper method will get the app's context
	 * @return TRUE the connection is available else return FALSE.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		// A null context is treated as offline.
		if (context == null)
		{
			return false;
		}

		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null)
			{
				logger.error("Warning! You may never receive records due to the connectivity service being null!");
				return false;
			}
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo is null when no network is active, which counts as offline.
			return networkInfo != null && networkInfo.isConnected();
		}
		catch (NullPointerException e)
		{
			logger.warn("Unable to get connectivity information due to a null pointer exception!");
		}

		return false;
	}


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts without extras are ignored.
        if (context == null || intent == null || intent.getExtras() == null)
        {
            return;
        }
        
        if (isNetworkAvailable(context) && BelnovelManager.isReady()) {
            // Builds the client from saved credentials before the queue is processed.
            BelnovelManager.getInstance().ensureApiClient();
            BelnovelManager.getInstance().processQueue();
        }
    }

}
