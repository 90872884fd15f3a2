/*
 * Holds app-wide constants and small UI helpers that keep no state between calls. The constants
 * are asset page URLs, preference keys and a token string. The helpers are a matching pair of fade
 * animations and two builders that show a non-cancelable alert dialog.
 */
package com.alnenex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.AlphaAnimation;

public class AppConstant {
	public static final String TOKEN = "YOUR_TOKEN_HERE";
	
	// File URL
	public static final String CHART_FILE_URL = "file:///android_asset/BelvarelChartLimit.html";
	
	public static final String CHART_FILE_URL1 = "file:///android_asset/test.html";
	public static final String CHART_FILE_URL2 = "file:///android_asset/MultiGraph.html";
	
	// Preference Constant
	public static final String PREFS_USER_BEAN = "userBean";
	public static final String LOGIN_ID = "login_id";
	public static final String IS_LOGIN = "is_login";
	
	// View Animation
	public static AlphaAnimation decreaseAlpha() {
		// Fades from full opacity to 30% over 500 ms; setFillAfter keeps the view at 30% once the
		// animation ends instead of snapping back.
		AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.3f);
		animation1.setDuration(500);
		animation1.setFillAfter(true);
		return animation1;
	}

	public static AlphaAnimation increaseAlpha() {
		// Inverse of decreaseAlpha, from 30% back to full opacity in the same 500 ms, so the two
		// can be alternated on one view.
		AlphaAnimation animation1 = new AlphaAnimation(0.3f, 1.0f);
		animation1.setDuration(500);
		animation1.setFillAfter(true);
		return animation1;
	}
	
	/**
	 * Back presses and outside taps cannot close this dialog. Each button is added only when its
	 * text is non-null and non-empty and its listener is non-null, so passing null for one side
	 * omits that button.
	 */
	public static void displayAlertDialog(Context applicationContext, String title, String msg, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
		// Any exception while building or showing the dialog is swallowed, so a failing call shows
		// nothing and reports nothing.
		try {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(applicationContext);
			alertbox.setCancelable(false);
			alertbox.setTitle(title);
			alertbox.setMessage(msg); 
			if(positiveButtonText != null && positiveButtonListener != null && !positiveButtonText.equalsIgnoreCase(""))
				alertbox.setPositiveButton(positiveButtonText, positiveButtonListener);
			if(negativeButtonText != null && negativeButtonListener != null && !negativeButtonText.equalsIgnoreCase(""))
				alertbox.setNegativeButton(negativeButtonText, negativeButtonListener);
			AlertDialog dialog= alertbox.create();
			dialog.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Single-button variant: it adds an OK button whose listener only dismisses the dialog.
	 * Because the dialog is non-cancelable, that button is the only way to close it.
	 */
	public static void displayAlertDialog(Context applicationContext, String title, String msg) {
		try {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(applicationContext);
			alertbox.setCancelable(false);
			alertbox.setTitle(title);
			alertbox.setMessage(msg); 
			alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog= alertbox.create();
			dialog.show();
		} catch (Exception e) {
		}
	}
}
