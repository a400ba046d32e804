/*
 * Lets the user pick up to three profession types from a server list, then returns the choice to
 * the caller or saves it to the stored profile. onCreate requests the list; on success it fills
 * type and attaches a new adapter. Row taps toggle positions in checkedList, which the adapter
 * reads to draw check marks. Save maps the checked positions to ids and names. With from_type 23
 * the ids go into the stored UserDetailBean and are sent through updateUserInfo. Otherwise they
 * are returned as extras with RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.almeto.model.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.ModelProfessionTypeBean;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.bean.wrapper.ModelProfessionTypeWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ProfressionTypeActivity extends BaseActivity{

	ListView professionModelListLv;
	String  tag ="ProfressionTypeActivity";
	/**
	 * Null until the fetch succeeds; the adapter and the save handler both index into it.
	 */
	List<ModelProfessionTypeBean> type = null;
	ImageView backIV;
	TextView saveTV;
	ProfessionTypeAdapter adapter;
	/**
	 * Checked row positions stored as strings, in tap order, never more than three.
	 */
	List<String> checkedList =new ArrayList<String>();
	UserDetailBean userDetailBean;
	
	/**
	 * 23 means profile-edit mode; any other value, including the default 22, returns the choice as
	 * a result.
	 */
	int fromType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profression_type);
		initView();
		bindEvent();
		// Must precede the getObject call below, which reads from the storage it sets up.
		BaseSharedPreUtils.init(this);
		getProfessTypeData();
		Intent intent = getIntent();
		if(intent != null){
			// Defaults to 22 when the extra is missing, which selects the result-returning mode.
			fromType = intent.getIntExtra("from_type", 22);
			if(fromType == 23){
				// The stored bean is loaded only in mode 23, the only branch that writes to it.
				userDetailBean = (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
			}
		}
	}
	/**
	  * 获取专业类型
	  */
	 private void getProfessTypeData(){
		 // On failure the list stays without an adapter, so no rows can be picked.
		 ModelManager.getInstance().getDefaultUser().getJobType(new TextHttpResponseHandler() {
			 @Override
			 public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				 Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
				 Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_LONG).show();
			 }
			 @Override 			
			 public void onSuccess(int statusCode, Header[] headers, String responseString) {
				 String back = responseString.trim();
				 ModelProfessionTypeWrapper modelProfessionTypeWrapper = JSON.parseObject(back,ModelProfessionTypeWrapper.class);
				 if (modelProfessionTypeWrapper != null){
					 if(modelProfessionTypeWrapper.getCode() == 100){
						 // Each success replaces the list and builds a fresh adapter over it.
						 type = modelProfessionTypeWrapper.getResult();
						 
						 adapter = new ProfessionTypeAdapter();
						 professionModelListLv.setAdapter(adapter); 
					 }
				 }
			 }
		 });
		 
		
	}
	
	private void initView(){
		backIV = (ImageView) findViewById(R.id.backIV);
		professionModelListLv = (ListView) findViewById(R.id.professionModelListLv);
		saveTV = (TextView) findViewById(R.id.saveTV);
		
	}
	/**
	 * 绑定监听器
	 */
	private void bindEvent(){
		professionModelListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are strings so that remove takes the value and not an index; remove
				// with an int position would drop whatever entry sits at that index.
				if(checkedList.contains(position+"")){
					checkedList.remove(position+"");
				}else{
					// A fourth pick appends the new position and drops the oldest. Example:
					// ["0","4","7"] plus a tap on row 2 gives ["4","7","2"].
					if(checkedList.size() ==3){
						checkedList.add(position+"");
						checkedList.remove(0);
					}else{
						checkedList.add(position+"");
					}
				}
				// Redraws the rows so the check marks follow checkedList.
				adapter.notifyDataSetChanged();
			}
		});
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		saveTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// At least one type must be checked; with none, a toast is shown and nothing is
				// saved.
				if(checkedList.size() >= 1){
					Intent intent = new Intent();
					ArrayList<String> typeStr = new ArrayList<String>();
					ArrayList<String> typeName = new ArrayList<String>();
					String typeNameStr="";
					for(int i =0;i<checkedList.size();i++){
						// Positions map back into type in tap order, so ids and names keep the
						// order the user picked them.
						int index = Integer.parseInt(checkedList.get(i));
						typeStr.add(type.get(index).getId());
						typeName.add(type.get(index).getName());
						// Names are joined with "/"; example: picks named A then B give "A/B".
						if(i == 0){
							typeNameStr =type.get(index).getName();
						}else{
							typeNameStr +="/"+type.get(index).getName();
						}
					}
					// ArrayList.toString gives "[1, 5]" for ids 1 and 5, and stripping the
					// brackets leaves "1, 5", separated by comma and space.
					String typeForServer = typeStr.toString();
					typeForServer = typeForServer.replace("[", "").replace("]", "").trim();
					if(fromType ==  23){
						
						// The local copy is updated before the request, so it keeps the new types
						// even if the server call fails.
						userDetailBean.setJob_type(typeForServer);
						BaseSharedPreUtils.putObject("userdetailbean", userDetailBean);
						//调用保存专业类型接口
						ModelManager.getInstance().getDefaultUser().updateUserInfo(userDetailBean, true, new TextHttpResponseHandler() {
							
							// Every success response closes the screen, including a null wrapper
							// or a non-100 code after its message toast.
							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								 String back = responseString.trim();
					             EntityWrapper entityWrapper = JSON.parseObject(back,EntityWrapper.class);
					             if (entityWrapper != null){
					             	if(entityWrapper.getCode() == 100){
					             		showToast(R.string.operatote_success);
					             	}else{
					             		if (!ModelUtils.isNullOrEmpty(entityWrapper.getMessage())){
					             			showToast(entityWrapper.getMessage()+"");	
					             		}
					             	}
					             } 
					             finish();
							}
							
							// A network failure keeps the screen open so the user can save again.
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								 Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
								 Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_LONG).show();
							}
						});
						// Profile mode ends here and sets no result extras.
						return;
						
						
					}
					// The caller gets the joined name string, the comma-separated id string, and
					// both lists.
					intent.putExtra("job_name", typeNameStr);
					intent.putExtra("job_type", typeForServer);
					intent.putStringArrayListExtra("notice_job_name", typeName);
					intent.putStringArrayListExtra("notice_job_type", typeStr);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					showToast(R.string.text_not_empty);
				}
					
				
			}
		});
		
	}
	
	
	/**
	 * 适配器
	 *
	 */
	class ProfessionTypeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Safe only because the adapter is created after type has been assigned.
			return type.size();
		}

		@Override
		public Object getItem(int position) {
			return type.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.profression_type_listview_item, null);
			}
			TextView typeNameTV = ViewHolder.get(convertView, R.id.typeNameTV);
			ImageView isCheckIV = ViewHolder.get(convertView, R.id.isCheckIV);
			// Reset first because a recycled row view may still show the check mark of the row it
			// last displayed.
			isCheckIV.setVisibility(View.INVISIBLE);
			typeNameTV.setText(type.get(position).getName());
			if(checkedList.size() >0){
				if(checkedList.contains(position+"")){
					isCheckIV.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
		
	}
}
