/*
 * Fixes the shared list to title 职业模特, userType 0 and grade 1.
 */
package com.almeto.model.fragment;

/**
 * 职业模特列表
 */
public class ProfessionFragment extends ModelListFragment {

	public ProfessionFragment() {
		super("职业模特", 0, 1);
	}
}
