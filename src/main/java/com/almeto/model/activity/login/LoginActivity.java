/*
 * Signs a user in, either automatically with the user and pwd saved in BaseSharedPreUtils or
 * through a form. onCreate reads the saved pair. If either is empty it builds the form through
 * Login(); otherwise it skips the form and sends the pair with the device id. Both paths share
 * responseCallBack. Code 100 stores the token and user detail and opens ModelActivity. Any other
 * code, or a network failure before the form exists, brings up the form. The form's login button
 * saves the typed pair before sending it, and its other buttons open registration or password
 * recovery.
 */
package com.almeto.model.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.UserDetailWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private String tag = "LoginActivity";
    /** 登录 **/
    private TextView loginTV;
    /** 注册 **/
    private TextView registerTV;
    /** 忘记用户名密码 **/
    private TextView forgetTV;
    /** 用户名 **/
    private EditText emailET;
    /** 密码 **/
    private EditText passwordET;
    /** 通过SharedPreferences获得用户名/密码 **/
    private String user;
    /**
     * user and pwd are shared by onCreate, onClick and the callback; on success the callback saves
     * whatever user holds at that moment.
     */
    private String pwd = "";
    private String deviceId = "";//获取设备唯一标识
    /**
     * Set from the ISREGISTEOK extra; only a false value makes initView prefill the form with the
     * saved credentials.
     */
    private boolean isregiste = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null){
            // The default is true, so the prefill happens only when a caller explicitly passes
            // false.
            isregiste = intent.getBooleanExtra("ISREGISTEOK", true);
        }
        // Must run before the getString calls below, which read from the storage it sets up.
        BaseSharedPreUtils.init(this);
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Read once here and reused by both the automatic and the form login requests.
        deviceId = tm.getDeviceId();
        user = BaseSharedPreUtils.getString("user");
        pwd = BaseSharedPreUtils.getString("pwd");
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)){
            this.Login();
        }else{
            // No content view is set on this path, so the screen has no form until the callback
            // either leaves or calls Login().
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ModelManager.getInstance().getDefaultUser().Login(user,pwd,deviceId,responseCallBack);
                 }
              }, 150);
        }

    }

    /**
     * Can run more than once, from onCreate and from both failure paths; each call re-inflates the
     * layout and finds the views again, so the fields are refreshed.
     */
    private void Login() {

        setContentView(R.layout.activity_login);
        //初始化页面
        initView();
        //绑定事件
        bindEvent();
    }

    private void initView(){
        loginTV = (TextView) findViewById(R.id.loginTV);
        emailET = (EditText) findViewById(R.id.emailET);
        // These locals shadow the fields and are reread from storage; after a form login they
        // equal what onClick just saved.
        String user = BaseSharedPreUtils.getString("user");
        passwordET = (EditText) findViewById(R.id.passwordET);
        String pwd = BaseSharedPreUtils.getString("pwd");
        registerTV = (TextView) findViewById(R.id.registerTV);
        forgetTV = (TextView) findViewById(R.id.forgetTV);
        if (isregiste == false){
            emailET.setText(user);
            passwordET.setText(pwd);
        }

    }

    private void bindEvent(){
        loginTV.setOnClickListener(this);
        registerTV.setOnClickListener(this);
        forgetTV.setOnClickListener(this);
    }


    /**
     * 进入注册页面
     */
    private void registe() {
        // finish() removes the login screen, so going back from registration does not return here.
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * 请求回调
     */
    TextHttpResponseHandler responseCallBack = new TextHttpResponseHandler() {
        // Logs the failure and toasts; a form that is already shown is left as it is.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_LONG).show();
            // An auto-login has shown no form yet: show it, so the user can retry.
            if (loginTV == null){
                Login();
            }
        }

        @Override
        public void onSuccess(int i, Header[] headers, String responseString) {
        	  // The trimmed body is parsed by fastjson into the wrapper; a null result changes
        	  // nothing on screen.
        	  String back = responseString.trim();
              UserDetailWrapper userDetailWrapper = JSON.parseObject(back,UserDetailWrapper.class);
              if (userDetailWrapper != null){
              	if(userDetailWrapper.getCode() == 100){
                     UserDetailBean userDetail = userDetailWrapper.getResult();
                     // The token and detail are stored only when a result is present, but the
                     // switch to ModelActivity happens either way.
                     if(userDetail != null){
                         BaseSharedPreUtils.putString("token",userDetail.getUserToken());
                         BaseSharedPreUtils.putObject("userdetailbean",userDetail);
                     }
              		// Only the user name is written here; on the form path both values were
              		// already saved in onClick.
              		BaseSharedPreUtils.putString("user",user);
                      Intent intent = new Intent(LoginActivity.this, ModelActivity.class);

                      startActivity(intent);
                      LoginActivity.this.finish();
                  }else{
                      // Any code other than 100 rebuilds the form, then shows the server message
                      // if it is not empty.
                      Login();
                      if (!ModelUtils.isNullOrEmpty(userDetailWrapper.getMessage())){
                      	showToast(userDetailWrapper.getMessage()+"");	
                      }
                  }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loginTV:
            	// The trimmed values overwrite the fields, so the callback later saves this user.
            	user = emailET.getText().toString().trim();
            	pwd = passwordET.getText().toString().trim();
            	// Only the user name is checked for emptiness here.
            	if(ModelUtils.isNullOrEmpty(user)){
            		showToast(R.string.name_empty);
            		return;
            	}
            	// Saved before the request, so the next onCreate tries these credentials
            	// automatically even if this request fails.
            	BaseSharedPreUtils.putString("user",user);
                BaseSharedPreUtils.putString("pwd",pwd);

                    ModelManager.getInstance().getDefaultUser().Login(user,pwd,deviceId,responseCallBack);
                break;
            case R.id.forgetTV:
                    //执行跳转
                    Intent forgetPwd = new Intent(this,ForgetPwdActivity.class);
                    // The recovery screen is opened without finishing this one, so going back
                    // returns here.
                    startActivity(forgetPwd);
                break;

            case R.id.registerTV:

                registe();

                break;
        }
    }
}
