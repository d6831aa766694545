/*
 * Stand-in for a live encoder and its push to a media server (a device and a server, not rebuilt
 * here): it holds the push address from start to stop. Nothing is encoded or sent.
 */
package publisher;

public class LivePublisher {
    private String pushUrl;

    public void start(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void stop() {
        pushUrl = null;
    }

    /** The address being published to, or null when stopped. */
    public String getPushUrl() {
        return pushUrl;
    }
}
