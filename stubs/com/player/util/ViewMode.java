/*
 * Stand-in for the panorama player (com.player.*), a renderer that no registry serves: the members
 * VrPlayerActivity calls. It renders nothing; PanoPlayer reports loading, then loaded.
 */
package com.player.util;

public enum ViewMode {
    VIEWMODE_DEF, VIEWMODE_VR
}
