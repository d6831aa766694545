/*
 * Ties a camera preview surface to a LivePublisher. Publishing starts in onCreate, and the camera
 * opens once the surface exists. onDestroy stops the publisher first and then releases the camera.
 */
package com.syvorix.imusic.ulive.upload;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;

import java.io.IOException;

import publisher.LivePublisher;

/**
 * Shows the camera preview and publishes it to the push address of the "channelId" extra (the
 * live_push_url setting) until the screen closes.
 */
public class PublishDemo4X264 extends BaseActivity implements SurfaceHolder.Callback {

    Camera camera;
    public final LivePublisher publisher = new LivePublisher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        // The camera needs a ready surface for its preview, so opening it waits for surfaceCreated
        // instead of happening here.
        preview.getHolder().addCallback(this);
        publisher.start(getString(R.string.live_push_url, getIntent().getStringExtra("channelId")));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            showShortMsg("无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        publisher.stop();
        // camera is still null if surfaceCreated never ran or Camera.open failed, so the release
        // is guarded.
        if (camera != null) {
            camera.release();
        }
        super.onDestroy();
    }
}
