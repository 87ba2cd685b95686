/*
 * Answers permission questions for the app. requestPermission hands the callback to
 * PermissionHandleActivity through a static field before starting it. isPermissionDeclared loads
 * the manifest's requested permissions once into a shared set. isPermissionGranted asks the
 * platform only on Android M and later and only for declared permissions, and reports granted
 * otherwise.
 */
package com.renrevik.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.HashSet;

@SuppressWarnings("rawtypes")
public class PermissionUtils
{
	
	public interface PermissionCallback
	{
		public void onResult(boolean allow);
	}
	
	
	/**
	 * Filled on the first lookup; if the package query fails or lists nothing it stays empty and
	 * the load is retried on the next call.
	 */
	private static final HashSet<String> declaredPermissions = new HashSet(0);
	
	public static void requestPermission(Context context, String permission, PermissionCallback callback)
	{
		// The callback is stored before the activity starts; a second request replaces any
		// callback still stored.
		PermissionHandleActivity.pendingCallback = callback;
		PermissionHandleActivity.start(context, permission);
	}
	
	
	public static synchronized boolean isPermissionDeclared(Context context, String permission)
	{
		if (declaredPermissions.isEmpty())
		{
			synchronized(PermissionUtils.class)
			{
				Context appContext = context.getApplicationContext();
				if (declaredPermissions.isEmpty())
				{
					try
					{
						PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_PERMISSIONS);
						String[] permissions = pi.requestedPermissions;
						if (permissions != null && permissions.length > 0)
						{
							for (int i = 0; i < permissions.length; i++)
							{
								declaredPermissions.add(permissions[i]);
							}
						}
					}
					catch (Throwable ignore)
					{}
				}
			}
		}
		
		return declaredPermissions.contains(permission);
	}
	
	public static boolean isPermissionGranted(Context context, String permission)
	{
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& isPermissionDeclared(context, permission))
		{
			// reflective call to ContextWrapper.checkSelfPermission
			try
			{
				Class<ContextWrapper> clazz = ContextWrapper.class;
				Method mth = clazz.getDeclaredMethod("checkSelfPermission", String.class);
				Object result = mth.invoke(context, permission);
				// The return value is compared through its string form; PERMISSION_GRANTED is 0,
				// so any other value, or null, gives false.
				if (result != null && Integer.valueOf(result.toString()) == PackageManager.PERMISSION_GRANTED)
				{
					return true;
				}
				return false;
			}
			catch (Throwable ignore)
			{}
		}
		
		// Reached below Android M, for permissions the manifest does not request, or when the
		// reflective call throws.
		return true;
	}
	
	
}
