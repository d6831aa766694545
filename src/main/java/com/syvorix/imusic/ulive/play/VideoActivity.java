package com.syvorix.imusic.ulive.play;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;

/**
 * Plays the live channel of the "id" extra; its stream address is the live_play_url setting.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getString(R.string.live_play_url, getIntent().getStringExtra("id"))));
        videoView.start();
    }
}
