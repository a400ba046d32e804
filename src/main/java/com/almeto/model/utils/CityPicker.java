/*
 * loadCities reads the raw JSON into two parallel lists, provinces and cities, which share an
 * index. init then adds two equal-width NumberPickers. The province wheel's value selects which
 * city array fills the city wheel, and every province change resets the city to its first entry.
 * Either wheel's change reaches the listener after that refill, so getCity and getCity_string
 * always index a valid pair. Loading must finish before the wheel ranges are set.
 */
package com.almeto.model.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.almeto.model.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A province wheel beside a city wheel, filled from res/raw/city.json (a list of
 * {"province": name, "cities": [names]}, Beijing first, so the start selection is 北京 / 北京市).
 */
public class CityPicker extends LinearLayout {

	/** Told after every change of either wheel. */
	public interface OnSelectingListener {
		/**
		 * The shown code only ever passes true.
		 */
		void selected(boolean selected);
	}

	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	/**
	 * Same index in both lists: provinces.get(i) owns cities.get(i).
	 */
	private List<String> provinces = new ArrayList<String>();
	private List<String[]> cities = new ArrayList<String[]>();
	private OnSelectingListener onSelectingListener;

	public CityPicker(Context context) {
		super(context);
		init(context);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CityPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		loadCities(context);

		provincePicker = createPicker(context);
		cityPicker = createPicker(context);
		// Width 0 with weight 1 splits the row evenly; the second view gets a copy so each child
		// owns its own params.
		LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		addView(provincePicker, params);
		addView(cityPicker, new LayoutParams(params));

		provincePicker.setMinValue(0);
		// An empty city list would give a maximum of -1, which NumberPicker rejects, so the file
		// must hold at least one province.
		provincePicker.setMaxValue(provinces.size() - 1);
		provincePicker.setDisplayedValues(provinces.toArray(new String[provinces.size()]));
		provincePicker.setValue(0);
		// Fills the city wheel for the initial province before any listener is attached, so no
		// notification fires.
		showCities(0);

		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Refill first, so a listener that reads getCity sees the new province's first
				// city.
				showCities(newVal);
				notifySelected();
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifySelected();
			}
		});
	}

	private NumberPicker createPicker(Context context) {
		NumberPicker picker = new NumberPicker(context);
		// Picking only: the wheel's text field must not open the keyboard.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// Wrapping is off so the wheel stops at the first and last names.
		picker.setWrapSelectorWheel(false);
		return picker;
	}

	private void showCities(int province) {
		// A province with no cities gives a maximum of -1 below and throws, so every province
		// needs one city.
		String[] names = cities.get(province);
		// The displayed values must never be shorter than the range, so clear them first.
		cityPicker.setDisplayedValues(null);
		cityPicker.setMinValue(0);
		cityPicker.setMaxValue(names.length - 1);
		cityPicker.setDisplayedValues(names);
		// Reset to the first city, since the old index may exceed the new array.
		cityPicker.setValue(0);
	}

	private void notifySelected() {
		if (onSelectingListener != null) {
			onSelectingListener.selected(true);
		}
	}

	private void loadCities(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.city);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding after the whole file is read keeps multi-byte characters intact when they
			// straddle the 4096-byte reads.
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				JSONArray cityArray = item.getJSONArray("cities");
				String[] names = new String[cityArray.length()];
				for (int j = 0; j < names.length; j++) {
					names[j] = cityArray.getString(j);
				}
				// Both lists grow in the same step, keeping their indexes aligned.
				provinces.add(item.getString("province"));
				cities.add(names);
			}
		} catch (IOException e) {
			// Failing the construction here avoids building wheels on empty lists.
			throw new IllegalStateException("city list unreadable", e);
		} catch (JSONException e) {
			throw new IllegalStateException("city list malformed", e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	/**
	 * The selection as "province city", e.g. "广东 深圳市". The notice lists show the part after
	 * the space.
	 */
	public String getCity() {
		return provinces.get(provincePicker.getValue()) + " " + getCity_string();
	}

	/** The selected city's name alone, e.g. "深圳市". */
	public String getCity_string() {
		// The city wheel's range always matches the current province's array, so this index is in
		// bounds.
		return cities.get(provincePicker.getValue())[cityPicker.getValue()];
	}
}
