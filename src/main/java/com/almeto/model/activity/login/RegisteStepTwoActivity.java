/*
 * Second registration step: collects name, sex, area and phone, and for type 0 also height,
 * weight, bust-waist-hip, shoe size and profession. Sex comes from a dialog, while measurements,
 * city and profession come from picker activities and return through onActivityResult. Text
 * watchers limit field lengths. nextStep validates the fields, forwards everything to
 * RegisteStepThreeActivity as extras, mirrors it into the "registeruser" preference draft and
 * closes this screen.
 */
package com.almeto.model.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.bean.UserDetailBean;

/**
 * 注册
 */
public class RegisteStepTwoActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backIV;
    private TextView nextStepTV;
    private TextView explainTV;
    private EditText userNameET;
    private EditText heightET;
    private EditText weightET;
    private EditText bwhET;
    private EditText shoesET;
    private EditText areaET;
    private EditText professionTypeET;
    private EditText mobilePhoneET;
    private EditText sexET;

    /**
     * Chest, waist and hips stay null until BWHActivity returns with request code 8.
     */
    private String chest;
    private String waist;
    private String hips;

    /**
     * Profession code from ProfressionTypeActivity; the field itself shows the separate job_name.
     */
    private String job_type;
    private int type;

    private String user;
    private String pwd;
	private String avatar;
    private UserDetailBean registerUser;

    private String area;
    /**
     * Set by choseSexDialog to 0 for women or 1 for men; it stays 0 if the dialog is never used.
     */
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_register_step_two);
        getIntentData(getIntent());
        initView();
        bindEvent();
    }

    private void getIntentData(Intent dataIntent){
        // A missing register_type defaults to 0, which shows all measurement rows.
        type = dataIntent.getIntExtra("register_type", 0);
        user=dataIntent.getStringExtra("user");
        pwd=dataIntent.getStringExtra("pwd");
        avatar=dataIntent.getStringExtra("avatar");
    }
    private void initView() {
        explainTV= (TextView) findViewById(R.id.explainTV);
        if(type==0) {
            explainTV.setText(getResources().getString(R.string.model_register_type));
        }else if(type==1){
            explainTV.setText(getResources().getString(R.string.not_model_register_type));
        }
        backIV = (ImageView) findViewById(R.id.backIV);
        nextStepTV= (TextView) findViewById(R.id.nextStepTV);
        userNameET= (EditText) findViewById(R.id.userNameET);
        sexET= (EditText) findViewById(R.id.sexET);
        heightET= (EditText) findViewById(R.id.heightET);
        weightET= (EditText) findViewById(R.id.weightET);
        bwhET= (EditText) findViewById(R.id.bwhET);
        shoesET= (EditText) findViewById(R.id.shoesET);
        areaET= (EditText) findViewById(R.id.areaET);
        professionTypeET= (EditText) findViewById(R.id.professionTypeET);
        mobilePhoneET= (EditText) findViewById(R.id.mobilePhoneET);
        LinearLayout heightLL=(LinearLayout)findViewById(R.id.heightLL);
        LinearLayout weightLL=(LinearLayout)findViewById(R.id.weightLL);
        LinearLayout bwhLL=(LinearLayout)findViewById(R.id.bwhLL);
        LinearLayout shoesLL=(LinearLayout)findViewById(R.id.shoesLL);
        LinearLayout professionTypeLL=(LinearLayout)findViewById(R.id.professionTypeLL);
        // For type 1 the measurement rows are hidden; nextStep neither checks nor forwards their
        // values.
        if(type==1){
            heightLL.setVisibility(View.GONE);
            weightLL.setVisibility(View.GONE);
            bwhLL.setVisibility(View.GONE);
            shoesLL.setVisibility(View.GONE);
            professionTypeLL.setVisibility(View.GONE);
        }
        if (BaseSharedPreUtils.getObject("registeruser") != null) {
            registerUser = (UserDetailBean) BaseSharedPreUtils.getObject("registeruser");
        }
        // Restoring needs a saved name. Sex, bust-waist-hip and profession are not restored, so
        // they must be chosen again.
        if (registerUser != null && registerUser.getName() != null) {
            userNameET.setText(registerUser.getName());
            heightET.setText(registerUser.getHeight());
            weightET.setText(registerUser.getWeight());
            shoesET.setText(registerUser.getShoes_size());
            areaET.setText(registerUser.getAddress());
            mobilePhoneET.setText(registerUser.getPhone());
        }
    }

    private void bindEvent() {
        backIV.setOnClickListener(this);
        sexET.setOnClickListener(this);
        nextStepTV.setOnClickListener(this);
        bwhET.setOnClickListener(this);
        professionTypeET.setOnClickListener(this);
        areaET.setOnClickListener(this);
        // Caps the name at six characters.
        userNameET.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private boolean isEdit = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = userNameET.getSelectionStart();
                selectionEnd = userNameET.getSelectionEnd();
                // When the length exceeds six, a max_length toast is shown and the character just
                // before the cursor is removed; the text is then set again with the cursor put
                // back.
                if (temp.length() > 6) {
                    Toast.makeText(RegisteStepTwoActivity.this,
                            R.string.max_length,
                            Toast.LENGTH_SHORT).show();
                    // The range selectionStart-1 to selectionEnd covers the character typed last;
                    // with a collapsed cursor at 7, characters 6 to 7 are removed.
                    editable.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionStart;
                    // setText fires the watcher again, and the length check runs on the shortened
                    // text.
                    userNameET.setText(editable);
                    userNameET.setSelection(tempSelection);
                }
            }
        });
        // Same trimming as the name field, but with a limit of three characters.
        heightET.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private boolean isEdit = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = heightET.getSelectionStart();
                selectionEnd = heightET.getSelectionEnd();
                if (temp.length() > 3) {
                    Toast.makeText(RegisteStepTwoActivity.this,
                            R.string.max_length,
                            Toast.LENGTH_SHORT).show();
                    editable.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionStart;
                    heightET.setText(editable);
                    heightET.setSelection(tempSelection);
                }
            }
        });
        // Same trimming with a limit of two characters.
        shoesET.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private boolean isEdit = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = shoesET.getSelectionStart();
                selectionEnd = shoesET.getSelectionEnd();
                if (temp.length() > 2) {
                    Toast.makeText(RegisteStepTwoActivity.this,
                            R.string.max_length,
                            Toast.LENGTH_SHORT).show();
                    editable.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionStart;
                    shoesET.setText(editable);
                    shoesET.setSelection(tempSelection);
                }
            }
        });
        mobilePhoneET.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private boolean isEdit = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = shoesET.getSelectionStart();
                selectionEnd = shoesET.getSelectionEnd();
                // Above twelve characters only a toast is shown; nothing is removed.
                if (temp.length() > 12) {
                    Toast.makeText(RegisteStepTwoActivity.this,
                            R.string.max_length,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private boolean checkData(){
        String userName = userNameET.getText().toString();
        String sex=sexET.getText().toString();
        String height=heightET.getText().toString();
        String weight=weightET.getText().toString();
        String shoe=shoesET.getText().toString();
        String area=areaET.getText().toString();
        String professionType=professionTypeET.getText().toString();
        String mobilePhone=mobilePhoneET.getText().toString();


        // Only name, sex, area and phone are required, so measurements and profession may be empty
        // even for type 0.
        if( TextUtils.isEmpty(userName) || TextUtils.isEmpty(sex) || TextUtils.isEmpty(area) || TextUtils.isEmpty(mobilePhone)) {
            showToast(R.string.text_not_empty);
            return false;
        }
        // Names containing the kefu string resource are rejected.
        if(userName.contains(getString(R.string.kefu))){
            showToast(R.string.notkefu);
            return false;
        }
        return true;
    }
    private void nextStep(){
        // The draft object exists even when validation fails, but it is saved only after
        // validation passes.
        if (registerUser == null) {
            registerUser = new UserDetailBean();
        }
        if (!checkData()) {
            return;
        }
        Intent nextStepIntent = new Intent(this, RegisteStepThreeActivity.class);
        nextStepIntent.putExtra("register_type", type);
        nextStepIntent.putExtra("user", user);
        nextStepIntent.putExtra("pwd", pwd);
        nextStepIntent.putExtra("avatar", avatar);
        nextStepIntent.putExtra("name", userNameET.getText().toString());
        // Sex is sent as the numeric code ("0" or "1"), not as the displayed text.
        nextStepIntent.putExtra("sex", sex+"");
        nextStepIntent.putExtra("address", areaET.getText().toString());
        nextStepIntent.putExtra("phone", mobilePhoneET.getText().toString());
        // The draft receives the same values as the intent, so returning to this screen restores
        // them.
        registerUser.setUser(user);
        registerUser.setName(userNameET.getText().toString());
        registerUser.setSex(sex+"");
        registerUser.setAddress(areaET.getText().toString());
        registerUser.setPhone(mobilePhoneET.getText().toString());
        // Measurement extras are added only for type 0, matching the type check in
        // RegisteStepThreeActivity.getIntentData.
        if(type==0) {
            nextStepIntent.putExtra("height", heightET.getText().toString());
            nextStepIntent.putExtra("weight", weightET.getText().toString());
            nextStepIntent.putExtra("chest", chest);
            nextStepIntent.putExtra("waist", waist);
            nextStepIntent.putExtra("hips", hips);
            // The key "shose_size" is what RegisteStepThreeActivity reads.
            nextStepIntent.putExtra("shose_size", shoesET.getText().toString());
            nextStepIntent.putExtra("job_type", job_type);
            registerUser.setHeight(heightET.getText().toString());
            registerUser.setWeight(weightET.getText().toString());
            registerUser.setChest(chest);
            registerUser.setWaist(waist);
            registerUser.setHips(hips);
            registerUser.setShoes_size(shoesET.getText().toString());
            registerUser.setJob_type(job_type);
        }

        // The draft is saved before the next step starts, and finish means Back from step three
        // does not return here.
        BaseSharedPreUtils.putObject("registeruser", registerUser);
        startActivity(nextStepIntent);
        finish();
    }
    private void choseSexDialog(){

        String[] items = {getResources().getString(R.string.women),
                getResources().getString(R.string.man)};
        AlertDialog sexDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.sex))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Item 0 is women and every other index is man, matching the order of
                        // items.
                        if (0 == item) {
                            sexET.setText(getString(R.string.women));
                            sex=0;
                        } else {
                            sexET.setText(getString(R.string.man));
                            sex=1;
                        }

                    }
                }).create();
        sexDialog.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIV:
                finish();
                break;
            case R.id.nextStepTV:
                nextStep();
                break;
            case R.id.sexET:
                choseSexDialog();
                break;
            case R.id.bwhET:
                // Request codes 8 (measurements), 11 (city) and 9 (profession) are matched in
                // onActivityResult.
                Intent intent=new Intent(this,BWHActivity.class);
                startActivityForResult(intent,8);
                break;
            case R.id.areaET:
                Intent cityIntent=new Intent(this,CityActivity.class);
                startActivityForResult(cityIntent,11);
                break;
            case R.id.professionTypeET:
                Intent typeIntent=new Intent(this,ProfressionTypeActivity.class);
                // Passes from_type 22 to the profession picker.
                typeIntent.putExtra("from_type", 22);
                startActivityForResult(typeIntent,9);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if(requestCode==8&&data!=null) {
                chest=data.getStringExtra("chest");
                waist=data.getStringExtra("waist");
                hips=data.getStringExtra("hips");
                // Shows the three values joined by hyphens; for chest 86, waist 60 and hips 90 the
                // field reads 86-60-90.
                bwhET.setText(chest + "-" + waist + "-" + hips);
            }else if(requestCode==9&&data!=null) {
                // The field and job_type change only when a job_type comes back, so a cancelled
                // pick keeps the previous choice.
                if(data.getStringExtra("job_type")!=null) {
                    professionTypeET.setText(data.getStringExtra("job_name"));
                    job_type=data.getStringExtra("job_type");
                }

            }else if(requestCode==11&&data!=null) {
                area=data.getStringExtra("city");
                areaET.setText(area);
            }

        }

    }
}
