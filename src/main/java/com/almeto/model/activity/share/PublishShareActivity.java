/*
 * Lets the user write a text post and attach either photos or one video, then publishes it in two
 * network steps. getImageIntent picks the mode from the launching intent: image_source 20 selects
 * video mode with image_url as the local video path, and any other value selects photo mode and
 * seeds imageList with image_url. The grid shows imageList plus an add tile that starts a capture
 * into photoFile, and onActivityResult decodes that file, saves a copy and appends its path.
 * Publishing first uploads the files, then sends the text with the returned file names, and on
 * success returns to ModelActivity.
 */
package com.almeto.model.activity.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.bean.wrapper.UploadFileWrapper;
import com.almeto.model.bean.wrapper.UploadVideoWrapper;
import com.almeto.model.utils.ImageUtils;
import com.almeto.model.utils.SaveImage;
import com.almeto.model.utils.UIHelper;
import com.almeto.model.view.MGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @Description: 发布动态
 * @File: PublishShareActivity.java
 * @Package com.almeto.model.activity.share
 */
public class PublishShareActivity extends BaseActivity {
    String tag = "PublishShareActivity";

    TextureView previewVideoTV; // 预览视频
    TextView publishTV; // 发布
    ImageView backIV;
    EditText shareContentET; // 动态文字内容
    GridView gridview;
    LinearLayout publicImageLL; // 图片选择器
    LinearLayout publicVideoLL; // 视频选择器
    ProgressBar httpProgress; // Http进度条
    /**
     * Set by UIHelper.imageDynamicConfig in onCreate; GVImageAdapter uses it to show each grid
     * picture from its stored path.
     */
    public static BitmapUtils bitmapUtils; // 图片加载器

    /**
     * Paths of the photos to publish, held as Strings. GVImageAdapter draws one cell per entry and
     * uploadImage sends the whole list; it is created in initView and replaced by the saved list
     * when the screen is recreated.
     */
    List imageList; // 动态图片列表
    GVImageAdapter gridviewAdapter;

    /**
     * Target of the current capture: set when the add tile is tapped and read again in
     * onActivityResult, which is why it is saved across recreation.
     */
    File photoFile; // 拍摄的图片文件
    String mCurrentPhotoPath; // 拍摄图片的地址

    /**
     * Launch mode read from the image_source extra: 20 means a video post, and any other value
     * (default 0) means a photo post. It also decides which upload publishTV runs.
     */
    int imageSource = 0;

    /**
     * Local path of the video in video mode, fed both to the preview MediaPlayer and to
     * uploadVideo.
     */
    String videoPath; // 视频地址

    String image_url; // 图片地址

    /**
     * Read once from TelephonyManager in onCreate and sent with every upload request.
     */
    String deviceId; // 手机设备ID

