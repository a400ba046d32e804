/*
 * Plays a video full screen. onCreate sets the window flag before inflating the layout. initView
 * then attaches standard playback controls to the VideoView, registers a completion listener that
 * ends the screen, and starts streaming the URI taken from the "VideoUrl" extra.
 */
package com.almeto.model.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;

/**
 * Plays the video at the "VideoUrl" extra full screen with the standard controls. It closes when
 * the video ends, or on back.
 */
public class VideoActivity extends BaseActivity {

	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied to the window before setContentView, so the layout is inflated into a window
		// that already has no status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video);
		initView();
	}

	private void initView() {
		videoView = (VideoView) findViewById(R.id.videoView);
		MediaController mediaController = new MediaController(this);
		// Anchoring to the video view places the control bar over the video.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// Uri.parse throws a NullPointerException when the extra is missing.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("VideoUrl")));
		// Called right after setting the URI, before the video is prepared; VideoView holds the
		// start request and begins playback once preparation finishes.
		videoView.start();
	}
}
