/*
 * Writes a Bitmap as a JPEG at quality 100 into a file supplied by ModelUtils.createImageFile and
 * returns that file's absolute path.
 */
package com.almeto.model.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.almeto.model.base.ModelUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImage {

    /**
     * 保存图片到本地
     *
     * @param context
     * @param bmp
     * @return 返回文件绝对路径名称
     */
    public static String saveImageToGallery(Context context, Bitmap bmp) {
        String pathName = "";
        File file = ModelUtils.createImageFile();
        // The path is read before writing, so it is returned even when opening, compressing or
        // flushing fails; the result alone does not show whether the file holds the image.
        pathName = file.getAbsolutePath();

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle whether or not writing succeeded, and a
            // failed close is only printed.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pathName;
    }
}
