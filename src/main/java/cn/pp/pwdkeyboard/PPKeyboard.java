/*
 * Shows a six-digit password keypad in an AlertDialog over the given activity, but only after a
 * library file in the app's private files directory passes a check and is loaded. Key taps append
 * each key's tag bytes to inputs and fill one dot per digit. Every close path in this class goes
 * through dismissWithCode, which passes the listener an empty string or the encrypted digits, plus
 * the count and a code (1 for confirm, 4 otherwise), then dismisses the dialog. Typed digits stay
 * in inputs across shows. A listener must be set before any close, since dismissWithCode calls it
 * without a null check.
 */
package cn.pp.pwdkeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.layout.KeyboardLayout;

import java.util.Vector;

public class PPKeyboard {

    private Activity activity;
    byte[] pwdBytes;
    InitKeyboard initKeyboard;
    Vector inputs;
    KeyboardLayout layoutHelper;
    IPwdKeyboard listener = null;
    int digitCount=5;
    private AlertDialog dialog;

    /**
     * 初始化函数：加载/data/data
     * /[packagename]/files/libpp_encrypt.so并进行校验，初始化键盘
     * 
     * @param mContext
     */
    public PPKeyboard(Activity mContext) {
        // loadEncryptLibrary must run before initDialog, because activity is assigned only when
        // the library check passes, and initDialog builds nothing while activity is null.
        loadEncryptLibrary(mContext);
        initLayout(mContext);
        initDialog();
    }

    @SuppressLint("ShowToast")
    private void loadEncryptLibrary(Activity context) {

        initKeyboard = new InitKeyboard();
        String path;
        path = "/data/data/" + context.getPackageName() + "/files/libpp_encrypt.so";
        
        // A nonzero result means the check failed: only a toast is shown, and activity, inputs and
        // pwdBytes stay null.
        if (initKeyboard.checkLibrary(path, context) != 0) {
            Toast.makeText(context, "密码键盘初始化错误，请重试！", Toast.LENGTH_LONG)
                    .show();
        } else {
            InitKeyboard.loadLibrary(context, path);
            this.activity=context;
            inputs = new Vector();
            pwdBytes = new byte[6];
        }

    }

    /**
     * 显示密码键盘
     * 
     * @throws PwdKeyboardException
     */
	public void pwdKeyboardShow() throws PwdKeyboardException {
		if (dialog == null) {
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		}
		// A dialog that is already open is closed first, so the listener gets code 4 for it before
		// the panel is rebuilt.
		dismissIfShowing(4);
		int ori = activity.getResources().getConfiguration().orientation; // 获取屏幕方向

		boolean isLandscape = false;
		// Any orientation other than landscape, including undefined, falls back to the portrait
		// layout.
		switch (ori) {
		case Configuration.ORIENTATION_LANDSCAPE: // 横屏
			isLandscape = true;
			break;
		case Configuration.ORIENTATION_PORTRAIT: // 竖屏
			isLandscape = false;
			break;
		}

		LinearLayout panel = layoutHelper.createLayout(activity,
				isLandscape);
		if (panel == null) {
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		}
		// show comes before setContentView so that the panel replaces the layout the AlertDialog
		// installs when it is first shown.
		dialog.show();
		dialog.setContentView(panel);

		// Digits kept from an earlier show get their dots redrawn; with 3 stored digits, dots 0 to
		// 2 are filled.
		int countDigit = inputs.size();
		for (int i = 0; i < countDigit; i++) {
			layoutHelper.pwdDots[i].setImageDrawable(layoutHelper
					.getInputDrawable());
		}
		// 密码位数是否足够
		if (countDigit < 6) {
			layoutHelper.confirmButton.setEnabled(false);
		}
	}

    /**
     * dismiss the dialog if showing
     */
    public void pwdKeyboardDismiss() {
        if (dialog!=null&&dialog.isShowing()) {
            dismissWithCode(4);
        }
    }

    /**
     * 设置获取密码监听
     * 
     * @param ipwd
     */
    public void setOnPwdKeyboardListener(IPwdKeyboard ipwd) {
        listener = ipwd;
    }

