/*
 * Registers a new account from a phone number, an SMS verification code and a password. Text
 * watchers on the three fields keep one validity flag each; the register button is enabled only
 * while all three hold, and the send-code button only while the phone has 11 characters. Sending a
 * code runs in an AsyncTask; on success a Timer ticks every second and posts to countdownHandler,
 * which relabels the button on the main thread. Registering posts the fields, plus any third-party
 * token, stores the login on success and moves to the home screen; the inherited loading flag
 * keeps requests from overlapping.
 */
package com.wellarix.thermometer.activity.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseViewActivity;
import com.wellarix.thermometer.activity.HomeActivity;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.entity.net.LoginResBean;
import com.wellarix.thermometer.entity.net.ThirdLoginUserInfo;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.view.PickerDialogs;
import com.wellarix.thermometer.widget.PromptDialogs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户注册界面
 */

public class UserRegistActivity extends BaseViewActivity
{
    private EditText cellphoneEdit;                                 // 手机号输入框

    private EditText passwordEdit;                                  // 密码输入框

    private Button registButton;                                    // 注册按钮

    private Button sendCodeButton;                                  // 发送验证码按钮

    private Button showPwdButton;                                   // 显示密码按钮

    private EditText authCodeEdit;                                  // 验证码输入框

    /**
     * Token passed in by the third-party login screen; when non-empty it is sent with the
     * registration and marks the new login as third-party.
     */
    private String token = "";                                      // 第三方登录的验证口令

    /**
     * Third-party profile from the intent; its loginType and tokenValue are copied into the saved
     * login only when token is also non-empty.
     */
    private ThirdLoginUserInfo thirdLoginInfo;                      // 第三放登录用户信息

    /**
     * Kept so the dialog's cancel button can dismiss the dialog that holds it.
     */
    private Dialog cancelDialog = null;

    // 更新登录状态
    public static final String ACTION_UPDATE_LOGIN_STATUS = "com.wellarix.smartpergnancy.ACTION_UPDATE_LONGIN_STATUS";

    /**
     * One flag per field, set by the text watchers and combined in isFormValid().
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;
    private boolean passwordValid = false;


    /**
     * bindViews() must run before readIntentExtras(), because the latter attaches watchers to the
     * fields and disables both buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.user_regist_layout);
        bindViews();
        readIntentExtras();
    }


    /**
     * Looks up the views and routes clicks on all three buttons to onClick(View).
     */
    private void bindViews(){
        cellphoneEdit = (EditText) findViewById(R.id.et_cellphone);
        authCodeEdit = (EditText) findViewById(R.id.et_auth_code);
        sendCodeButton = (Button) findViewById(R.id.btn_send_phonenumber);
        showPwdButton = (Button) findViewById(R.id.btn_show_pwd);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        registButton = (Button) findViewById(R.id.btn_regist);
        titleView.setText(R.string.regist);
        registButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        showPwdButton.setOnClickListener(this);
    }


