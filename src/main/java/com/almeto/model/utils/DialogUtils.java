/*
 * Builds a Dialog using the R.style.DialogThemeNoTitle theme with the given layout resource as its
 * content, unshown, for the caller to show.
 */
package com.almeto.model.utils;

import android.app.Dialog;
import android.content.Context;

import com.almeto.model.R;

public class DialogUtils {

    /**
     * 創建Dialog
     * @param context
     * @param layoutId
     * @return 返回成品的Dialog
     */
    public static Dialog createDialog(Context context, int layoutId){
        Dialog dialog = new Dialog(context,R.style.DialogThemeNoTitle);
        dialog.setContentView(layoutId);
        return dialog;
    }
}