    // 回调输入结果，收回键盘
    private void dismissWithCode(int code) {

        // With fewer than six digits nothing is encrypted, but the real count is still reported;
        // for example 4 digits give ("", 4, code).
        if (inputs.size() < 6) {
            listener.onDismiss("", inputs.size(),
                    code);
        } else {
            // With six digits, their bytes are concatenated in typing order and encrypted through
            // initKeyboard.
            String pwd = initKeyboard.encryptPassword(collectPwdBytes());
            listener.onDismiss(pwd, inputs.size(),
                    code);

        }
        // Triggers onDismissListener, which wipes pwdBytes.
        dialog.dismiss();
    }

    public String getCreditInfoEncrypt(String src) {
        // getBytes uses the platform default charset.
        return initKeyboard.encryptInfo(src.getBytes());
    }

    /**
     * 判断键盘是否显示。
     */
    public boolean isPwdKeyboardShowing() {
        // Reports false, rather than failing, when no dialog was built because the library check
        // failed.
        return dialog==null?false:dialog.isShowing();
    }

    private void dismissIfShowing(int code) {
        if (dialog!=null&&dialog.isShowing()) {
            dismissWithCode(code);
        }
    }
    
    private void initLayout(Activity activity) {
        // 初始化键盘布局
        layoutHelper = KeyboardLayout.getInstance();
        // The callback runs when the layout is built, so each fresh panel gets every key and the
        // confirm button wired to onKeyClick.
        layoutHelper.setOnLayoutInitListener(new OnLayoutInitListener() {
            @Override
            public void init(LinearLayout vg) {
                for (View key : layoutHelper.keys) key.setOnClickListener(onKeyClick);
                layoutHelper.confirmButton.setOnClickListener(onKeyClick);
           }
        });
    }
    /**
     * Each entry is copied at offset i, so the result holds one byte per entry when every key tag
     * is one character; tags "3" and "7" give {'3','7'}.
     */
    final byte[] collectPwdBytes() {
        int size = inputs.size();
        byte[] result = new byte[size];
        int i = 0;
        while (i < size) {
            System.arraycopy(inputs.get(i), 0, result, i,
                    ((byte[]) inputs.get(i)).length);
            i++;
        }
        return result;
    }

    final DialogInterface.OnKeyListener onKeyBack = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back closes the keypad with code 4 and consumes the event; once the dialog is
            // closed, later back events return false and pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (PPKeyboard.this.dialog.isShowing()) {
                    dismissWithCode(4);
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    };

    // A digit key adds its digit while fewer than six are typed; confirm closes with code 1.
    final View.OnClickListener onKeyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == layoutHelper.confirmButton) {
                dismissWithCode(1);
            } else if (inputs.size() < 6) {
                // The key's tag must be a String; its bytes become one entry of the password.
                inputs.add(((String) v.getTag()).getBytes());
                // The newest digit fills the dot at size minus one, so the third digit fills dot
                // 2.
                layoutHelper.pwdDots[inputs.size() - 1].setImageDrawable(layoutHelper.getInputDrawable());
                layoutHelper.confirmButton.setEnabled(inputs.size() == 6);
            }
        }
    };

    final DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface arg0) {
            // A fresh zeroed buffer is needed on each show because the dismiss listener sets
            // pwdBytes to null.
            pwdBytes = new byte[6];
        }
    };

    final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface arg0) {
            // The buffer is zeroed before its reference is dropped.
            for (int i = 0; i < pwdBytes.length; i++) {
                pwdBytes[i] = 0;
            }
            pwdBytes = null;
        }
    };
    
    private void initDialog() {
        if (activity == null) {
            return; // the library check failed: no dialog, pwdKeyboardShow reports it
        }
        dialog = new AlertDialog.Builder(activity).create();
        // Touches outside the dialog do not close it, so within this class it closes only through
        // confirm, back or the dismiss calls.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(onDismissListener);
        dialog.setOnShowListener(onShowListener);
        dialog.setOnKeyListener(onKeyBack);
    }
}
