/*
 * Stand-in for the panorama player (com.player.*), a renderer that no registry serves: the members
 * VrPlayerActivity calls. It renders nothing; PanoPlayer reports loading, then loaded.
 */
package com.player.panoplayer;

public interface IPanoPlayerVideoPluginListener {
    void PluginVideoOnInit();

    void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus status);

    void PluginVideoOnProgressChanged(int time, int maxtime, int bufferTime);

    void PluginVideoOnSeekFinished();

    void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus errorStatus, String errorMessage);
}
