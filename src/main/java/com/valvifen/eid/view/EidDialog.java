/*
 * Plain Dialog subclass that adds nothing beyond a context-only constructor.
 */
package com.valvifen.eid.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that EidDialogBuilder fills with a QihooEidDialogLayout.
 */
public class EidDialog extends Dialog {

	public EidDialog(Context context) {
		super(context);
	}
}
