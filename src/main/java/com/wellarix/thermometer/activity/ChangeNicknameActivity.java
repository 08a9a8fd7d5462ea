/*
 * Lets the user edit their nickname, using the title, edit field, hint text and submit flow of
 * ChangeUserInfoBaseActivity. The flow matches the email screen: it prefills the stored nickname
 * and rejects blank input. It then submits uid and nick_name, and on success stores the nickname,
 * sets result code 4 and finishes.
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
 * @描述 修改昵称
 */
public class ChangeNicknameActivity extends ChangeUserInfoBaseActivity {
	/**
	 * Carries the trimmed value from the click to the success handler, so the nickname saved
	 * locally matches the one submitted.
	 */
	private String newNickname;

	@Override
	public void onSaveClicked() {
		newNickname = contentEdit.getText().toString().trim();
		// Input of only spaces trims to "" and is rejected before any request is made.
		if(TextUtils.isEmpty(newNickname)) {
			showToast("昵称不能为空");
			return;
		}
		List<NameValuePair> nameValuePairs = CommonUtils.createParamList();
		nameValuePairs.add(new BasicNameValuePair("uid", userInfo.id));
		nameValuePairs.add(new BasicNameValuePair("nick_name", newNickname));
		submitUserInfo(nameValuePairs);
	}

	@Override
	protected void onSaveSucceeded() {
		super.onSaveSucceeded();
		UserInfoStore.saveNickname(this, newNickname);
		// Result code 4 tells the calling screen that the nickname was changed.
		setResult(4);
		ActivityStackManager.getInstance().finishActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("昵称");
		contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		infoText.setText("起一个好听的昵称吧~~");
		contentEdit.setText(UserInfoStore.getNickname(this));
		// Puts the cursor after the prefilled nickname.
		contentEdit.setSelection(contentEdit.getText().length());
	}
}
