/*
 * Shared body of the list screens. onCreateView inflates profession_model_fragment, puts the
 * subclass's title into explainTV, and hands the view, userType and grade to a BaseModelList that
 * loads and shows the rows. onRefreshList only works after onCreateView has run.
 */
package com.almeto.model.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almeto.model.R;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.base.BaseFragment;

/**
 * 模特/经纪人列表页的共同部分：标题和BaseModelList
 */
public class ModelListFragment extends BaseFragment {
	private final String title;
	private final int userType;
	private final int grade;
	private BaseModelList baseModelList;

	/**
	 * Android recreates fragments through a public no-argument constructor, so each subclass
	 * supplies one that passes fixed values here.
	 */
	protected ModelListFragment(String title, int userType, int grade) {
		this.title = title;
		this.userType = userType;
		this.grade = grade;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profession_model_fragment, container, false);
		((TextView) view.findViewById(R.id.explainTV)).setText(title);
		baseModelList = new BaseModelList((ModelActivity) getActivity(), this, view, userType, grade);
		return view;
	}

	/**
	 * 重新加载第一页
	 */
	public void onRefreshList() {
		baseModelList.loadFirstPage();
	}
}
