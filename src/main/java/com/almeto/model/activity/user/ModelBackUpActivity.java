/*
 * Shows a fixed list of six labels, lets the user tick up to three of them, and returns the picks
 * to the calling screen. initView fills two parallel lists, display labels and server codes at
 * matching indices, and attaches the adapter. bindEvent then wires row taps, back and save. Row
 * taps edit checkedList, and the adapter reads it on every redraw to show or hide each tick. Save
 * turns the ticked indices into a slash-joined label string plus a list of codes and puts both in
 * the result Intent.
 */
package com.almeto.model.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ModelBackUpActivity extends BaseActivity {
	ImageView backIV;
	ListView professionModelListLv;
	TextView saveTV;
	BackupAdapter adapter;
	/**
	 * Ticked row positions stored as decimal strings in the order they were tapped, so the oldest
	 * tick is always first.
	 */
	List<String> checkedList = new ArrayList<String>();
	/**
	 * Labels and codes are paired by index, so an entry added to one list needs its partner at the
	 * same position in the other.
	 */
	List backUpList = new ArrayList();
	List backUpCodeList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profression_type);
		initView();
		bindEvent();
	}

	private void initView() {
		//数据
		backUpList.add("头发");
		backUpList.add("肤色");
		backUpList.add("腿长");
		backUpList.add("眼睛");
		backUpList.add("语言");
		backUpList.add("肩宽");
		
		backUpCodeList.add("hair");
		backUpCodeList.add("skin_color");
		backUpCodeList.add("leg_length");
		backUpCodeList.add("eye");
		backUpCodeList.add("lang");
		backUpCodeList.add("others");
		
		backIV = (ImageView) findViewById(R.id.backIV);
		professionModelListLv = (ListView) findViewById(R.id.professionModelListLv);
		saveTV=(TextView) findViewById(R.id.saveTV);
		
		adapter = new BackupAdapter();
		professionModelListLv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void bindEvent() {
		professionModelListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a ticked row unticks it. With three rows already ticked, the new row is
				// appended and the oldest is removed, so the count stays at three: ticks 0, 1, 2
				// followed by a tap on 4 leave 1, 2, 4.
				if (checkedList.contains(position + "")) {
					checkedList.remove(position + "");
				} else if (checkedList.size() == 3) {
					checkedList.add(position + "");
					checkedList.remove(0);
				} else {
					checkedList.add(position + "");
				}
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
				if(checkedList.size()>=1){
					Intent intent = new Intent();
					List<String> uploadBack=new ArrayList<String>();
					String typeNameStr="";
					int index=0;
					// Output follows tap order, not row order: ticking row 4 and then row 0 gives
					// label4/label0 and the codes lang, hair.
					for(int i=0;i<checkedList.size();i++){
						index=Integer.parseInt(checkedList.get(i));
						if(i==0){
							typeNameStr=(String) backUpList.get(index);
						}else{
							typeNameStr=typeNameStr+"/"+(String) backUpList.get(index);
						}
						uploadBack.add((String) backUpCodeList.get(index));
					}
					intent.putExtra("showBackUp", typeNameStr);
					intent.putStringArrayListExtra("uploadBackUp", (ArrayList<String>)uploadBack);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					// With nothing ticked the screen stays open and no result is set.
					showToast(R.string.text_not_empty);
				}
				
			}

		});
	}

	class BackupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return backUpList.size();
		}

		@Override
		public Object getItem(int position) {
			return backUpList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.profression_type_listview_item, null);
			}
			TextView typeNameTV = (TextView) ViewHolder.get(convertView, R.id.typeNameTV);
			ImageView isCheckIV = (ImageView) ViewHolder.get(convertView, R.id.isCheckIV);
			// The tick is hidden first because a recycled row can still show the tick it had for
			// another position.
			isCheckIV.setVisibility(View.INVISIBLE);
			typeNameTV.setText((String) backUpList.get(position));
			if (checkedList.size() > 0 && checkedList.contains(position + "")) {
				isCheckIV.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
