/*
 * Dialog helpers: one progress dialog kept in a static field so a later call can dismiss it, plus
 * a two-button alert with given or fixed texts.
 */
package com.valsavik.steven.unizao.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String msg) {
		// Dismisses any dialog still showing, so only one progress dialog is ever tracked.
		hideProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public static void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared after dismissing, so a repeated hide does nothing.
			progressDialog = null;
		}
	}

	public static void showDialog(Context context, String title, String msg, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener).show();
	}

	public static void showPNDialog(Context context, String msg, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		showDialog(context, "提示", msg, "确定", positiveListener, "取消", negativeListener);
	}
}
