/*
 * Stand-in for the panorama player (com.player.*), a renderer that no registry serves: the members
 * VrPlayerActivity calls. It renders nothing; PanoPlayer reports loading, then loaded.
 */
package com.player.panoplayer;

import com.player.data.panoramas.PanoramaData;

public interface IPanoPlayerListener {
    void PanoPlayOnLoading();

    void PanoPlayOnLoaded();

    void PanoPlayOnEnter(PanoramaData panoramaData);

    void PanoPlayOnLeave(PanoramaData panoramaData);

    void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode errorCode);
}
