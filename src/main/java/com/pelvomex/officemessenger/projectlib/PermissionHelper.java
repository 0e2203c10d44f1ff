/*
 * Shows a dialog explaining a missing permission, with a shortcut to the app's system settings,
 * and checks the results of a permission request.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelvomex.officemessenger.R;

public class PermissionHelper
{
	/**
	 * Only types 1 (storage) and 4 (phone state) produce text; any other type yields an empty
	 * message. The format receives the permission label, the package name and the label again.
	 */
	private static String buildPermissionMessage(Context context, int type)
	{
		String strFormat = context.getString(R.string.Permission_Message_Format);
		String strMessage = "";

		switch(type)
		{
			case 1:

				String strWrite = context.getString(R.string.Permission_Message_Storage);

				strMessage = String.format(strFormat, strWrite, context.getPackageName(), strWrite);

				break;
			case 4:

				String strPhoneState = context.getString(R.string.Permission_Message_ReadPhoneState);

				strMessage = String.format(strFormat, strPhoneState, context.getPackageName(), strPhoneState);

				break;
		}

		return strMessage;
	}

	public static void showPermissionDialog(final Activity activity, int type)
	{
		String strMessage = buildPermissionMessage(activity, type);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(strMessage);
		builder.setPositiveButton(R.string.Permission_Setting, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					// Opens this app's details page in system settings; if no activity handles
					// that intent, the catch falls back to the general application list.
					Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.parse("package:" + activity.getPackageName()));
					activity.startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					e.printStackTrace();
					Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
					activity.startActivity(intent);
				}
			}
		});

		// A null listener makes Close simply dismiss the dialog.
		builder.setNegativeButton(R.string.Permission_Close, null);
		builder.show();
	}

	public static boolean allGranted(int[] grantResults)
	{
		// An empty result array, which Android delivers when a request is interrupted, counts as
		// not granted; otherwise a single denied entry is enough to return false.
		if(grantResults.length < 1)
		{
			return false;
		}

		for(int grantResult : grantResults)
		{
			if(PackageManager.PERMISSION_GRANTED != grantResult)
			{
				return false;
			}
		}

		return true;
	}
}
