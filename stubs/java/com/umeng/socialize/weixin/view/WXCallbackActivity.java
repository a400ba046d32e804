/*
 * Stand-in for Umeng social's WeChat callback screen
 * (com.umeng.socialize.weixin.view.WXCallbackActivity): there is no WeChat SDK here, so it is a
 * plain Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
