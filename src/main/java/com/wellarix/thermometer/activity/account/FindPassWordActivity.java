/*
 * Runs a two-step password recovery screen. The user first requests an SMS code for an 11-digit
 * phone number and submits it for checking; on success the screen switches to a new-password form.
 * The code check returns a uid that the reset call sends with the new password, and the reset is
 * only reached after a successful check sets step to 1. Each network call runs in an AsyncTask
 * whose result is either a response bean, handled by its return_code, or a message string shown as
 * a toast. A Timer thread drives the resend countdown and hands button text updates to a
 * main-thread Handler; onDestroy stops both.
 */
package com.wellarix.thermometer.activity.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseViewActivity;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.entity.net.LoginResBean;
import com.wellarix.thermometer.http.ApiClient;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.widget.PromptDialogs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPassWordActivity extends BaseViewActivity {

	/** 发送验证码按钮 **/
	private Button sendCodeButton;
	/** 下一步按钮 **/
	private Button registButton;
	/** 手机号 **/
	private EditText phoneEdit;
	/** 验证码 **/
	private EditText authCodeEdit;
	/** 显示密码 **/
	private Button showPwdButton;
	/** 新密码 **/
	private EditText passwordEdit;
	/** 上下布局 **/
	private LinearLayout upLayout,downLayout;

	/**
	 * Starts true, meaning the next toggle reveals the characters; onClick flips it after each
	 * toggle.
	 */
	private boolean passwordVisible = true;

	/**
	 * 0 while the phone and code form is shown, 1 once the code was accepted and the new-password
	 * form is shown; onNextClick dispatches on it.
	 */
	private int step = 0;

	private static final int MSG_COUNTDOWN = 0;
	private static final int MSG_RESET_BUTTON = 1;
	/**
	 * The timer sets this while the countdown runs, so sendVerifyCode ignores further requests; it
	 * is cleared when the countdown reaches zero.
	 */
	private boolean sending;
	/**
	 * Filled from a successful code check and sent by resetPassword.
	 */
	private String uid;
	private Timer countdownTimer;

	/**
	 * The trimmed new password must be non-empty and at least 6 characters before it is posted
	 * with the uid. Only return code 0 closes the screen; any other code shows a toast and leaves
	 * the form open for another try.
	 */
	private void resetPassword() {
		final String newPassword = passwordEdit.getText().toString().trim();

		if (newPassword.equals("")) {
			showToast(R.string.pwd_null);
			return;
		}
		if(newPassword.length() < 6){
			showToast("密码长度最小是六位");
			return;
		}
		/**
		 *
		 int return_code  错误码
		 1004：用户不存在
		 0：成功
		 string return_message 错误信息
		 */
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				PromptDialogs.showTimedLoading(FindPassWordActivity.this, "请稍等", R.drawable.loading_dialog);
			}

			@Override
			protected Object doInBackground(Void... params) {
				List<NameValuePair> params_list = CommonUtils.createParamList();
				params_list.add(new BasicNameValuePair("uid", uid));
				params_list.add(new BasicNameValuePair("new_pass_word", newPassword));
				return ApiClient.setPassword(params_list, FindPassWordActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptDialogs.dismissTimedLoading();
				if (result != null && result instanceof BaseResponsBean) {
					BaseResponsBean baseResponsBean = (BaseResponsBean) result;
					if (baseResponsBean.return_code.equals("0")) {
						showToast("修改成功,请使用新密码登录");
						ActivityStackManager.getInstance().finishActivity(FindPassWordActivity.this);
					}else if (baseResponsBean.return_code.equals("10008")){
						showToast("参数错误");
					}else if (baseResponsBean.return_code.equals("1004")){
						showToast("用户不存在");
					}else{
						// Codes not handled above show the code followed by the server message.
						showToast(baseResponsBean.return_code + baseResponsBean.return_message);
					}
				} else {
					// Results that are not a response bean are shown as the error text returned by
					// the API client.
					showToast((String) result);
				}
			}
		}.execute();
	}

	/**
	 * 验证验证码
	 */
	private void verifyCode() {
		final String phone = phoneEdit.getText().toString().trim();
		final String authCode = authCodeEdit.getText().toString().trim();
		/**
		 *
		 int return_code  错误码
		 1002：验证码错误
		 0：成功
		 */
		if (phone.equals("")) {
			showToast(R.string.user_null);
			return;
		}
		if (authCode.equals("")) {
			showToast("请输入验证码");
			return;
		}
		// Returns while a request marked by the shared loading flag is still running.
		if (loading) {
			return;
		}
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				PromptDialogs.showTimedLoading(FindPassWordActivity.this, "请稍等", R.drawable.loading_dialog);
			}

			@Override
			protected Object doInBackground(Void... params) {
				List<NameValuePair> params_list = CommonUtils.createParamList();
				params_list.add(new BasicNameValuePair("mobile_number", phone));
				params_list.add(new BasicNameValuePair("verify_code", authCode));
				return ApiClient.checkFindPwdVerifyCode(params_list, FindPassWordActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptDialogs.dismissTimedLoading();
				if (result != null && result instanceof LoginResBean) {
					LoginResBean loginResBean = (LoginResBean) result;
					if (loginResBean.return_code.equals("0")) {
						// Swaps the forms and advances step, so the next button press resets the
						// password instead of checking the code again.
						uid = loginResBean.return_data.uid;
						showToast("验证通过,请输入新密码");
						upLayout.setVisibility(View.GONE);
						downLayout.setVisibility(View.VISIBLE);
						step = 1;
					} else {
						if ("1002".equals(loginResBean.return_code)){
							showToast("验证码错误");
						} else {
							showToast(loginResBean.return_message);
						}
					}
				} else {
					showToast((String) result);
				}
			}
		}.execute();

	}

	/**
	 * 点击下一步
	 */
	private void onNextClick() {
		CommonUtils.hideKeyboard(this);
		switch(step){
			case 0: verifyCode();break;
			case 1:resetPassword();break;
		}
	}


	/**
	 * Seconds left before a new code may be requested. It is reset to 60 before each send and
	 * decremented on the timer thread.
	 */
	int countdown = 60;
	/**
	 * Created on the main thread, so its messages run there and can update the button text, which
	 * the timer thread must not touch.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_COUNTDOWN:
					sendCodeButton.setText("重新获取" + "(" + countdown + ")");
					break;
				case MSG_RESET_BUTTON:
					sendCodeButton.setText("重新获取");
					break;
			}
		}
	};

	/**
	 * 发送验证码
	 */
	private void sendVerifyCode() {
		CommonUtils.hideKeyboard(this);
		if(loading)return ;
		//是否已经发送
		if(sending)return;
		final String phone = phoneEdit.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			showToast("请输入手机号");
			return;
		}
		// Only 11-character numbers are sent; any other length gets a toast and no request.
		if (phone.length() == 11) {
			/**
			 *   int return_code  错误码
					 1004：用户不存在
					 0：成功
					 string return_message 错误信息
			 */
			new AsyncTask<Void,Void,Object>(){
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// loading blocks overlapping sends until onPostExecute clears it, whatever the
					// outcome.
					loading = true;
					sending = false;
					sendCodeButton.setText("发送中");
					countdown = 60;
				}

				@Override
				protected Object doInBackground(Void... params) {
					List<NameValuePair> params_list = CommonUtils.createParamList();
					params_list.add(new BasicNameValuePair("mobile_number", phone));
					return ApiClient.sendFindPwdVerifyCode(params_list,FindPassWordActivity.this);
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					if (result != null && result instanceof BaseResponsBean) {
						BaseResponsBean baseResponsBean = (BaseResponsBean) result;
						String return_code = baseResponsBean.return_code;
						if (return_code.equals("0")) {
							// 倒计时
							final Timer timer = new Timer();
							countdownTimer = timer;
							// Timing: the first tick comes after 1 s, then one per second.
							// Starting from 60, the button shows 59 down to 0 over 60 ticks. The
							// 61st tick finds 0, restores the plain retry label and cancels the
							// timer.
							timer.schedule(new TimerTask() {
								public void run() {
									if (countdown > 0) {
										countdown--;
										sending = true;
										countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
									} else {
										sending = false;
										countdownHandler.sendEmptyMessage(MSG_RESET_BUTTON);
										timer.cancel();
									}
								}
							}, 1000, 1000);
						}else if (return_code.equals("1001")){
							// Every failure branch restores the retry label, because onClick only
							// starts a send while the button shows that label or the initial one.
							showToast("该手机号已经注册");
							sendCodeButton.setText("重新获取");
						}else if (return_code.equals("1")){
							showToast("获取失败");
							sendCodeButton.setText("重新获取");
						}else if(return_code.equals("1004")){
							showToast("不存在该用户");
							sendCodeButton.setText("重新获取");
						}
						else{
							showToast(baseResponsBean.return_message);
							sendCodeButton.setText("重新获取");
						}
					} else {
						showToast("获取失败");
						sendCodeButton.setText("重新获取");
					}
					loading = false;
				}
			}.execute();
		} else {
			showToast("请输入11位手机号");
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_regist:
				onNextClick();
				break;
			case R.id.btn_send_phonenumber:
				// While sending or counting down, the button text matches neither label, so taps
				// are ignored.
				if (sendCodeButton.getText().equals("重新获取") || sendCodeButton.getText().equals("获取验证码")) {
					sendVerifyCode();
				}
				break;
			case R.id.btn_show_pwd:
				// HideReturnsTransformationMethod shows the characters in plain text, and
				// PasswordTransformationMethod masks them again.
				if (passwordVisible) {
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPwdButton.setText("显示字符");
				} else {
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPwdButton.setText("显示密码");
				}
				passwordVisible = !passwordVisible;
				passwordEdit.postInvalidate();
				// Puts the cursor back at the end of the text after the transformation change.
				Editable etext = passwordEdit.getText();
				if (etext instanceof Spannable) {
					Selection.setSelection(etext, etext.length());
				}
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.find_password_layout);
		upLayout = (LinearLayout)findViewById(R.id.ll_up);
		downLayout = (LinearLayout)findViewById(R.id.ll_down);
		phoneEdit = (EditText) findViewById(R.id.et_cellphone);
		authCodeEdit = (EditText) findViewById(R.id.et_auth_code);
		sendCodeButton = (Button) findViewById(R.id.btn_send_phonenumber);
		showPwdButton = (Button) findViewById(R.id.btn_show_pwd);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		registButton = (Button) findViewById(R.id.btn_regist);
		registButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		showPwdButton.setOnClickListener(this);
		titleView.setText("找回密码");
		// Starts on the phone and code form, matching step 0.
		upLayout.setVisibility(View.VISIBLE);
		downLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and clearing queued messages stops countdown ticks from reaching
		// the button after the screen is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
