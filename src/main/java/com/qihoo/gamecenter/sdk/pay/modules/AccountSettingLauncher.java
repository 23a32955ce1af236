/*
 * Installs a lifecycle control on the hosting activity that shows the account-setting content
 * view. run keeps the activity and intent, then reflectively calls the activity's
 * setActivityControl with a new inner control. Any reflection failure is only logged, and the
 * activity is then left without this control. The control's onCreateControl must run before any
 * back press or resume, since both use the content view it creates.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlActivity;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountSettingMainContentView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 管理账户启动器
 */
public class AccountSettingLauncher implements ActivityLauncher.Launchable {

	/**
	 * Set by run and read by the inner control, which is a non-static inner class and so shares
	 * these fields.
	 */
	private Activity activity;
	private Intent intent;
	private AccountSettingMainContentView contentView;

	@Override
	public void run(ControlActivity activity, Intent intent) {
		this.activity = (Activity) activity;
		this.intent = intent;
		try {
			// getDeclaredMethod finds only a method declared on the activity's own runtime class,
			// not one it inherits.
			Method method = this.activity.getClass().getDeclaredMethod("setActivityControl", ControlActivity.class);
			method.invoke(this.activity, new AccountSettingControl(activity));
		} catch (SecurityException e){
			PayLogger.error("Account", e.toString());
		} catch (NoSuchMethodException e) {
			PayLogger.error("Account", e.toString());
		} catch (IllegalArgumentException e) {
			PayLogger.error("Account", e.toString());
		} catch (IllegalAccessException e) {
			PayLogger.error("Account", e.toString());
		} catch (InvocationTargetException e) {
			PayLogger.error("Account", e.toString());
		}
	}

	private class AccountSettingControl extends BaseActivityControl{

		public AccountSettingControl(ControlActivity activity) {
			super(activity);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			super.onNewIntentControl(intent);
			if (intent != null) {
				int action_code = intent.getIntExtra("action_code", -1);
				// Either code dismisses any open dialogs, finishes this activity and restarts it
				// with the incoming intent; other codes and a null intent do nothing.
				if (action_code == 4010201 || action_code == 4009911) {
					LoadingDialogManager.INSTANCE.dismiss();
					if (PayDialog.getCurrent() != null) {
						PayDialog.getCurrent().dismiss();
					}
					activity.finish();
					activity.startActivity(intent);
					return;
				}
			}
		}

		@Override
		public void onBackPressedControl() {
			// The content view gets the back press first; default handling runs only when it
			// reports the press as unhandled.
			if(!contentView.handleBackPressed()){
				super.onBackPressedControl();
			}
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public void onResumeControl() {
			contentView.refresh();
			super.onResumeControl();
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Saved state is merged into the launch intent so the content view built from it sees
			// the restored extras.
			if(savedInstanceState!=null)
				intent.putExtras(savedInstanceState);
			contentView = new AccountSettingMainContentView(activity, intent);
			activity.setContentView(contentView);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			PayLogger.info("Account", "onActivityResult");
		}
	}
}
