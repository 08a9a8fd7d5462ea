/*
 * Base screen for editing one user profile field. onCreate inflates a shared layout with an info
 * label, a text field and a save button, and loads the stored user info. The save button routes to
 * the subclass's onSaveClicked, and the subclass passes its form parameters to submitUserInfo.
 * UpdateUserInfoTask sends them through the update API call off the UI thread and reports the
 * outcome in a toast. The shared loading flag is set in onPreExecute and cleared in onPostExecute,
 * so no second request starts while one is pending.
 */
package com.wellarix.thermometer.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.widget.PromptDialogs;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class ChangeUserInfoBaseActivity extends BaseViewActivity {
	public TextView infoText;

	public EditText contentEdit;

	public Button saveButton;

	public UserLoginInfo userInfo;

	/**
	 * Subclasses build their parameter list here and hand it to submitUserInfo; onClick calls this
	 * for the btn_save id.
	 */
	public abstract void onSaveClicked();

	/**
	 * Called only when the server's return_code is "0"; it does nothing unless a subclass
	 * overrides it.
	 */
	protected void onSaveSucceeded() {
	}

	public void submitUserInfo(List<NameValuePair> parramList) {
		// execute runs onPreExecute synchronously on the UI thread, so loading is already true by
		// the time a second tap arrives.
		if (loading) {
			return;
		}
		new UpdateUserInfoTask().execute(parramList);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_save:
			this.onSaveClicked();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateContent(R.layout.change_nickname_layout);
		infoText = (TextView) findViewById(R.id.tv_info);
		contentEdit = (EditText) findViewById(R.id.et_content);
		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
		userInfo = UserInfoStore.getUserInfo(this);
	}

	public class UpdateUserInfoTask extends
			AsyncTask<List<NameValuePair>, Void, Object> {
		@Override
		protected Object doInBackground(List<NameValuePair>... params) {
			return WellarixApi.updateUserBasic(params[0],
					ChangeUserInfoBaseActivity.this);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			PromptDialogs.dismissTimedLoading();
			// A response bean is judged by its return_code; any other result is cast to String and
			// shown as the message, so the API call must return either a bean or a message string.
			if (result != null && result instanceof BaseResponsBean) {
				BaseResponsBean respons = (BaseResponsBean) result;
				if (respons.return_code.equals("0")) {
					ChangeUserInfoBaseActivity.this.showToast("修改成功");
					ChangeUserInfoBaseActivity.this.onSaveSucceeded();
				} else {
					// On failure the code and the message are joined with no separator between
					// them.
					ChangeUserInfoBaseActivity.this
							.showToast(respons.return_code
									+ respons.return_message);
				}
			} else {
				ChangeUserInfoBaseActivity.this.showToast((String) result);
			}

			// Cleared on every outcome, so the screen can submit again.
			ChangeUserInfoBaseActivity.this.loading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PromptDialogs.showTimedLoading(ChangeUserInfoBaseActivity.this,
					"请稍等", R.drawable.loading_dialog);
			ChangeUserInfoBaseActivity.this.loading = true;
		}
	}
}
