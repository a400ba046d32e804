/*
 * Entry screen of registration: it clears the stored "userdetailbean" object and offers two
 * buttons that start RegisteStepOneActivity with register_type 0 or 1, which later steps use to
 * show or hide measurement fields.
 */
package com.almeto.model.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backIV;
    private TextView modelRegisterTV,notModelRegisterTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();
        bindEvent();
        // Preferences are initialised before the putObject call that follows.
        BaseSharedPreUtils.init(this);
        BaseSharedPreUtils.putObject("userdetailbean", null);
    }

    private void initView() {
        backIV = (ImageView) findViewById(R.id.backIV);
        modelRegisterTV=(TextView) findViewById(R.id.modelRegisterTV);
        notModelRegisterTV=(TextView) findViewById(R.id.notModelRegisterTV);
    }

    private void bindEvent() {
        backIV.setOnClickListener(this);
        modelRegisterTV.setOnClickListener(this);
        notModelRegisterTV.setOnClickListener(this);
    }
    /**
     * The type travels as the register_type extra that each later step reads.
     */
    private void startRegister(int type){
        Intent registerIntent=new Intent(this,RegisteStepOneActivity.class);
        registerIntent.putExtra("register_type", type);
        startActivity(registerIntent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIV:
                finish();
                break;
            case R.id.modelRegisterTV:
                startRegister(0);
                break;
            case R.id.notModelRegisterTV:
                startRegister(1);
                break;
            default:
                break;
        }
    }
}
