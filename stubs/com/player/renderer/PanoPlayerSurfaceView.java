/*
 * Stand-in for the panorama player (com.player.*), a renderer that no registry serves: the members
 * VrPlayerActivity calls. It renders nothing; PanoPlayer reports loading, then loaded.
 */
package com.player.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.player.panoplayer.PanoPlayer;

public class PanoPlayerSurfaceView extends View {
    private PanoPlayer renderer;

    public PanoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }

    public void setRenderer(PanoPlayer renderer) {
        this.renderer = renderer;
    }
}
