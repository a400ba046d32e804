/*
 * Fixes the shared list to title 经纪人, userType 1 and grade -1.
 */
package com.almeto.model.fragment;

/**
 * 经纪人列表
 */
public class OtherFragment extends ModelListFragment {

	public OtherFragment() {
		super("经纪人", 1, -1);
	}
}
