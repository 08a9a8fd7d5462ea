/*
 * Logs a user in with phone number and password, both sent with spaces removed to the local login
 * API. A response with return code 0 and a non-empty uid is stored as the current login;
 * HomeActivity is then started and this page is finished. The phone field regroups its digits as
 * 3-4-4 while typing. A static instance reference is set on creation and cleared when the page
 * closes, and a broadcast asks an existing home screen to refresh its login state.
 */
package com.wellarix.thermometer.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseViewActivity;
import com.wellarix.thermometer.activity.HomeActivity;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.net.LoginData;
import com.wellarix.thermometer.entity.net.LoginResBean;
import com.wellarix.thermometer.http.ApiClient;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.widget.PromptDialogs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户登录
 */
public class UserLoginActivity extends BaseViewActivity {

	/** 手机号 */
	private EditText phoneEdit;
	/** 密码 */
	private EditText passwordEdit;
	/** 登录 */
	private Button loginButton;
	/** 忘记密码 */
	private TextView forgetPasswordView;
	/** 注册 */
	private TextView registView;
	
	public Dialog loadingDialog;
	/**
	 * Points to this page from onCreate until closeLoginPage runs.
	 */
	public static UserLoginActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.user_login_layout);
		initViews();
		updateLoginStatus();
	}
	
	/**
	 * Dismisses any loading dialog still shown when the page leaves the screen, for example after
	 * HomeActivity starts.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		PromptDialogs.dismissTimedLoading();
	}

	/**
	 * 登录
	 */
	private void login(){
		CommonUtils.hideKeyboard(this);
		// Strips the spaces added by the phone field's formatter, and any spaces typed into the
		// password.
		final String phone = phoneEdit.getText().toString().replace(" ", "");
		final String password = passwordEdit.getText().toString().replace(" ", "");

		if (phone.equals("")) {
			showToast(R.string.user_null);
			return;
		}
		if (password.equals("")) {
			showToast(R.string.pwd_null);
			return;
		}
		
		// loading is set in onPreExecute and cleared after the result, so repeated taps during a
		// request are ignored.
		if (loading) {
			return;
		}
		
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading = true;
				PromptDialogs.showTimedLoading(UserLoginActivity.this, "登录中...", R.drawable.loading_dialog);
			}

			@Override
			protected Object doInBackground(Void... params) {
				List<NameValuePair> params_list = new ArrayList<NameValuePair>();
				params_list.add(new BasicNameValuePair("mobile_number", phone));
				params_list.add(new BasicNameValuePair("pass_word", password));
				return ApiClient.localLogin(params_list,UserLoginActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null && result instanceof LoginResBean) {
					LoginResBean loginResBean = (LoginResBean) result;
					// A return code of 0 with null return_data leaves uid empty. In that case
					// nothing is stored, and onLoginSuccess reports a failure.
					if ("0".equals(loginResBean.return_code)) {
						LoginData loginData = loginResBean.return_data;
						String uid = "";
						if (loginData != null) {
							uid = loginData.uid;
						}
						UserLoginInfo loginInfo = new UserLoginInfo();
						loginInfo.userName = phone;
						loginInfo.passWord = password;
						loginInfo.id = uid;
						loginInfo.loginType = "local";
						loginInfo.isLogin = true;
						if (!TextUtils.isEmpty(uid)) {
							UserInfoStore.saveLoginInfo(UserLoginActivity.this, loginInfo);
							SmartPregnancyApplication.loginInfo = loginInfo;
						}
						onLoginSuccess(uid);
					} else {// 登录失败
						PromptDialogs.dismissTimedLoading();
						showToast("用户名密码不匹配");
					}
				} else {
					PromptDialogs.dismissTimedLoading();
					String msg = (String) result;
					showToast(msg);
				}
				loading = false;
			}
		}.execute();
	}
	
	
	/**
	 * 更新登录状态
	 */
	private void updateLoginStatus() {
		instance = this;
		// If a home screen exists, the broadcast asks it to refresh its login state; otherwise the
		// back button is hidden.
		if (HomeActivity.instance != null)
			sendBroadcast(new Intent("com.wellarix.smartpergnancy.ACTION_UPDATE_LONGIN_STATUS"));
		else 
			backButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 初始化布局
	 */
	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.et_cellphone);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		loginButton = (Button) findViewById(R.id.btn_login);
		forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
		registView = (TextView) findViewById(R.id.tv_regist);

		titleView.setText("登录");
		
		loginButton.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
		registView.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Rebuilds the text so that spaces sit only at indexes 3 and 8. Spaces elsewhere
				// are dropped, and when the builder reaches length 4 or 9 with a digit last, a
				// space is inserted before that digit. Example: 13812345678 becomes 138 1234 5678.
				if (s == null || s.length() == 0) {
					return;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < s.length(); i++) {
					if (i != 3 && i != 8 && s.charAt(i) == ' ') {
						continue;
					} else {
						sb.append(s.charAt(i));
						if ((sb.length() == 4 || sb.length() == 9)
								&& sb.charAt(sb.length() - 1) != ' ') {
							sb.insert(sb.length() - 1, ' ');
						}
					}
				}
				// setText runs this listener again, but the rebuilt text then equals the input, so
				// it stops after one pass.
				if (!sb.toString().equals(s.toString())) {
					// The cursor goes one past the edit point, stepping over a newly inserted
					// space when typing or back before it when deleting. Deleting a digit leaves
					// the cursor at the edit point.
					int index = start + 1;
					try {
						if (sb.charAt(start) == ' ') {
							if (before == 0) {
								index++;
							} else {
								index--;
							}
						} else {
							if (before == 1) {
								index--;
							}
						}
						phoneEdit.setText(sb.toString());
						phoneEdit.setSelection(index);
					} catch (Exception e) {
						// charAt or setSelection can throw for an index past the text end; the
						// exception is only logged.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	public void onLoginSuccess(String id) {
		PromptDialogs.dismissTimedLoading();
		// An empty uid keeps the page open with a failure toast.
		if (TextUtils.isEmpty(id)) {
			showToast("登录失败!");
		} else {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			closeLoginPage();
		}
	}
	
	/**
	 * Clears the static reference before finishing the page through the activity stack manager.
	 */
	public void closeLoginPage(){
		instance = null;
		ActivityStackManager.getInstance().finishActivity(UserLoginActivity.this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login://点击登录
			login();
			break;
		case R.id.tv_forget_password:
			// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from triggering onUserLeaveHint on
			// the login page.
			startActivity(new Intent(this, FindPassWordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
			break;
		case R.id.tv_regist:
			// Registration receives an empty TOKEN and a null ThirdLoginUserInfo, both merged into
			// the same intent extras.
			Bundle infoBundle = new Bundle();
			infoBundle.putSerializable("ThirdLoginUserInfo", null);

			Bundle bundle = new Bundle();
			bundle.putString("TOKEN", "");

			Intent intent=new Intent(UserLoginActivity.this, UserRegistActivity.class);
			intent.putExtras(bundle);
			intent.putExtras(infoBundle);
			startActivity(intent);
			break;
		}
	}
	
	final private int dismissMsg = 1;
	/**
	 * Messages whose what equals dismissMsg close the loading dialog on the main thread; other
	 * messages are ignored.
	 */
	Handler dismissHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case dismissMsg:
				PromptDialogs.dismissTimedLoading();
				break;
			default:
				break;
			}
		}
	};
}