    /**
     * A watcher only enables the register button when the whole form is valid, but any watcher
     * that finds its own field invalid disables it at once.
     */
    private void addTextWatchers(){
        cellphoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Exact length check: "1380000000" (10 characters) or a twelfth character both
                // clear phoneValid and disable both buttons. This may re-enable the send-code
                // button during a countdown; clicks are still ignored there by the label check in
                // onClick and by countingDown.
                if (s.length() == 11) {
                    setCodeButtonEnabled(true);
                    phoneValid = true;
                    if (isFormValid()){
                        setRegisterEnabled(true);
                    }
                } else {
                    phoneValid = false;
                    setCodeButtonEnabled(false);
                    setRegisterEnabled(false);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}


            @Override
            public void afterTextChanged(Editable s){}
        });

        authCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // The code must be exactly 6 characters; no check is made that they are digits.
                if (s.length() == 6) {
                    codeValid = true;
                    if (isFormValid()){
                        setRegisterEnabled(true);
                    }
                } else {
                    codeValid = false;
                    setRegisterEnabled(false);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}


            @Override
            public void afterTextChanged(Editable s){}
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Inclusive range: 6 and 13 characters pass, 5 or 14 fail.
                if (s.length() >= 6 && s.length() <= 13) {
                    passwordValid = true;
                    if (isFormValid()){
                        setRegisterEnabled(true);
                    }
                } else {
                    passwordValid = false;
                    setRegisterEnabled(false);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}


            @Override
            public void afterTextChanged(Editable s){}
        });
    }
    

    /**
     * 表单是否合法--三个输入框的内容都合法
     */
    private boolean isFormValid(){
        // Requires all three flags, so register stays disabled until every field has been edited
        // into range.
        return phoneValid && codeValid && passwordValid;
    }


    /**
     * 判断是否是从第三方登录界面跳转过来的
     */
    private void readIntentExtras(){
        // Bundle.getString returns null for a missing key, so token can be null here; doRegister
        // checks for that before sending it.
        Bundle extraBundle = this.getIntent().getExtras();
        token = extraBundle.getString("TOKEN");
        thirdLoginInfo= (ThirdLoginUserInfo) extraBundle.getSerializable("ThirdLoginUserInfo");
        // Watchers are added only after the extras are read, and both buttons start disabled,
        // since the flags all start false.
        addTextWatchers();
        setRegisterEnabled(false);
        setCodeButtonEnabled(false);
    }


    @Override
    public void onClick(View v){
        super.onClick(v);

        // Clicks on other ids fall through with only the base class handling.
        switch (v.getId()) {
            case R.id.btn_regist:
                doRegister();

                break;
            case R.id.btn_send_phonenumber:
                // Sends a request only while the button shows the initial or the retry label, so
                // clicks made while it reads the sending text or a seconds count do nothing.
                if (sendCodeButton.getText().equals("重新获取") || sendCodeButton.getText().equals("获取验证码")){
                    requestVerifyCode();
                }

                break;
            case R.id.btn_show_pwd:
                // Toggles between the masked and the visible password variations; any other input
                // type is treated as visible and switched to masked.
                if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPwdButton.setText("显示密码");
                } else {
                    passwordEdit.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                    showPwdButton.setText("显示字符");
                }

                // Keeps the cursor at the end of the existing text after the input type change.
                if (passwordEdit.getText().length() > 0) {
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                break;
        }
    }


    /**
     * 返回键点击
     * 
     */
    @Override
    protected void onBackClick(){
        // Leaves at once when all three fields are empty; otherwise asks for confirmation, because
        // leaving discards what was typed.
        String cellphoneString = cellphoneEdit.getText().toString();
        String passwordString = passwordEdit.getText().toString();
        String authCodeString = authCodeEdit.getText().toString();
        if (cellphoneString.equals("") && passwordString.equals("") && authCodeString.equals("")) {
            finish();
        } else {
            cancelDialog = PickerDialogs.showMessageDialog(UserRegistActivity.this, "取消注册",
                                                           "返回后已填写信息会清除, 确定退出吗?", "对，退出",
                                                           "算了，填完吧", new View.OnClickListener() {

                                                               @Override
                                                               public void onClick(View v){
                                                                   // Confirming finishes this activity through the
                                                                   // shared activity stack.
                                                                   ActivityStackManager.getInstance().finishActivity(UserRegistActivity.this);
                                                               }
                                                           }, new View.OnClickListener() {

                                                               @Override
                                                               public void onClick(View v){
                                                                   // Declining only closes the dialog and stays on the
                                                                   // form.
                                                                   if (cancelDialog != null) {
                                                                       cancelDialog.dismiss();
                                                                   }
                                                               }
                                                           });
        }
    }


    /**
     * Spaces are stripped from all three values before sending, so "138 0000 0000" is sent as
     * "13800000000"; the same stripped phone and password are later stored as the login.
     */
    private void doRegister(){
        CommonUtils.hideKeyboard(UserRegistActivity.this);
        final String phoneNumber = cellphoneEdit.getText().toString().replace(" ", "");
        final String password = passwordEdit.getText().toString().replace(" ", "");
        final String authCode = authCodeEdit.getText().toString().replace(" ", "");
        // Ignores the click while another request from this screen is running; onPreExecute sets
        // the flag and onPostExecute clears it.
        if (!loading) {
            new AsyncTask<Void, Void, Object>() {

                @Override
                protected void onPreExecute(){
                    super.onPreExecute();
                    PromptDialogs.showTimedLoading(UserRegistActivity.this, "请稍等", R.drawable.loading_dialog);
                    loading = true;
                }


                @Override
                protected Object doInBackground(Void... params){
                    List<NameValuePair> registParams = CommonUtils.createParamList();
                    registParams.add(new BasicNameValuePair("mobile_number", phoneNumber));
                    registParams.add(new BasicNameValuePair("verify_code", authCode));
                    registParams.add(new BasicNameValuePair("pass_word", password));
                    // The third-party token is added only when present, so a plain registration
                    // sends just the three fields.
                    if ((token != null) && !token.equals("")) {
                        registParams.add(new BasicNameValuePair("token_value", token));
                    }
                    return WellarixApi.basicRegister(registParams, UserRegistActivity.this);
                }


                @Override
                protected void onPostExecute(Object result){
                    super.onPostExecute(result);
                    // A LoginResBean means the server answered; any other result is shown as a
                    // message string in the last branch.
                    if (result != null && result instanceof LoginResBean) {
                        LoginResBean loginResBean = (LoginResBean) result;
                        String return_code = loginResBean.return_code;
                        // Return code "0" is success; every other known code only dismisses the
                        // loading dialog and shows its own message.
                        if (return_code.equals("0")) {
                            UserLoginInfo loginInfo = new UserLoginInfo();
                            loginInfo.userName = phoneNumber;
                            loginInfo.passWord = password;
                            loginInfo.id = loginResBean.return_data.uid;
                            loginInfo.isLogin = true;
                            // 如果第三方登录信息不为空，则当前登录方式是第三方登录, 否则登录方式是普通本地登录
                            if ((thirdLoginInfo != null) && !token.equals("")) {
                                loginInfo.loginType = thirdLoginInfo.loginType;
                                loginInfo.authToken = thirdLoginInfo.tokenValue;
                            } else {
                                loginInfo.loginType = "local";
                                loginInfo.authToken = "";
                            }
                            UserInfoStore.saveUserInfo(UserRegistActivity.this, loginInfo);
                            // 重置图片url为空
                            SharedPreferences imageUrlPreferences = UserRegistActivity.this.getSharedPreferences("iamge_url",
                                                                                                                 Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = imageUrlPreferences.edit();
                            editor.putString("USER_IMAGE", "");
                            editor.commit();
                            // Also published in the application-wide static field, so other
                            // screens see the new login without reading storage again.
                            SmartPregnancyApplication.loginInfo = loginInfo;
                            UserRegistActivity.this.showToast("注册成功");
                            PromptDialogs.dismissTimedLoading();
                            openActivity(HomeActivity.class);
                            // Closes the login page if it is open, so going back from the home
                            // screen does not return to it.
                            if (UserLoginActivity.instance != null) {
                                UserLoginActivity.instance.closeLoginPage();
                            }
                            // Removes this screen through the shared stack after the home screen
                            // has been opened.
                            ActivityStackManager.getInstance().finishActivity(UserRegistActivity.this);
                        } else if (return_code.equals("1")) {
                            PromptDialogs.dismissTimedLoading();
                            UserRegistActivity.this.showToast("注册失败");
                        } else if (return_code.equals("10008")) {
                            PromptDialogs.dismissTimedLoading();
                            UserRegistActivity.this.showToast("参数错误");
                        } else if (return_code.equals("10009")) {
                            PromptDialogs.dismissTimedLoading();
                            UserRegistActivity.this.showToast("身份认证失败");
                        } else if (return_code.equals("1001")) {
                            PromptDialogs.dismissTimedLoading();
                            UserRegistActivity.this.showToast("用户已存在");
                        } else if (return_code.equals("1002")) {
                            PromptDialogs.dismissTimedLoading();
                            UserRegistActivity.this.showToast("验证码错误");
                        } else if (return_code.equals("1003")) {
                            PromptDialogs.dismissTimedLoading();
                            UserRegistActivity.this.showToast("验证码过期");
                        } else {
                            PromptDialogs.dismissTimedLoading();
                            UserRegistActivity.this.showToast(loginResBean.return_message);
                        }
                    } else {
                        PromptDialogs.dismissTimedLoading();
                        UserRegistActivity.this.showToast((String) result);
                    }
                    // Cleared after every branch, success or failure, so the user can submit
                    // again.
                    loading = false;
                }
            }.execute();
        }

    }

    /**
     * Set true by the timer from its first tick until the countdown ends; between a successful
     * send and that first tick, only the button label blocks new requests.
     */
    private boolean countingDown = false; // 倒计时中, 禁止重新点击获取验证码
    /**
     * Held so onDestroy can stop the countdown.
     */
    private Timer countdownTimer;


    /**
     * 请求验证码
     */
    private void requestVerifyCode(){
        CommonUtils.hideKeyboard(UserRegistActivity.this);
        if (loading) {
            return;
        }
        if (countingDown) {
            return;
        }
        final String phone = cellphoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
    	if (phone.length() != 11){
    	    showToast("请输入11位手机号");
    	    return;
    	}
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                // Resets the countdown to 60 before each request, so a retry starts a fresh
                // minute.
                loading = true;
                countingDown = false;
                sendCodeButton.setText("发送中");
                countdownSeconds = 60;
            }

            @Override
            protected Object doInBackground(Void... params){
                List<NameValuePair> verifyCodeParams = CommonUtils.createParamList();
                verifyCodeParams.add(new BasicNameValuePair("mobile_number", phone));
                return WellarixApi.sendRegisterVerifyCode(verifyCodeParams, UserRegistActivity.this);
            }


            @Override
            protected void onPostExecute(Object result){
                super.onPostExecute(result);
                if (result != null && result instanceof BaseResponsBean) {
                    BaseResponsBean baseResponsBean = (BaseResponsBean) result;
                    String return_code = baseResponsBean.return_code;
                    // The timer first fires after 1 s and then every 1 s: tick 1 turns 60 into 59
                    // and shows "59秒", tick 60 shows "0秒", and tick 61 finds 0, clears
                    // countingDown, restores the retry label and cancels itself, about 61 s after
                    // success.
                    if (return_code.equals("0")) {
                        Timer timer = new Timer();
                        countdownTimer = timer;
                        timer.schedule(new TimerTask() {

                            // Runs on the Timer's own thread, so the button is changed only
                            // through countdownHandler and never from here.
                            @Override
                            public void run(){
                                if (countdownSeconds > 0) {
                                    countdownSeconds--;
                                    countingDown = true;
                                    countdownHandler.sendEmptyMessage(0);
                                } else {
                                    countingDown = false;
                                    countdownHandler.sendEmptyMessage(1);
                                    timer.cancel();
                                }
                            };
                        }, 1000, 1000);
                    } else {
                        // 验证码发送失败
                        sendCodeButton.setText("重新获取");
                        // Code "1001" means the number is already registered, code "1" is a
                        // generic failure, and anything else shows the server message.
                        if (return_code.equals("1001")){
                            showToast("该手机号已经注册");
                        } else if (return_code.equals("1")){
                            showToast("获取失败");
                        } else{
                            showToast(baseResponsBean.return_message); 
                        }
                       
                    }
                } else {
                    showToast("获取失败");
                    sendCodeButton.setText("重新获取");
                }
                // Cleared whatever the outcome, so a new code can be requested after a failure.
                loading = false;
            }
        }.execute();
    }

    /**
     * Created while the activity is built on the main thread, so its messages run on the main
     * thread and may touch views: what 0 shows the remaining seconds, what 1 shows the retry
     * label.
     */
    private Handler countdownHandler = new Handler() {

        public void handleMessage(Message msg){
            switch (msg.what) {
                case 0:
                    sendCodeButton.setText(countdownSeconds + "秒");
                    break;
                case 1:
                    sendCodeButton.setText("重新获取");
                    break;
            }
        };
    };

    /**
     * Written by the timer thread and read by the handler on the main thread; reset to 60 before
     * every request.
     */
    int countdownSeconds = 60;                                      // 倒计时秒数


    /**
     * Switches both the enabled state and the background, so the look always matches whether the
     * button accepts clicks.
     */
    private void setRegisterEnabled(boolean enabled){
        if (enabled) {
            registButton.setEnabled(true);
            registButton.setBackgroundResource(R.drawable.selector_shape_regist_activity_btn);
        } else {
            registButton.setEnabled(false);
            registButton.setBackgroundResource(R.drawable.widget_disable);
        }
    }


    /**
     * Besides the enabled state, changes the text colour and background so the disabled button
     * looks grey.
     */
    private void setCodeButtonEnabled(boolean enabled){
        if (enabled) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(getResources().getColor(R.color.color_base_titel));
            sendCodeButton.setBackgroundResource(R.drawable.selector_shape_regist_activity_code_btn);
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.gray_login_line));
            sendCodeButton.setBackgroundResource(R.drawable.selector_shape_regist_activity_code_btn_disable);
        }

    }

    /**
     * Cancelling the timer stops further ticks, and removing queued messages keeps the handler
     * from relabelling the button after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
