/*
 * Stand-in for a live encoder and its push to a media server (a device and a server, not rebuilt
 * here): it takes the camera's preview frames while started with a push address, and counts them.
 * Nothing is encoded or sent.
 */
package publisher;

import android.hardware.Camera;

public class LivePublisher implements Camera.PreviewCallback {
    private String pushUrl;
    private long frames;

    public void start(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (pushUrl != null) {
            frames++;
        }
    }

    public void stop() {
        pushUrl = null;
    }

    /** The address being published to, or null when stopped. */
    public String getPushUrl() {
        return pushUrl;
    }
}
