/*
 * Starts an activity for a result from the given activity, passing the request code through.
 */
package com.valvifen.eid;

import android.app.Activity;
import android.content.Intent;

public class ActivityLauncher
{
    public static void launchForResult(Activity fromActivity, Intent intent ,int requestCode) {
	    fromActivity.startActivityForResult(intent, requestCode);        
	}
}
