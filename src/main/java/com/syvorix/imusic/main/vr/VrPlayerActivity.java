/*
 * Plays a panoramic video in VR mode through the PanoPlayer library. onCreate binds a PanoPlayer
 * to the surface view and points it at the "videoUrl" extra. It then registers this activity for
 * player and video-plugin callbacks and starts playback. A loading image covers the view until
 * PanoPlayOnLoaded switches on gyro control and VR view mode and hides it; the other callbacks do
 * nothing. onDestroy releases the player.
 */
package com.syvorix.imusic.main.vr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.ViewMode;
import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;
import com.syvorix.imusic.utils.XLog;

public class VrPlayerActivity extends BaseActivity implements View.OnClickListener,IPanoPlayerListener,IPanoPlayerVideoPluginListener {
	
	PanoPlayerSurfaceView ppsview;	
	PanoPlayer renderer;
	PanoPlayerUrl panoplayerurl;
	/**
	 * Overlay showing the vr_loading drawable until the panorama has loaded.
	 */
	ImageView imageLayer;
	
	private final String TAG="VrPlayerActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vr_player);
		
		imageLayer = (ImageView) findViewById(R.id.vr_play_layer_imageView);
		
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.vr_loading, imageLayer);
		
		ppsview = (PanoPlayerSurfaceView) findViewById(R.id.glview);		
		
		// The player is built on ppsview and then installed as that view's renderer, so both steps
		// come before Play.
		renderer = new PanoPlayer(ppsview,this);
		
		ppsview.setRenderer(renderer);
		
		panoplayerurl = new PanoPlayerUrl();
		
		XLog.e(TAG, "vr play url:"+getIntent().getStringExtra("videoUrl"));
		
		panoplayerurl.SetVideoUrlImage(getIntent().getStringExtra("videoUrl"), "");

		// Both listeners point back to this activity, which is how PanoPlayOnLoaded below gets
		// called when loading ends.
		renderer.setListener(this);
		renderer.setVideoPluginListener(this);
		renderer.Play(panoplayerurl);

	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void PanoPlayOnLoading() {
		
	}

	@Override
	public void PanoPlayOnLoaded() {
		// Gyro control and VR view mode are turned on only once content has loaded, and at the
		// same moment the loading overlay is removed.
		renderer.setGyroEnable(true);
		renderer.setViewMode(ViewMode.VIEWMODE_VR);
		imageLayer.setVisibility(View.GONE);
	}

	@Override
	public void PanoPlayOnEnter(PanoramaData panoramaData) {

	}

	@Override
	public void PanoPlayOnLeave(PanoramaData panoramaData) {

	}

	@Override
	public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode panoPlayerErrorCode) {

	}

	@Override
	public void PluginVideoOnInit() {

	}

	@Override
	public void PluginVideoOnStatusChanged(
			PanoPlayer.PanoVideoPluginStatus videoPluginStatus) {

	}

	@Override
	public void PluginVideoOnProgressChanged(int time, int maxtime,
			int bufferTime) {

	}

	@Override
	public void PluginVideoOnSeekFinished() {

	}

	@Override
	public void PluginVideOnPlayerError(
			PanoPlayer.PanoPlayerErrorStatus panoPlayerErrorStatus, String errorMessage) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player when the activity goes away. The null check covers a destroy that comes
		// before onCreate created the player.
		if(renderer!=null){
			renderer.release();
		}
	}
}
