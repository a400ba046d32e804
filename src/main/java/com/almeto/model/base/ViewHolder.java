package com.almeto.model.base;

import android.util.SparseArray;
import android.view.View;

/**
 * Per-row view cache for adapters. The cache lives on the row root's tag; adapters keep their own
 * data in the children's tags, so those are never touched here.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View root, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) root.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			root.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = root.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
