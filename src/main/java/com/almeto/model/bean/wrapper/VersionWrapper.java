/*
 * Three-level envelope for the version check. EntityWrapper supplies code and message; result
 * holds app_update, which holds the version string, download address, title and text to show. Any
 * level may be absent, which leaves its field null.
 */
package com.almeto.model.bean.wrapper;

/** Answer of the version check. */
public class VersionWrapper extends EntityWrapper {
	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/** Version check result. */
	public static class Result {
		/**
		 * The nested classes are static so a mapper can build them without an enclosing
		 * VersionWrapper. Callers must null-check both result and app_update before reading
		 * version.
		 */
		private AppUpdate app_update;

		public AppUpdate getApp_update() {
			return app_update;
		}

		public void setApp_update(AppUpdate app_update) {
			this.app_update = app_update;
		}
	}

	/** The newer app version offered. */
	public static class AppUpdate {
		private String version;
		private String android_url;
		private String title;
		private String content;

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getAndroid_url() {
			return android_url;
		}

		public void setAndroid_url(String android_url) {
			this.android_url = android_url;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
