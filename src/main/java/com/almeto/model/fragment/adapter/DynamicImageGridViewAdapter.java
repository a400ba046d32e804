/*
 * Backs a grid with the URL list given at construction; the adapter keeps that reference and reads
 * it on every call, so the list must be non-null. Each bind reuses a cell view when one is offered
 * and starts an ImageLoader display with the shared dynamic-image options.
 */
package com.almeto.model.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.almeto.model.R;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.utils.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pictures of one feed item, one cell per picture in list order, each loaded as its
 * 200x200 server thumbnail.
 */
public class DynamicImageGridViewAdapter extends BaseAdapter {

	private List<String> imageUrls;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public DynamicImageGridViewAdapter(Context context, List<String> imageUrls) {
		this.imageUrls = imageUrls;
		inflater = LayoutInflater.from(context);
		// Options come from UIHelper once per adapter and are reused for every cell.
		options = UIHelper.getDynamicImageOpt();
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id; ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused and only inflated when none is offered.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_image_item, parent, false);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.image);
		// The suffix is appended to the raw URL, e.g. "a.jpg" becomes "a.jpg-size-200x200"; every
		// bind reloads, so a recycled cell shows its new picture.
		ImageLoader.getInstance().displayImage(imageUrls.get(position) + "-size-200x200",
				imageView, options);
		return convertView;
	}
}