    /**
     * The video preview's player, made when the preview texture becomes available and released
     * when it is destroyed.
     */
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_share);

        bitmapUtils = UIHelper.imageDynamicConfig(this);
        TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();

        // The order matters: initView creates imageList and finds the selector layouts that
        // getImageIntent fills and toggles, and bindEvent attaches listeners to views that
        // initView found.
        initView();
        bindEvent();
        getImageIntent(getIntent());
        // Recreated while the camera was open, the screen keeps the photo file being taken and
        // the photos picked before.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            imageList = (List) savedInstanceState.getSerializable("imageList");
        }
        setCurrentActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
        // The cast holds because imageList is created as an ArrayList in initView or restored from
        // this same key.
        outState.putSerializable("imageList", (ArrayList) imageList);
    }

    @Override
    protected void onDestroy() {
        setCurrentActivity(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 returns after the photo was written to photoFile. The file is passed to crop,
        // and if crop returns an Intent it is started as request 25.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            Intent caremaIntent = crop(1, Uri.fromFile(photoFile.getAbsoluteFile()));
            if (caremaIntent != null) {
                startActivityForResult(caremaIntent, 25);
            }
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            // Requests 7 and 25 end the same way: photoFile is decoded with the bounds 640 and 960
            // and written to the gallery by SaveImage. The returned path is added to imageList, so
            // the grid redraws with one more cell.
            Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
            String smallUrl = SaveImage.saveImageToGallery(this, photo);
            imageList.add(smallUrl);
            gridviewAdapter.notifyDataSetChanged();
        } else if (requestCode == 25 && resultCode == RESULT_OK) {
            if (photoFile != null) {
                Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
                String smallUrl = SaveImage.saveImageToGallery(this, photo);
                imageList.add(smallUrl);
                gridviewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化从其他页面获取图片
     *
     * @param intent
     */
    private void getImageIntent(Intent intent) {
        imageSource = intent.getIntExtra("image_source", 0);
        image_url = intent.getStringExtra("image_url");
        if (imageSource == 20) {
            videoPath = image_url;
            publicImageLL.setVisibility(View.GONE);
            publicVideoLL.setVisibility(View.VISIBLE);
        } else {
            publicImageLL.setVisibility(View.VISIBLE);
            publicVideoLL.setVisibility(View.GONE);
            // In photo mode the passed image becomes the first grid entry, so a post opened from
            // another screen starts with that picture attached.
            imageList.add(image_url);
        }
    }

    private void initView() {
        gridview = (MGridView) findViewById(R.id.picGV);
        // This must run before getImageIntent and before any adapter call, because both read
        // imageList.
        imageList = new ArrayList<String>();
        gridviewAdapter = new GVImageAdapter();
        gridview.setAdapter(gridviewAdapter);
        publishTV = (TextView) findViewById(R.id.publishTV);
        backIV = (ImageView) findViewById(R.id.backIV);
        publicImageLL = (LinearLayout) findViewById(R.id.publicImageLL);
        publicVideoLL = (LinearLayout) findViewById(R.id.publicVideoLL);

        previewVideoTV = (TextureView) findViewById(R.id.preview_video);
        shareContentET = (EditText) findViewById(R.id.shareContentET);
        httpProgress = (ProgressBar) findViewById(R.id.httpProgress);
    }

    /**
     * 添加动态
     */
    private void addDynamicShare(String content, String pic, String video) {
        // Both upload paths end here. Every double quote is removed from video before sending,
        // which strips the quotes that JSON.toJSONString puts around a string result in
        // uploadVideo; pic is passed as given.
        ModelManager.getInstance().getDefaultDynamicShare().addDynamicShare(content, pic, video.replace("\"", ""), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e(tag, "error=" + s + "/Throwable=" + throwable);
                httpProgress.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The body is trimmed before parsing. A code of 100 counts as success and any
                // other code shows the server message, while a null parse result shows nothing;
                // the progress bar is hidden in each case.
                s = s.trim();
                EntityWrapper entityWrapper = JSON.parseObject(s, EntityWrapper.class);
                if (entityWrapper != null) {
                    if (entityWrapper.getCode() == 100) {
                        showToast(R.string.operatote_success);
                        // On success the user lands back on ModelActivity and this screen
                        // finishes.
                        Intent intent = new Intent(PublishShareActivity.this, ModelActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //关键的一句，将新活动的上面所有活动清空
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(entityWrapper.getMessage());
                    }
                }
                httpProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 上传视频
     */
    private void uploadVideo(String deviceId, String files) {
        // First step of a video post: uploads the single file at files. On code 100 the server
        // result is serialized to JSON and passed as the video argument of addDynamicShare, with
        // an empty pic. The bar shown in onStart stays up across both steps and is hidden on
        // failure or after the second response.
        ModelManager.getInstance().getDefaultUploadClient().uploadVideo(deviceId, files, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                httpProgress.setVisibility(View.VISIBLE);
                Log.i("jim", "onStart");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.i("jim", "onLoading");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s = responseInfo.result;
                // An empty body skips parsing and does not continue to the publish step.
                if (!TextUtils.isEmpty(s)) {
                    UploadVideoWrapper uploadVideoWrapper = JSON.parseObject(s, UploadVideoWrapper.class);
                    if (uploadVideoWrapper.getCode() == 100) {
                        String videoName = JSON.toJSONString(uploadVideoWrapper.getResult());
                        addDynamicShare(shareContentET.getText().toString(), "", videoName);
                    } else {
                        showToast(uploadVideoWrapper.getMessage());
                        httpProgress.setVisibility(View.GONE);
                    }
                }
                Log.i("jim", "onSuccess-->" + responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                httpProgress.setVisibility(View.GONE);
                Log.i("jim", "onFailure");
                Log.i("jim", "onFailure————>" + error.getMessage());
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadImage(String deviceId, List files) {
        // First step of a photo post: uploads every path in files in one request. On code 100 the
        // result is serialized to a JSON string and sent as pic, with an empty video.
        ModelManager.getInstance().getDefaultUploadClient().uploadMutilImage(deviceId, files, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                httpProgress.setVisibility(View.VISIBLE);
                Log.i("jim", "onStart");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.i("jim", "onLoading");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s = responseInfo.result;
                if (!TextUtils.isEmpty(s)) {
                    UploadFileWrapper uploadFileWrapper = JSON.parseObject(s, UploadFileWrapper.class);
                    if (uploadFileWrapper.getCode() == 100) {
                        String pic = JSON.toJSONString(uploadFileWrapper.getResult());
                        addDynamicShare(shareContentET.getText().toString(), pic, "");
                    } else {
                        httpProgress.setVisibility(View.GONE);
                        showToast(uploadFileWrapper.getMessage());
                    }
                }
                Log.i("jim", "onSuccess-->" + responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                httpProgress.setVisibility(View.GONE);
                Log.i("jim", "onFailure————>" + error.getMessage());
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void bindEvent() {
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

            }
        });
        publishTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing needs non-empty text in both modes; an empty box only shows a toast
                // and uploads nothing.
                if (!TextUtils.isEmpty(shareContentET.getText().toString())) {
                    if (imageSource == 20) {
                        uploadVideo(deviceId, videoPath);
                    } else {
                        uploadImage(deviceId, imageList);
                    }
                } else {
                    showToast(R.string.text_not_empty);
                }
            }
        });

        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        previewVideoTV.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                    int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                                  int width, int height) {
                // Builds the preview player once the texture exists. The video at videoPath is set
                // on a Surface wrapping this texture, looped, prepared synchronously and moved to
                // position 0; the shown code never calls start. Any exception is only printed.
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.setSurface(new Surface(surface));
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    mediaPlayer.seekTo(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class GVImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GVImageAdapter() {
            inflater = LayoutInflater.from(PublishShareActivity.this);
        }

        @Override
        public int getCount() {
            // One extra cell is kept for the add tile while there are at most 5 pictures; beyond
            // that only pictures show. For example, 3 pictures give 4 cells with the add tile
            // last, 5 give 6, and 6 give 6 with no add tile.
            return imageList.size() > 5 ? imageList.size() : imageList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Cells below imageList.size() show a picture and the one extra cell is the add tile.
            // A view is inflated fresh on each call, and convertView is not reused.
            if (position < imageList.size()) {
                view = inflater.inflate(R.layout.grid_big_image_item, parent, false);
                ImageView imageView = ViewHolder.get(view, R.id.image);
                bitmapUtils.display(imageView, (String) imageList.get(position));
            } else {
                view = inflater.inflate(R.layout.grid_big_image_add_item, parent, false);
                View addLL = view.findViewById(R.id.addLL);
                addLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //用户拍照
                        photoFile = ModelUtils.createImageFile();
                        // photoFile is set just before this call so that onActivityResult decodes
                        // the same file when the result comes back.
                        userCarema(photoFile);
                    }
                });
            }
            return view;
        }
    }
}
