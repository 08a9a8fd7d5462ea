/*
 * Password-change screen. The save button validates the three trimmed inputs, builds a parameter
 * list with the stored user id and sends it through an AsyncTask to the password API. The task
 * shows a loading dialog and sets the loading flag before the request. When the request finishes,
 * it hides the dialog and reports the outcome by toast, and on success it stores the new password
 * and closes the screen.
 */
package com.wellarix.thermometer.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.http.ApiClient;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.widget.PromptDialogs;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @描述 修改密码
 */
public class ChangePasswordActivity extends BaseViewActivity {

	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	public TextView infoView;
	public Button saveButton;
	
	private UserLoginInfo userInfo;
	/**
	 * Kept in a field because onPostExecute, not submitPassword, saves it locally after the server
	 * accepts it.
	 */
	private String newPassword;

	public void submitPassword() {
		String oldPassword = oldPasswordInput.getText().toString().trim();
		
		newPassword = newPasswordInput.getText().toString().trim();
		
		String confirmPassword = confirmPasswordInput.getText().toString().trim();
		
		// Checks run in order and stop at the first failure, so only one toast is shown per tap.
		if (TextUtils.isEmpty(oldPassword)) {
			showToast("请输入原始密码");
			return;
		}
		
		if(TextUtils.isEmpty(newPassword)) {
			showToast("请输入新密码");
			return;
		}
		
		if(TextUtils.isEmpty(confirmPassword)){
			showToast("请再次输入新密码");
			return;
		}
		
		if(!newPassword.equals(confirmPassword)) {
			showToast("两次新密码不一致，请重新输入");
			return;
		}
		
		// The length bounds are inclusive, so 6 or 13 characters pass while 5 or 14 are rejected;
		// the length is measured after trim, so surrounding spaces don't count.
		if(newPassword.length()<6 || newPassword.length()>13) {
			showToast("密码长度应该在6~13之间");
			return;
		}
		
		List<NameValuePair> nameValuePairs = CommonUtils.createParamList();

		// userInfo is read from UserInfoStore in onCreate, so the id is whatever login record was
		// stored when the screen opened.
		nameValuePairs.add(new BasicNameValuePair("uid", userInfo.id));//用户id
		nameValuePairs.add(new BasicNameValuePair("new_pass_word", newPassword));//新密码
		nameValuePairs.add(new BasicNameValuePair("old_pass_word", oldPassword));//原始密码
		
		new ChangePasswordTask().execute(nameValuePairs);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_save:
			submitPassword();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.change_password_layout);
		infoView = (TextView) findViewById(R.id.tv_info);
		oldPasswordInput = (EditText) findViewById(R.id.et_old_pw);
		newPasswordInput = (EditText) findViewById(R.id.et_new_pw1);
		confirmPasswordInput = (EditText) findViewById(R.id.et_new_pw2);
		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
		titleView.setText("重置密码");
		infoView.setText("重置您的登录密码");
		
		userInfo = UserInfoStore.getLoginInfo(this);
	}
	
	public class ChangePasswordTask extends AsyncTask<List<NameValuePair>, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PromptDialogs.showTimedLoading(ChangePasswordActivity.this, "请稍等", R.drawable.loading_dialog);
			loading = true;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(List<NameValuePair>... arg0) {
			List<NameValuePair> nameValuePairs = arg0[0];
			return ApiClient.updatePassword(nameValuePairs,
					ChangePasswordActivity.this);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			PromptDialogs.dismissTimedLoading();
			// Any result that is not a BaseResponsBean, including null, is treated as an error
			// message string and shown as it is.
			if (result == null || !(result instanceof BaseResponsBean)) {
				showToast((String)result);
			} else {
				BaseResponsBean responseBean = (BaseResponsBean) result;

				// Return code "0" means success and "1006" means the old password was rejected;
				// any other code is shown together with the server message.
				if (responseBean.return_code.equals("0")) {
					showToast("修改成功");
					UserInfoStore.savePassword(ChangePasswordActivity.this, newPassword);
					ActivityStackManager.getInstance().finishActivity(ChangePasswordActivity.this);
				} else if (responseBean.return_code.equals("1006")){
					showToast("原始密码不对, 请重新输入");
				}else {
					showToast(responseBean.return_code
							+ responseBean.return_message);
				}
			}
			// Runs for every outcome, so the loading flag is always cleared.
			loading = false;
		}
	}
}
