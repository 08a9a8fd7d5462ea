/*
 * Lets the user edit their email, using the title, edit field, hint text, toast and submit flow of
 * ChangeUserInfoBaseActivity. onCreate fills the field with the stored email. onSaveClicked trims
 * and checks the input, then submits uid and email. onSaveSucceeded stores the address locally,
 * sets result code 6 and closes the screen.
 */
package com.wellarix.thermometer.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.CommonUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @描述 修改邮箱
 */
public class ChangeEmailActivity extends ChangeUserInfoBaseActivity {
	/**
	 * Set in onSaveClicked and read in onSaveSucceeded, so the address stored locally is the one
	 * that was submitted.
	 */
	private String newEmail;

	@Override
	public void onSaveClicked() {
		newEmail = contentEdit.getText().toString().trim();
		// A blank or whitespace-only entry trims to "" and stops here with a toast, so nothing is
		// sent.
		if(TextUtils.isEmpty(newEmail)) {
			showToast("邮箱不能为空");
			return;
		}
		List<NameValuePair> nameValuePairs = CommonUtils.createParamList();
		nameValuePairs.add(new BasicNameValuePair("uid", userInfo.id));
		nameValuePairs.add(new BasicNameValuePair("email", newEmail));
		submitUserInfo(nameValuePairs);
	}

	@Override
	protected void onSaveSucceeded() {
		super.onSaveSucceeded();
		UserInfoStore.saveEmail(this, newEmail);
		// Result code 6 tells the calling screen that the email was changed.
		setResult(6);
		ActivityStackManager.getInstance().finishActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("邮箱");
		contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		infoText.setText("请填写常用的邮箱~~");
		contentEdit.setText(UserInfoStore.getEmail(this));
		// Moves the cursor to the end of the prefilled address.
		contentEdit.setSelection(contentEdit.getText().length());
	}
}
