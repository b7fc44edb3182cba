/*
 * Runs once at process start. It initializes Firebase only when the has_notification boolean
 * resource is true, then copies the saved uid, password and mobile from the private "settings"
 * preferences into the static UserSession fields.
 */
package com.obtedor.alibabafood;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import app.ui.UserSession;

public class ParseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		if (this.getResources().getBoolean(R.bool.has_notification)) {
			FirebaseApp.initializeApp(this);
		}
		SharedPreferences sharedPreferences = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// A user never saved reads back as uid "0" with empty password and
		// mobile.
		UserSession.uid = sharedPreferences.getString("uid_no_change", "0");
		UserSession.password = sharedPreferences.getString("p", "");
		UserSession.mobile = sharedPreferences.getString("mobile","");
	}

}
