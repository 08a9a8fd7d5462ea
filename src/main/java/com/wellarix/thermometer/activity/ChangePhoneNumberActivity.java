/*
 * Phone-number edit screen built on the shared user-info editor. It pre-fills the stored number,
 * validates the new one and submits uid plus mobile_number. On success it saves the number
 * locally, returns result code 5 and closes.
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
 * @描述 修改手机号码
 */
public class ChangePhoneNumberActivity extends ChangeUserInfoBaseActivity {
	private String oldPhone;
	private String newPhone;

	@Override
	public void onSaveClicked() {
		newPhone = contentEdit.getText().toString().trim();
		if(TextUtils.isEmpty(newPhone)) {
			showToast("手机号不能为空");
			return;
		}
		// A number passes only with exactly 11 characters starting with "1", as "12345678901"
		// does; "2345678901" has 10 characters and fails this length check.
		if(newPhone.length() != 11) {
			showToast("手机号长度不合法");
			return;
		}
		if(!newPhone.startsWith("1")) {
			showToast("手机号格式不正确");
			return;
		}
		// An unchanged number closes the screen without sending any request.
		if(oldPhone.equals(newPhone)) {
			ActivityStackManager.getInstance().finishActivity(ChangePhoneNumberActivity.this);
			return;
		}
		List<NameValuePair> nameValuePairs = CommonUtils.createParamList();
		nameValuePairs.add(new BasicNameValuePair("uid", userInfo.id));
		nameValuePairs.add(new BasicNameValuePair("mobile_number",newPhone));
		submitUserInfo(nameValuePairs);
	}
	
	@Override
	protected void onSaveSucceeded() {
		super.onSaveSucceeded();
		UserInfoStore.savePhoneNumber(this, newPhone);
		setResult(5);
		ActivityStackManager.getInstance().finishActivity(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("手机号码");
		contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		infoText.setText("手机号码可用于找回密码，请先设置~~");
		oldPhone = UserInfoStore.getPhoneNumber(this);
		contentEdit.setText(oldPhone);
		// Places the cursor after the pre-filled number, so typing appends to it.
		contentEdit.setSelection(oldPhone.length());
	}
}
