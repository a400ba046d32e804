/*
 * Third and last registration step: collects QQ, WeChat and a self-introduction, plus optional
 * physical attributes from BackUpActivity, then posts the whole registration. getIntentData builds
 * the user bean from the earlier steps' extras, and initView restores the contact fields from the
 * draft saved in shared preferences under "registeruser". Tapping register runs saveData and then
 * registerHttpPost, in that order. On a success code the draft is cleared and LoginActivity is
 * opened.
 */
package com.almeto.model.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.UserDetailWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class RegisteStepThreeActivity extends BaseActivity implements View.OnClickListener{

    String TAG="RegisteStepThreeActivity";
    private ImageView backIV;
    private TextView explainTV;
    private EditText alternativeET;
    private EditText qqET;
    private EditText weichatET;
    private EditText introET;
    private LinearLayout registerLL;
    /**
     * Bean that is finally sent to the server, filled from the previous step's extras, the
     * BackUpActivity result and the three text fields.
     */
    private UserDetailBean user=new UserDetailBean();
    /**
     * Draft shared with RegisteStepTwoActivity through the "registeruser" preference, so values
     * typed here come back if the user returns to this screen.
     */
    private UserDetailBean registerUser;
    private String hair;
    private String skin_color;
    private String leg_length;
    private String eye;
    private String lang;
    private String others;
    /**
     * Registration path chosen in RegisterActivity: 0 also carries body measurements, 1 does not.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_register_step_three);
        getIntentData(getIntent());
        initView();
        bindEvent();
    }
    private void getIntentData(Intent dataIntent){
        // A missing extra defaults to 0, so it is handled as the measurement-carrying path.
        type = dataIntent.getIntExtra("register_type", 0);
        user.setType(type);
        // Measurements are read only for type 0; for type 1 those fields stay unset on the bean
        // and are passed on unset by registerHttpPost.
        if(type==0){
            user.setHeight(dataIntent.getStringExtra("height"));
            user.setWeight(dataIntent.getStringExtra("weight"));
            user.setChest(dataIntent.getStringExtra("chest"));
            user.setWaist(dataIntent.getStringExtra("waist"));
            user.setHips(dataIntent.getStringExtra("hips"));
            // The key "shose_size" must match the one RegisteStepTwoActivity writes, or the shoe
            // size arrives as null.
            user.setShoes_size(dataIntent.getStringExtra("shose_size"));
            user.setJob_type(dataIntent.getStringExtra("job_type"));
        }
        user.setUser(dataIntent.getStringExtra("user"));
        user.setPwd(dataIntent.getStringExtra("pwd"));
        user.setAvatar(dataIntent.getStringExtra("avatar"));
        user.setName(dataIntent.getStringExtra("name"));
        user.setSex(dataIntent.getStringExtra("sex"));
        user.setAddress(dataIntent.getStringExtra("address"));
        user.setPhone(dataIntent.getStringExtra("phone"));
    }
    private void getIntroIntentData(Intent data){
        user.setHair(data.getStringExtra("hair"));
        user.setSkin_color(data.getStringExtra("skin"));
        user.setLeg_length(data.getStringExtra("leg"));
        user.setEye(data.getStringExtra("eye"));
        user.setLang(data.getStringExtra("lang"));
        user.setOthers(data.getStringExtra("others"));
        // Shows the six values joined by commas; any missing extra shows up as the text "null"
        // through string concatenation.
        alternativeET.setText(data.getStringExtra("hair")+","+data.getStringExtra("skin")+","+data.getStringExtra("leg")+","+data.getStringExtra("eye")+","+data.getStringExtra("lang")+","+data.getStringExtra("others"));
    }
    private void initView() {
        explainTV= (TextView) findViewById(R.id.explainTV);
        if(type==0) {
            explainTV.setText(getResources().getString(R.string.model_register_type));
        }else if(type==1){
            explainTV.setText(getResources().getString(R.string.not_model_register_type));
        }
        registerLL= (LinearLayout) findViewById(R.id.registerLL);
        backIV = (ImageView) findViewById(R.id.backIV);
        alternativeET= (EditText) findViewById(R.id.alternativeET);
        qqET= (EditText) findViewById(R.id.qqET);
        weichatET= (EditText) findViewById(R.id.weichatET);
        introET= (EditText) findViewById(R.id.introET);
        LinearLayout alternativeLL=(LinearLayout) findViewById(R.id.alternativeLL);
        // Type 1 hides the attribute row, so that path never opens BackUpActivity and the
        // hair-to-others fields stay unset.
        if(type==1){
            alternativeLL.setVisibility(View.GONE);
        }
        if (BaseSharedPreUtils.getObject("registeruser") != null) {
            registerUser = (UserDetailBean) BaseSharedPreUtils.getObject("registeruser");
        }
        // The draft is restored only when its QQ is non-empty, so a draft holding only WeChat or
        // an introduction is not shown.
        if (registerUser != null&&!TextUtils.isEmpty(registerUser.getQq())) {
            qqET.setText(registerUser.getQq());
            weichatET.setText(registerUser.getWeixin());
            introET.setText(registerUser.getInfo());
        }
    }
    private void saveData(){
        // Empty fields are not copied into user, so they keep whatever the bean held before.
        if(!TextUtils.isEmpty(qqET.getText().toString())){
            user.setQq(qqET.getText().toString());
        }
        if(!TextUtils.isEmpty(weichatET.getText().toString())){
            user.setWeixin(weichatET.getText().toString());
        }
        if(!TextUtils.isEmpty(introET.getText().toString())){
            user.setInfo(introET.getText().toString());
        }
        if (registerUser == null) {
            registerUser = new UserDetailBean();
        }
        // The draft, by contrast, stores all three texts even when empty, so clearing a field also
        // clears it on the next restore.
        registerUser.setQq(qqET.getText().toString());
        registerUser.setWeixin(weichatET.getText().toString());
        registerUser.setInfo(introET.getText().toString());
        BaseSharedPreUtils.putObject("registeruser", registerUser);

    }
    private void bindEvent() {
        backIV.setOnClickListener(this);
        registerLL.setOnClickListener(this);
        alternativeET.setOnClickListener(this);

    }
    private void registerHttpPost(){
        // Quote characters are stripped from the avatar value before sending, and sex is passed on
        // as a string.
        ModelManager.getInstance().getDefaultUser().register(user.getType(),user.getUser(),user.getPwd(),user.getAvatar().replace("\"", ""),user.getName(),user.getSex()+"",
                user.getHeight(),user.getWeight(),user.getChest(),user.getWaist(),user.getHips(),user.getShoes_size(),
                user.getAddress(),user.getJob_type(),user.getPhone(),user.getQq(),user.getWeixin(),user.getInfo(),
                user.getHair(),user.getSkin_color(),user.getLeg_length(),user.getEye(),user.getLang(),user.getOthers(),new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                   Throwable throwable) {
                Log.e(TAG, "error="+responseString +"/Throwable="+throwable);
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A literal "message": null is turned into an empty string before fastjson parses
                // it; this matches only that exact spacing after the colon.
                UserDetailWrapper userDetailWrapper= JSON.parseObject(responseString.trim().replace("\"message\": null","\"message\": \"\""), UserDetailWrapper.class);
                if(userDetailWrapper!=null){
                    // Code 100 is treated as success; any other code falls through to the server
                    // message.
                    if(userDetailWrapper.getCode()==100){
                        Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_LONG).show();
                        Intent loginIntent=new Intent(RegisteStepThreeActivity.this,LoginActivity.class);
                        loginIntent.putExtra("ISREGISTEOK", true);
                        RegisteStepThreeActivity.this.startActivity(loginIntent);
                        // The draft is cleared only after success, so a failed attempt keeps the
                        // user's entries.
                        BaseSharedPreUtils.putObject("registeruser", null);
                        finish();
                    }else {
                        // If the server message is null or empty, a non-100 response shows
                        // nothing.
                        if (!ModelUtils.isNullOrEmpty(userDetailWrapper.getMessage())){
                            showToast(userDetailWrapper.getMessage()+"");
                        }
                    }
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 matches the BackUpActivity launch in onClick; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 10) {

            getIntroIntentData(data);


        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIV:
                finish();
                break;
            case R.id.alternativeET:
                Intent alternativeIntent=new Intent(this,BackUpActivity.class);
                startActivityForResult(alternativeIntent,10);
                break;
            case R.id.registerLL:
                // saveData has to run first, because registerHttpPost reads the contact fields
                // from user, not from the views.
                saveData();
                registerHttpPost();
                break;
            default:
                break;
        }
    }
}
