/*
 * Shows and edits the signed-in user's profile: avatar, nickname, cellphone, email, birthday and
 * linked third-party accounts. onCreate binds the views, and loadUserInfo then fills them from
 * UserInfoStore and the cached avatar and starts a background fetch of the account bindings.
 * Nickname, cellphone and email edits open other screens for a result (request codes 4, 5, 6), and
 * onActivityResult refreshes the matching row. Birthday, binding, unbind and avatar upload run as
 * AsyncTasks against ApiClient, which update views and local stores in onPostExecute. The
 * inherited loading flag is set by the birthday, binding and unbind tasks, and saveBirthday does
 * nothing while it is set.
 */
package com.wellarix.thermometer.activity.commensetting;

import a.b.a.g0;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseViewActivity;
import com.wellarix.thermometer.activity.ChangeEmailActivity;
import com.wellarix.thermometer.activity.ChangeNicknameActivity;
import com.wellarix.thermometer.activity.ChangePasswordActivity;
import com.wellarix.thermometer.activity.ChangePhoneNumberActivity;
import com.wellarix.thermometer.http.ApiClient;
import com.wellarix.thermometer.entity.DateBean;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.entity.net.ThirdPartyBoundState;
import com.wellarix.thermometer.entity.net.ThirdPartyBoundStateRequest;
import com.wellarix.thermometer.entity.net.UpLoadImage;
import com.wellarix.thermometer.entity.net.UpLoadImageRequest;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.preferences.ThirdPartyPrefs;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.StreamUtils;
import com.wellarix.thermometer.utils.AppContext;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.view.ConfirmDialogs;
import com.wellarix.thermometer.view.PickerDialogs;
import com.wellarix.thermometer.widget.PromptDialogs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yanzhenjie.permission.h;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoActivity extends BaseViewActivity{
	
	/**
	 * Rows for the linked-account section and each provider inside it; initViews hides all four,
	 * and only the binding fetch or the stored-id fallback shows them again.
	 */
	private LinearLayout qqLayout,wechatLayout, weiboLayout, thirdPartyLayout;
	/**
	 * Millisecond timestamp taken when the camera is launched, used as the name of the file the
	 * camera writes into.
	 */
	public long captureTime;

	/**
	 * Sends the avatar bytes built by uploadAvatar; the result is either an UpLoadImage or an
	 * error string from ApiClient.
	 */
	private class UploadImageTask extends AsyncTask<UpLoadImageRequest, Void, Object>	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// Any result that is not an UpLoadImage, including null, is cast to String and shown
			// as the error text.
			if (result != null && result instanceof UpLoadImage){
				UpLoadImage res = (UpLoadImage) result;
				if (res.return_code.equals("0")){
					// Stores the returned image URL under USER_IMAGE in the "iamge_url"
					// preferences; loadUserInfo reads this key when no cached bitmap exists for
					// the user.
					getSharedPreferences("iamge_url", MODE_PRIVATE).edit().putString("USER_IMAGE", res.return_data.personal_image_url).commit();
				}
				else{
					showToast(res.return_code+res.return_message);
				}
			} else {
				showToast((String)result);
			}
		}

		@Override
		protected Object doInBackground(UpLoadImageRequest... params){
			return ApiClient.uploadUserPortrait(params[0], UserInfoActivity.this);
		}
	}

	/**
	 * Posts the new birthday and, only on success, shows and persists the values held in the
	 * birthday field, so a failed call leaves the old text and stored value in place.
	 */
	public class UpdateBirthdayTask extends AsyncTask<List<NameValuePair>, Void, Object>{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Set before the request starts so a second confirm from the picker is ignored by
			// saveBirthday until this task ends.
			loading = true;
		}

		@Override
		protected void onPostExecute(Object result){
			super.onPostExecute(result);
			if (result != null && result instanceof BaseResponsBean){
				BaseResponsBean res = (BaseResponsBean) result;
				if (res.return_code.equals("0")){
					// monthOfYears is zero-based like Calendar.MONTH, so a stored 11 is shown as
					// month 12.
					int month = birthday.monthOfYears + 1;
					String birth = birthday.years + "-" + month + "-" + birthday.dayOfMonths;
					birthdayView.setText(birth);
					UserInfoStore.saveBirthday(UserInfoActivity.this, birthday);
				}
				else{
					showToast(res.return_code+res.return_message);
				}
			} else {
				showToast((String)result);
			}
			// Cleared on every outcome, success, server error or error string, so birthday saving
			// is never left blocked.
			loading = false;
		}

		@Override
		protected Object doInBackground(List<NameValuePair>... params){
			return ApiClient.updateUserBasic(params[0], UserInfoActivity.this);
		}

	}

	private LinearLayout imageLayout;

	private LinearLayout nicknameLayout;

	private LinearLayout emailLayout;

	private LinearLayout birthdayLayout;

	private TextView resetPasswordView;

	private ImageView avatarView;
	private TextView nicknameView;
	private TextView cellphoneView;
	private TextView emailView;
	private TextView birthdayView;
	/**
	 * Birthday being edited and shown; null until loaded from UserInfoStore or defaulted by
	 * showBirthdayDialog, with a zero-based month.
	 */
	private DateBean birthday;
	private Dialog birthdayDialog;
	private Dialog avatarDialog;
	/**
	 * Fixed output file set by cropImage and read back when the crop result (code 3) arrives.
	 */
	private Uri cropImageUri;
	/**
	 * Where the camera was told to write its photo; case 1 of onActivityResult crops this URI
	 * because the result Intent is not used for the camera.
	 */
	private Uri cameraImageUri;
	private UserLoginInfo userInfo;
	/**
	 * Reported back to the caller as the "upDateUI" extra in finishWithResult.
	 */
	private boolean userInfoChanged = false;
	/**
	 * These display names double as keys: onClick passes one to showUnbindConfirm, and the confirm
	 * and unbind callbacks compare against them to choose the stored id and the row to hide.
	 */
	private String wechatName="微信", weiboName="新浪微博", qqName="腾讯QQ";
	private Dialog unbindDialog = null;

	private void showBirthdayDialog(){
		// With no saved birthday the picker opens on today's date in the GMT+8 zone, month kept
		// zero-based from Calendar.MONTH.
		if (birthday == null){
			birthday = new DateBean();
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			birthday.years = now.get(Calendar.YEAR);
			birthday.monthOfYears = now.get(Calendar.MONTH);
			birthday.dayOfMonths = now.get(Calendar.DAY_OF_MONTH);
		}
		// Guards against stacking a second picker when the row is tapped again while one is open.
		if (birthdayDialog != null && birthdayDialog.isShowing()){
			return;
		}
		birthdayDialog = PickerDialogs.showBirthdayDialog(this, birthday, new View.OnClickListener(){

			@Override
			public void onClick(View v){
				birthdayDialog.dismiss();
			}
		}, new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// Saves before dismissing; saveBirthday reads whatever values the birthday field
				// holds at this moment.
				saveBirthday();
				birthdayDialog.dismiss();
			}
		});
	}

	private void saveBirthday(){
		// Skipped while any task holding the loading flag runs, including the binding fetch
		// started on open, so a confirm in that window is dropped silently.
		if (loading){
			return;
		}
		// Converts the zero-based month to one-based for the server; monthOfYears 0 is sent as
		// month 1.
		String dateStr = DateUtils2.formatDate(birthday.years, birthday.monthOfYears + 1, birthday.dayOfMonths);
		List<NameValuePair> params = CommonUtils.createParamList();
		params.add(new BasicNameValuePair("uid", userInfo.id));
		params.add(new BasicNameValuePair("birthday", dateStr));
		new UpdateBirthdayTask().execute(params);
	}

	private void updateBirthdayText(){
		// Reloads from the store, replacing any unsaved values in the birthday field.
		birthday = UserInfoStore.getBirthday(this);
		if (birthday != null){
			int month = birthday.monthOfYears + 1;
			birthdayView.setText(birthday.years + "-" + month + "-" + birthday.dayOfMonths);
		}
		else{
			birthdayView.setText("");
		}
	}

	private void showAvatarDialog(){
		// Prevents a second chooser while one is already showing.
		if (avatarDialog != null && avatarDialog.isShowing()){
			return;
		}
		avatarDialog = PickerDialogs.showImageChooserDialog(this, new View.OnClickListener(){

			@Override
			public void onClick(View v){
				avatarDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 0 routes the picked image to the gallery case of onActivityResult.
				startActivityForResult(intent, 0);
			}
		}, new View.OnClickListener(){

			@Override
			public void onClick(View v){
				avatarDialog.dismiss();
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				captureTime = System.currentTimeMillis();
				// The timestamp makes each capture file name distinct.
				File file = CommonUtils.getAzsFile(UserInfoActivity.this,captureTime+"");
				// From Android N onward the camera app needs a content URI from the FileProvider
				// plus a read grant; older versions accept a plain file URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					cameraImageUri  =  FileProvider.getUriForFile(UserInfoActivity.this, "com.wellarix.smartpregnancy.fileprovider", file);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				} else {
					cameraImageUri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				}
				// Request code 1 routes to the camera case, which crops cameraImageUri.
				startActivityForResult(intent, 1);
			}
		}, new View.OnClickListener(){

			@Override
			public void onClick(View v){
				avatarDialog.dismiss();
			}
		});
	}

	private void updateEmailText(){
		String email = UserInfoStore.getEmail(this);
		// An empty stored email shows a gray placeholder instead of a blank line.
		if (email.equals("")){
			emailView.setText("还没设置邮箱哦~~~");
			emailView.setTextColor(getResources().getColor(R.color.gray_login_line));
		}
		else{
			emailView.setText(email);
			emailView.setTextColor(getResources().getColor(R.color.color_base_titel));
		}
	}

	private void loadUserInfo(){
		// Loads the logged-in user; its id keys the avatar cache, the uploads and the binding
		// fetch.
		userInfo = UserInfoStore.getUserLoginInfo(this);
		// Avatar source order: the locally cached bitmap for this user, then the last uploaded URL
		// from preferences, then the default drawable.
		Bitmap bitmap = CommonUtils.getCachedBitmap(userInfo.id);
		if (bitmap != null){
			// A real avatar is shown at a fixed 80dp square with 10dp margins and rounded; the
			// default image instead uses wrap_content.
			int avatarSize = CommonUtils.dp2px(this,80);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize,avatarSize);
			int layoutMargin = CommonUtils.dp2px(this,10);
			params.setMargins(layoutMargin,layoutMargin,layoutMargin,layoutMargin);
			avatarView.setLayoutParams(params);
			bitmap = CommonUtils.toRoundBitmap(bitmap);
			avatarView.setImageBitmap(bitmap);
		}
		else{
			SharedPreferences prefs = UserInfoActivity.this.getSharedPreferences("iamge_url", MODE_PRIVATE);
			String path = prefs.getString("USER_IMAGE", "");
			if (!TextUtils.isEmpty(path)){
				ImageLoader.getInstance().displayImage(path, avatarView, new ImageLoadingListener(){
					// While loading, and on cancel or failure below, the default image is shown at
					// its natural size.
					@Override public void onLoadingStarted(String imageUri, View view){
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						int layoutMargin = CommonUtils.dp2px(UserInfoActivity.this, 10);
						params.setMargins(layoutMargin , layoutMargin ,layoutMargin ,layoutMargin);
						avatarView.setLayoutParams(params);
						avatarView.setImageResource(R.drawable.img_user);
					}

					@Override public void onLoadingCancelled(String imageUri, View view){
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						int layoutMargin = CommonUtils.dp2px(UserInfoActivity.this, 10);
						params.setMargins(layoutMargin , layoutMargin ,layoutMargin ,layoutMargin);
						avatarView.setLayoutParams(params);
						avatarView.setImageResource(R.drawable.img_user);
					}

					@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason){
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						int layoutMargin = CommonUtils.dp2px(UserInfoActivity.this, 10);
						params.setMargins(layoutMargin , layoutMargin ,layoutMargin , layoutMargin);
						avatarView.setLayoutParams(params);
						avatarView.setImageResource(R.drawable.img_user);
					}

					// Only a loaded image gets the 80dp square and the rounding.
					@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
						int avatarSize = CommonUtils.dp2px(UserInfoActivity.this,80);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize,avatarSize);
						int layoutMargin = CommonUtils.dp2px(UserInfoActivity.this,10);
						params.setMargins(layoutMargin,layoutMargin,layoutMargin,layoutMargin);
						Bitmap bitmap = CommonUtils.toRoundBitmap(loadedImage);
						avatarView.setLayoutParams(params);
						avatarView.setImageBitmap(bitmap);
					}
				});
			}
			else{
				setDefaultAvatar();
			}
		}
		updateNicknameText();
		updateCellphoneText();
		updateEmailText();
		updateBirthdayText();

		// Runs last, after every text row is filled, so the loading dialog it raises sits over a
		// populated screen.
		fetchThirdPartyBinding(userInfo.id);
	}

	private void updateNicknameText(){
		String nickname = UserInfoStore.getNickname(this);
		// An empty nickname shows a gray placeholder; a set one uses the pink text color.
		if (nickname.equals("")){
			nicknameView.setText("还没设置昵称哦~~~");
			nicknameView.setTextColor(getResources().getColor(R.color.gray_login_line));
		}
		else{
			nicknameView.setText(nickname);
			nicknameView.setTextColor(getResources().getColor(R.color.pink_text));
		}
	}

	private void showPermissionRationale(){
		// Cancel only closes the dialog; confirm goes on to the permission request, which opens
		// the chooser when it succeeds.
		new AlertDialog.Builder(this).setTitle(R.string.string_access_requirements).setMessage(R.string.string_camera_msg)
			.setNeutralButton(R.string.string_cancel, null).setPositiveButton(R.string.string_affirm, new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				requestCameraPermission();
			}
		}).create().show();
	}

	private void updateCellphoneText(){
		String cellphone = UserInfoStore.getCellphone(this);
		// For "local" logins the user name is shown in the cellphone row in place of the stored
		// cellphone, and onClick refuses to edit it.
		if (userInfo.loginType.equals("local")){
			String username = userInfo.userName;
			cellphoneView.setText(username);
			cellphoneView.setTextColor(getResources().getColor(R.color.color_base_titel));
		}else{
			if (cellphone.equals("")){
				cellphoneView.setText("还没设置手机号哦~~~");
				cellphoneView.setTextColor(getResources().getColor(R.color.gray_login_line));
			}
			else{
				cellphoneView.setText(cellphone);
				cellphoneView.setTextColor(getResources().getColor(R.color.color_base_titel));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			// Gallery result: the chosen image's URI is sent to the crop screen at 200x200 and
			// comes back as code 3.
			case 0: // picked from gallery
				if (resultCode == RESULT_OK && data != null){
					cropImage(data.getData(), 200, 200, 3);
				}
				break;
			// The camera result Intent is not read; the photo is expected at cameraImageUri given
			// as EXTRA_OUTPUT.
			case 1: // taken with camera
				if (resultCode == RESULT_OK){
					cropImage(cameraImageUri, 200, 200, 3);
				}
				break;
			// Crop result: first tries decoding the output file at 200x200, then falls back to a
			// bitmap in the "data" extra; if both give nothing the avatar is left unchanged.
			case 3:{ // cropped
				if (resultCode == RESULT_OK){
					Bitmap bitmap = null;
					if (cropImageUri != null){
						try{
							bitmap = AppContext.decodeSampledBitmap(cropImageUri.getPath(), 200, 200);
						} catch (Exception e){
							e.printStackTrace();
						}
					}
					if (bitmap == null && data != null){
						Bundle bundle = data.getExtras();
						if (bundle != null){
							bitmap = bundle.getParcelable("data");
						}
					}
					if (bitmap != null){
						// The square bitmap is cached under the user id before rounding, so the
						// cache and the upload hold the unrounded image.
						File file = CommonUtils.saveBitmapToCache(userInfo.id, bitmap);
						bitmap = CommonUtils.toRoundBitmap(bitmap);
						avatarView.setImageBitmap(bitmap);
						userInfoChanged = true;
						uploadAvatar(file);
					}
				}
				break;
			}
			// Cases 4, 5 and 6 run whatever the result code, so the row is refreshed from the
			// store even after a cancel; 4 and 5 also mark the profile changed.
			case 4:{ // nickname
				updateNicknameText();
				userInfoChanged = true;
				break;
			}
			case 6:{ // email
				updateEmailText();
				break;
			}
			case 5:{ // cellphone
				updateCellphoneText();
				userInfoChanged = true;
				break;
			}
		}
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()){
			case R.id.ll_image:{
				// The permission check's result picks between opening the chooser at once and
				// explaining the request first.
				if (hasCameraPermission()){
					showAvatarDialog();
				}else{
					showPermissionRationale();
				}
				break;
			}
			case R.id.ll_nickname:
				startActivityForResult(new Intent(this, ChangeNicknameActivity.class),4);
				break;
			case R.id.ll_email:
				startActivityForResult(new Intent(this, ChangeEmailActivity.class),6);
				break;
			case R.id.ll_cellphone:{
				// Local logins cannot change the cellphone, matching updateCellphoneText, which
				// shows the user name there.
				if (userInfo.loginType.equals("local")){
					showToast("手机号码登录，不能修改");
				}else{
					startActivityForResult(new Intent(this, ChangePhoneNumberActivity.class),5);
				}
				break;
			}
			case R.id.ll_birthday:{
				showBirthdayDialog();
				break;
			}
			case R.id.tv_reset_password:
				startActivity(new Intent(this, ChangePasswordActivity.class));
				break;
			// Each provider has two view ids that lead to the same confirm dialog.
			case R.id.img_wechat:
			case R.id.img_wechat1:
				showUnbindConfirm(wechatName);
				break;
			case R.id.img_weibo:
			case R.id.img_weibo1:
				showUnbindConfirm(weiboName);
				break;
			case R.id.img_qq:
			case R.id.img_qq1:
				showUnbindConfirm(qqName);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Content must be inflated before initViews looks up views, and views must exist before
		// loadUserInfo fills them.
		inflateContent(R.layout.userinfo_layout);
		initViews();
		loadUserInfo();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is consumed here so it leaves through finishWithResult and reports the
		// changed flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void fetchThirdPartyBinding(final String userId){
		new AsyncTask<Void, Void, Object>(){
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				// Raises the timed loading dialog and sets loading, which blocks birthday saving
				// until the response is handled.
				PromptDialogs.showTimedLoading(UserInfoActivity.this,"正在获取帐号关联信息...",R.drawable.loading_dialog);
				loading = true;
			}

			@Override
			protected void onPostExecute(Object result){
				super.onPostExecute(result);
				PromptDialogs.dismissTimedLoading();
				if(result!=null && result instanceof ThirdPartyBoundState){
					ThirdPartyBoundState res = (ThirdPartyBoundState) result;
					// On success each entry is matched by its thirdParty value, "QQ", "WeiBo" or
					// "WeChat"; its id is stored for unbinding and its row plus the section are
					// shown. Stored ids for providers missing from the list are left as they were.
					if(res.return_code.equals("0")){
						List<ThirdPartyBoundStateRequest> boundList = res.return_data;
						// An empty or null list shows no rows and leaves stored ids as they are.
						if (boundList != null && boundList.size()>0) {
							for (int i = 0; i < boundList.size(); i++) {
								if (boundList.get(i).thirdParty.equals("QQ")){
									ThirdPartyPrefs.saveQqId(UserInfoActivity.this, boundList.get(i).id);
									thirdPartyLayout.setVisibility(View.VISIBLE);
									qqLayout.setVisibility(View.VISIBLE);
								} else if (boundList.get(i).thirdParty.equals("WeiBo")){
									ThirdPartyPrefs.saveSinaId(UserInfoActivity.this, boundList.get(i).id);
									thirdPartyLayout.setVisibility(View.VISIBLE);
									weiboLayout.setVisibility(View.VISIBLE);
								} else if (boundList.get(i).thirdParty.equals("WeChat")){
									ThirdPartyPrefs.saveWechatId(UserInfoActivity.this, boundList.get(i).id);
									thirdPartyLayout.setVisibility(View.VISIBLE);
									wechatLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					} else {
						showToast(res.return_message);
						// fall back to the locally stored bindings
						if(!ThirdPartyPrefs.getQqId(UserInfoActivity.this).equals("")){
							thirdPartyLayout.setVisibility(View.VISIBLE);
							qqLayout.setVisibility(View.VISIBLE);
						}
						if(!ThirdPartyPrefs.getSinaId(UserInfoActivity.this).equals("")){
							thirdPartyLayout.setVisibility(View.VISIBLE);
							weiboLayout.setVisibility(View.VISIBLE);
						}
						if(!ThirdPartyPrefs.getWechatId(UserInfoActivity.this).equals("")){
							thirdPartyLayout.setVisibility(View.VISIBLE);
							wechatLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				// Cleared for every outcome; a null or non-ThirdPartyBoundState result shows no
				// rows and no message.
				loading=false;
			}

			@Override
			protected Object doInBackground(Void... voids){
				List<NameValuePair> params = CommonUtils.createParamList();
				params.add(new BasicNameValuePair("uid", userId));
				return ApiClient.getThirdPartyBoundState(params, UserInfoActivity.this);
			}
		}.execute();
	}


	/**
	 * The title bar's back and right buttons both finish with the same result as the back key.
	 */
	@Override protected void onBackClick(){
		finishWithResult();
	}

	@Override protected void onRightClick(){
		super.onRightClick();
		finishWithResult();
	}

	private void finishWithResult(){
		Intent resultData = new Intent();
		resultData.putExtra("upDateUI",userInfoChanged);
		// The changed flag travels in the extras of a RESULT_CANCELED result; the caller reads
		// "upDateUI" rather than the result code.
		setResult(RESULT_CANCELED, resultData);
		// Finishes through ActivityStackManager rather than calling finish directly.
		ActivityStackManager.getInstance().finishActivity(this);
	}

	/**
	 * Returns the library check for the two permission constants passed; onClick opens the chooser
	 * directly only when this returns true.
	 */
	private boolean hasCameraPermission(){
		return com.yanzhenjie.permission.b.a(this, com.yanzhenjie.permission.e.a_2.b, com.yanzhenjie.permission.e.a_2.i);
	}

	private void requestCameraPermission(){
		new h.a_2(){
			@Override public void a(){
				showAvatarDialog();
			}
		};

		// The first callback registered opens the avatar chooser; the second passes the list it
		// receives back to the library together with this activity.
		com.yanzhenjie.permission.b.b(this).c().a(com.yanzhenjie.permission.e.a_2.b, com.yanzhenjie.permission.e.a_2.i).a(new com.yanzhenjie.permission.a_2<List<String>>(){
			@Override
			public void a(List<String> permissions){
				showAvatarDialog();
			}
		}).b(new com.yanzhenjie.permission.a_2<List<String>>(){
			@Override public void a(@g0 List<String> permissions){
				com.yanzhenjie.permission.b.a(UserInfoActivity.this, permissions);
			}
		}).start();
	}

	private void initViews(){
		imageLayout = (LinearLayout) findViewById(R.id.ll_image);
		nicknameLayout = (LinearLayout) findViewById(R.id.ll_nickname);
		emailLayout = (LinearLayout) findViewById(R.id.ll_email);
		birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
		resetPasswordView = (TextView) findViewById(R.id.tv_reset_password);
		avatarView = (ImageView) findViewById(R.id.iv_userimage);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		cellphoneView = (TextView) findViewById(R.id.tv_cellphone);
		emailView = (TextView) findViewById(R.id.tv_email);
		birthdayView = (TextView) findViewById(R.id.tv_birthday);
		imageLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		resetPasswordView.setOnClickListener(this);
		// The title and right-button setup use views from the base class, so they require
		// inflateContent to have run.
		titleView.setText("我的资料");
		rightButton.setBackgroundResource(R.drawable.icon_finish);
		rightLayout.setVisibility(View.VISIBLE);
		qqLayout = (LinearLayout)findViewById(R.id.ll_qq);
		wechatLayout = (LinearLayout)findViewById(R.id.ll_wechat);
		weiboLayout = (LinearLayout)findViewById(R.id.ll_weibo);
		thirdPartyLayout = (LinearLayout)findViewById(R.id.ll_thirdParty);
		// The linked-account section starts hidden and is revealed only by fetchThirdPartyBinding.
		thirdPartyLayout.setVisibility(View.GONE);
		qqLayout.setVisibility(View.GONE);
		wechatLayout.setVisibility(View.GONE);
		weiboLayout.setVisibility(View.GONE);

	}

	/**
	 * Same default appearance as the loading, cancel and failure callbacks in loadUserInfo: the
	 * built-in image at natural size with 10dp margins.
	 */
	private void setDefaultAvatar(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		int layoutMargin = CommonUtils.dp2px(this, 10);
		params.setMargins(layoutMargin , layoutMargin ,layoutMargin ,layoutMargin);
		avatarView.setLayoutParams(params);
		avatarView.setImageResource(R.drawable.img_user);
	}

	/**
	 * Sends the stored provider id for removal; thirdParty is a display name used afterwards to
	 * pick which row to hide.
	 */
	private void unbindThirdParty(final String id,final String thirdParty){
		new AsyncTask<Void, Void, Object>(){

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				PromptDialogs.showTimedLoading(UserInfoActivity.this,"正在解除关联...",R.drawable.loading_dialog);
				loading = true;
			}

			@Override
			protected void onPostExecute(Object result){
				super.onPostExecute(result);
				PromptDialogs.dismissTimedLoading();
				if (result != null && result instanceof BaseResponsBean)
				{
					BaseResponsBean res = (BaseResponsBean) result;
					if (res.return_code.equals("0"))
					{
						showToast("成功解除关联");
						// Hides only the matching row; the section itself is hidden once all three
						// rows are gone.
						if (thirdParty.equals(wechatName)){
							wechatLayout.setVisibility(View.GONE);
						}else if (thirdParty.equals(weiboName)){
							weiboLayout.setVisibility(View.GONE);
						}else if (thirdParty.equals(qqName)){
							qqLayout.setVisibility(View.GONE);
						}
						if (wechatLayout.getVisibility() == View.GONE && weiboLayout.getVisibility() == View.GONE && qqLayout.getVisibility() == View.GONE){
							thirdPartyLayout.setVisibility(View.GONE);
						}
					}
					else{
						showToast(res.return_message);
					}
				}
				// Cleared on every outcome; a null or non-BaseResponsBean result shows no message.
				loading = false;
			}

			@Override
			protected Object doInBackground(Void... voids){
				List<NameValuePair> params = CommonUtils.createParamList();
				params.add(new BasicNameValuePair("id", id));
				return ApiClient.unbindThirdParty(params, UserInfoActivity.this);
			}
		}.execute();
	}

	private void showUnbindConfirm(final String thirdPartyName){
		// The dialog is kept in a field so both button listeners can dismiss it.
		unbindDialog = ConfirmDialogs.showConfirmDialog(this, "是否与" + thirdPartyName + "解除关联?", new View.OnClickListener(){
			@Override public void onClick(View v){
				unbindDialog.dismiss();
			}
		}, new View.OnClickListener(){
			@Override public void onClick(View v){
				unbindDialog.dismiss();
				// Looks up the stored id for the chosen provider; a name matching none of the
				// three sends no request.
				if (thirdPartyName.equals(wechatName)){
					unbindThirdParty(ThirdPartyPrefs.getWechatId(UserInfoActivity.this), wechatName);
				} else if (thirdPartyName.equals(weiboName)){
					unbindThirdParty(ThirdPartyPrefs.getSinaId(UserInfoActivity.this), weiboName);
				} else if (thirdPartyName.equals(qqName)){
					unbindThirdParty(ThirdPartyPrefs.getQqId(UserInfoActivity.this), qqName);
				}
			}
		});
	}

	/**
	 * Launches the system crop action for a square (1:1) image of outputX by outputY; the result
	 * returns under requestCode, which callers set to 3.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		// The crop output always goes to one fixed file on external storage, overwritten by each
		// crop; case 3 decodes it from here.
		cropImageUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/crop_temp.jpg");
		intent.putExtra("output", cropImageUri);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("noFaceDetection", true);
		}
		// A repeated putExtra on the same key replaces the earlier value, so this format string is
		// what the crop screen receives.
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, requestCode);
	}

	private void uploadAvatar(File uploadFile){
		// A missing or null file skips both the broadcast and the upload.
		if (uploadFile != null && uploadFile.exists()){
			byte[] picByte = StreamUtils.readFileBytes(uploadFile);
			// Broadcasts the raw bytes locally under "receive_head_portrait_image_action" with key
			// "iamgeKey" before the upload result is known.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("receive_head_portrait_image_action").putExtra("iamgeKey",picByte));
			UpLoadImageRequest request = new UpLoadImageRequest();
			request.uid = userInfo.id;
			request.personal_image = picByte;
			// Upload runs in the background; on success UploadImageTask stores the new image URL
			// for later loads.
			new UploadImageTask().execute(request);
		}
	}

}
