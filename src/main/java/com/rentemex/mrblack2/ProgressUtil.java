/*
 * Static helpers that create, show, relabel and dismiss ProgressDialog instances. Each show
 * variant returns null if building or showing throws. The setText and dismiss helpers accept null,
 * so the result of a failed show can be passed straight to them.
 */
package com.rentemex.mrblack2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {

	/**
	 * This dialog can be cancelled with the back key.
	 */
	public static ProgressDialog show(Context context, String title,String msg) {
		ProgressDialog dialog;
		try {
			dialog = new ProgressDialog(context);
			dialog.setTitle(title);
			dialog.setMessage(msg);
			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			dialog = null;
		}
		return dialog;
	}

	/**
	 * title and msg are string resource ids.
	 */
	public static ProgressDialog show(Context context, int title, int msg) {
		ProgressDialog dialog;
		try {
			dialog = new ProgressDialog(context);
			dialog.setTitle(title);
			dialog.setMessage(context.getText(msg));
			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			dialog = null;
		}
		return dialog;
	}

	public static ProgressDialog show(Context context, int title, int msg,
			DialogInterface.OnCancelListener l) {
		ProgressDialog dialog;
		try {
			dialog = new ProgressDialog(context);
			dialog.setTitle(title);
			dialog.setMessage(context.getText(msg));
			// Back does not cancel this dialog, so l runs only when cancel is called on it
			// directly.
			dialog.setCancelable(false);
			dialog.setOnCancelListener(l);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			dialog = null;
		}
		return dialog;
	}
	
	/**
	 * A null title or text leaves the current one unchanged.
	 */
	public static void setText(ProgressDialog pd,String title,String text){
		if(pd!=null){
			if(title!=null)
			pd.setTitle(title);
			if(text!=null)
			pd.setMessage(text);
		}
	}
	
	/**
	 * A null listener keeps any listener already set.
	 */
	public static void setText(ProgressDialog pd,String title,String text,DialogInterface.OnCancelListener l){
		if(pd!=null){
			if(l!=null)
				pd.setOnCancelListener(l);
		
			if(title!=null)
			pd.setTitle(title);
			if(text!=null)
			pd.setMessage(text);
		}
	}
	
	public static void dismiss(ProgressDialog pd){
		// Dismisses only a showing dialog that still has a window; any exception from dismiss is
		// printed and ignored.
		if(pd != null && pd.isShowing()&&pd.getWindow()!=null){
			try {
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
