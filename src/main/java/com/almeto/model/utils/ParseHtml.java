package com.almeto.model.utils;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.almeto.model.R;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Face (emoji) codec. A face travels as a plain text code, "[f01]" to "[f48]"; on screen it is an
 * img tag whose src is the decimal drawable resource id, which the screens' Html.ImageGetters
 * resolve.
 */
public class ParseHtml {

	private static final int[] FACES = {
			R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04,
			R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08,
			R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12,
			R.drawable.face_13, R.drawable.face_14, R.drawable.face_15, R.drawable.face_16,
			R.drawable.face_17, R.drawable.face_18, R.drawable.face_19, R.drawable.face_20,
			R.drawable.face_21, R.drawable.face_22, R.drawable.face_23, R.drawable.face_24,
			R.drawable.face_25, R.drawable.face_26, R.drawable.face_27, R.drawable.face_28,
			R.drawable.face_29, R.drawable.face_30, R.drawable.face_31, R.drawable.face_32,
			R.drawable.face_33, R.drawable.face_34, R.drawable.face_35, R.drawable.face_36,
			R.drawable.face_37, R.drawable.face_38, R.drawable.face_39, R.drawable.face_40,
			R.drawable.face_41, R.drawable.face_42, R.drawable.face_43, R.drawable.face_44,
			R.drawable.face_45, R.drawable.face_46, R.drawable.face_47, R.drawable.face_48 };

	private static final String[] CODES = {
			"[f01]", "[f02]", "[f03]", "[f04]", "[f05]", "[f06]", "[f07]", "[f08]",
			"[f09]", "[f10]", "[f11]", "[f12]", "[f13]", "[f14]", "[f15]", "[f16]",
			"[f17]", "[f18]", "[f19]", "[f20]", "[f21]", "[f22]", "[f23]", "[f24]",
			"[f25]", "[f26]", "[f27]", "[f28]", "[f29]", "[f30]", "[f31]", "[f32]",
			"[f33]", "[f34]", "[f35]", "[f36]", "[f37]", "[f38]", "[f39]", "[f40]",
			"[f41]", "[f42]", "[f43]", "[f44]", "[f45]", "[f46]", "[f47]", "[f48]" };

	/** The face drawable ids, in display order (four pages of 12). */
	public static int[] faceListMap() {
		return FACES.clone();
	}

	/** The text code of a face drawable id, or "" for an id that is not a face (e.g. 0). */
	public static String getFaceNum(int resId) {
		for (int i = 0; i < FACES.length; i++) {
			if (FACES[i] == resId) {
				return CODES[i];
			}
		}
		return "";
	}

	/**
	 * Turns text into HTML for Html.fromHtml: each face code becomes
	 * {@code <img src='RESID'/>}, other text is escaped and newlines become {@code <br>}.
	 * Null gives "".
	 */
	public static String parseface(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder html = new StringBuilder();
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			if (c == '[') {
				int face = faceAt(text, i);
				if (face >= 0) {
					html.append("<img src='").append(FACES[face]).append("'/>");
					i += CODES[face].length();
					continue;
				}
			}
			switch (c) {
			case '<':
				html.append("&lt;");
				break;
			case '>':
				html.append("&gt;");
				break;
			case '&':
				html.append("&amp;");
				break;
			case '"':
				html.append("&quot;");
				break;
			case '\r':
				if (i + 1 < length && text.charAt(i + 1) == '\n') {
					break;
				}
				html.append("<br>");
				break;
			case '\n':
				html.append("<br>");
				break;
			default:
				html.append(c);
			}
			i++;
		}
		return html.toString();
	}

	/**
	 * The text of the EditText with every face image span (as inserted from
	 * {@code <img src='RESID'/>}) replaced by its face code. Image spans that are not faces are
	 * dropped.
	 */
	public static String dealHtmlFace2String(EditText editText) {
		Editable text = editText.getText();
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		if (spans.length == 0) {
			return text.toString();
		}
		final Spanned spanned = text;
		Arrays.sort(spans, new Comparator<ImageSpan>() {
			@Override
			public int compare(ImageSpan a, ImageSpan b) {
				return spanned.getSpanStart(a) - spanned.getSpanStart(b);
			}
		});
		StringBuilder result = new StringBuilder();
		int position = 0;
		for (ImageSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			if (start < position) {
				continue;
			}
			result.append(text, position, start);
			result.append(getFaceNum(parseResId(span.getSource())));
			position = end;
		}
		result.append(text, position, text.length());
		return result.toString();
	}

	/** Prepares comment text for sending: the text without surrounding blanks ("" for null). */
	public static String parseString(String text) {
		if (text == null) {
			return "";
		}
		return text.trim();
	}

	private static int faceAt(String text, int index) {
		for (int i = 0; i < CODES.length; i++) {
			if (text.startsWith(CODES[i], index)) {
				return i;
			}
		}
		return -1;
	}

	private static int parseResId(String source) {
		if (source == null) {
			return 0;
		}
		try {
			return Integer.parseInt(source.replace(" ", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
