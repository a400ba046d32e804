/*
 * Fixes the shared list to title 新人模特, userType 0 and grade 0.
 */
package com.almeto.model.fragment;

/**
 * 新人模特列表
 */
public class NewFragment extends ModelListFragment {

	public NewFragment() {
		super("新人模特", 0, 0);
	}
}
