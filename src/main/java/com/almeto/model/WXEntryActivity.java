/*
 * Receives WeChat callbacks; all of its behavior is inherited from WXCallbackActivity.
 */
package com.almeto.model;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
