/*
 * Keeps at most one progress dialog in a static field. Showing a new one first dismisses the
 * previous one, and a close asked from a worker thread is posted to the main looper.
 */
package com.dravivia.ezpano.uvc.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One shared progress dialog. Closing may be asked from any thread; it runs on the UI thread.
 */
public class MyProgressDialog {
	private static ProgressDialog dialog;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void showProgressDialog(Context context, int resId) {
		showProgressDialog(context, context.getString(resId));
	}

	public static void showProgressDialog(Context context, String message) {
		// Must run on the UI thread, since the dialog is created and shown here directly.
		closeDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			closeDialog();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					closeDialog();
				}
			});
		}
	}

	private static void closeDialog() {
		if (dialog != null) {
			// Dismissing can throw once the dialog's window is gone; the field is cleared either
			// way.
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}
}
