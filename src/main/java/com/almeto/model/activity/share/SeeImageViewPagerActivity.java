/*
 * Shows a list of image URLs as swipeable full-screen pages, starting at a given index. onCreate
 * reads the imageUrls list and the currentItem index from the launching intent, and initView hands
 * them to ImageAdapter and the ViewPager. Each page loads its image asynchronously through the
 * shared ImageLoader, showing a spinner until loading ends. Once loaded, the image can be zoomed
 * and a tap on it closes the screen.
 */
package com.almeto.model.activity.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @Description: 查看大图
 * @File: SeeImageViewPagerActivity.java
 * @Package com.almeto.model.activity.share
 */
public class SeeImageViewPagerActivity extends BaseActivity {
    /**
     * Set only from the imageUrls extra. ImageAdapter reads its size, so the screen expects that
     * extra whenever it opens.
     */
    List<String> imageUrls;
    /**
     * Index of the first page shown; it stays 0 when the extra is absent.
     */
    int currentItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_image_viewpager);

        Intent intent = getIntent();
        if (intent != null) {
            imageUrls = intent.getStringArrayListExtra("imageUrls");
            currentItem = intent.getIntExtra("currentItem", 0);
        }
        initView();
    }

    private void initView() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImageAdapter(imageUrls));
        // This is called after setAdapter so that the pager has pages to move to.
        pager.setCurrentItem(currentItem);
        findViewById(R.id.backIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class ImageAdapter extends PagerAdapter {

        private List<String> mList;
        private LayoutInflater inflater;

        public ImageAdapter(List<String> list) {
            mList = list;
            inflater = LayoutInflater.from(SeeImageViewPagerActivity.this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as its key object.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.viewpager_item, view, false);
            assert imageLayout != null;
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // Options are built again for every page. They set placeholders while loading or for
            // an empty URI and a different drawable on failure, decode RGB_565 at 2 bytes per
            // pixel instead of 4, stretch to the view, and cache in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.dynamic_image)
                    .showImageForEmptyUri(R.drawable.dynamic_image)
                    .showImageOnFail(R.drawable.user_icon)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            // The suffix is appended to every URL before loading, so a.jpg is requested as
            // a.jpg-size-360x640.
            ImageLoader.getInstance().displayImage(mList.get(position) + "-size-360x640", imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Maps the failure type to a short toast text; the spinner is hidden whichever
                    // way loading ends.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(SeeImageViewPagerActivity.this, message, Toast.LENGTH_SHORT).show();
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                    // Zoom and pan are attached only after the bitmap arrives, and a tap on the
                    // image view finishes the activity.
                    PhotoViewAttacher mAttacher;
                    mAttacher = new PhotoViewAttacher(imageView);
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            finish();
                        }
                    });
                }
            });

            // Index 0 inserts the page at the front of the container's children. The returned
            // layout is the key that isViewFromObject matches and destroyItem removes.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * The adapter keeps no state of its own: saveState returns null and restoreState ignores
         * what it receives.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }

}
