/*
 * Supplies image-loading settings: Universal Image Loader DisplayImageOptions for header and
 * dynamic images, and xUtils BitmapUtils instances whose loading and failure drawables are
 * user_icon, dynamic_image or default_video. All of them decode bitmaps as RGB_565.
 */
package com.almeto.model.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.almeto.model.R;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UIHelper {
    private static BitmapUtils bitmapUtils;
    private static DisplayImageOptions dynamicImageOpt;
    private static DisplayImageOptions headerSImgOpt;

    /**
     * Built on the first call and kept in the static field, so later calls return the same object.
     * Both an empty URI and a failed load show user_icon, no loading image is set, and images are
     * cached in memory and on disk.
     */
    public static DisplayImageOptions getHearderImageOptions() {
        if (headerSImgOpt == null) {
            headerSImgOpt = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.user_icon)
                    .showImageOnFail(R.drawable.user_icon)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory()
                    .cacheOnDisk(true).build();
        }
        return headerSImgOpt;
    }


    /**
     * Unlike the header options, a new object is built on every call and replaces the static
     * field. Images scale with EXACTLY_STRETCHED, and dynamic_image shows while loading, for an
     * empty URI and on failure.
     */
    public static DisplayImageOptions getDynamicImageOpt() {
        dynamicImageOpt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.dynamic_image)
                .showImageForEmptyUri(R.drawable.dynamic_image)
                .showImageOnFail(R.drawable.dynamic_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true).cacheOnDisk(true).build();

        return dynamicImageOpt;
    }


    /**
     * Each call leaves a newly built BitmapUtils for the given context in the static field, using
     * user_icon for loading and failure. The field is shared with the two methods below, so
     * whichever was called last decides what it holds.
     */
    public static BitmapUtils imageConfig(Context mContext) {

        if (null == bitmapUtils) {
            bitmapUtils = new BitmapUtils(mContext);
        }

        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadingImage(R.drawable.user_icon);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_icon);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        return bitmapUtils;
    }


    /**
     * Same steps as imageConfig, with dynamic_image as both the loading and the failure drawable.
     */
    public static BitmapUtils imageDynamicConfig(Context mContext) {

        if (null == bitmapUtils) {
            bitmapUtils = new BitmapUtils(mContext);
        }

        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadingImage(R.drawable.dynamic_image);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.dynamic_image);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        return bitmapUtils;
    }


    /**
     * Same steps with default_video as both drawables; callers should keep the returned object,
     * since the next call of any of the three methods replaces the static field.
     */
    public static BitmapUtils videoDynamicConfig(Context mContext) {

        if (null == bitmapUtils) {
            bitmapUtils = new BitmapUtils(mContext);
        }

        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_video);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_video);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        return bitmapUtils;
    }
}
