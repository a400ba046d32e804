/*
 * Stand-in for xUtils' com.lidroid.xutils.http.RequestParams: the body fields of an upload,
 * turned into loopj RequestParams by HttpUtils (multipart as soon as a file is present).
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> textParams = new ArrayList<String[]>();
	private final List<FileParam> fileParams = new ArrayList<FileParam>();

	private static class FileParam {
		final String name;
		final File file;
		final String mimeType;

		FileParam(String name, File file, String mimeType) {
			this.name = name;
			this.file = file;
			this.mimeType = mimeType;
		}
	}

	public void addBodyParameter(String name, String value) {
		textParams.add(new String[] { name, value });
	}

	/**
	 * A file given as "file://..." (which new File keeps as "file:/...") is read from the plain
	 * path.
	 */
	public void addBodyParameter(String name, File file, String mimeType) {
		String path = file.getPath();
		if (path.startsWith("file:")) {
			path = path.substring("file:".length());
			while (path.startsWith("//")) {
				path = path.substring(1);
			}
			file = new File(path);
		}
		fileParams.add(new FileParam(name, file, mimeType));
	}

	/**
	 * The same fields as loopj parameters; fails when a file cannot be read.
	 */
	public com.loopj.android.http.RequestParams toLoopjParams()
			throws FileNotFoundException {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		for (String[] text : textParams) {
			params.put(text[0], text[1]);
		}
		for (FileParam fileParam : fileParams) {
			params.put(fileParam.name, fileParam.file, fileParam.mimeType);
		}
		return params;
	}
}
