/*
 * Reports whether the package "com.whatsapp" is installed, by asking the PackageManager of the
 * app's context, and logs each step; isSupported always returns true.
 */
package com.EvraLio.MathSolver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class SocialNetManagerImpl {

	public boolean whatsappInstalled() {
		Log.d("MathSolver", "MathSolver - inside native code");
		Context context = (Context) MathSolverApp.getContext();
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
		    // getPackageInfo throws NameNotFoundException when the package is absent, and the
		    // catch turns that into false.
		    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
		    Log.d("MathSolver", "MathSolver - whatsapp found");
		    app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.d("MathSolver", "MathSolver - exception thrown: "+e.toString());
		    app_installed = false;
		}
		return app_installed;
	}

	public boolean isSupported(){
		return true;
	}
}
