/*
 * Reports whether an app with the given package name is installed, by asking PackageManager for
 * its info and treating NameNotFoundException as not installed.
 */
package com.qihoo.gamecenter.sdk.pay.sms;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker
{
  public static boolean isPackageInstalled(Context context, String packageName)
  {
    PackageManager packageManager = context.getPackageManager();
    try {
      packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return true;
  }
}
