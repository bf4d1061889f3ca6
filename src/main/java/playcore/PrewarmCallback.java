/*
 * The binder a prewarm request hands the prewarm service, for the client's listener.
 */
package playcore;

public final class PrewarmCallback extends SessionCallback {
    public final PrewarmClient client;

    public PrewarmCallback(PrewarmClient client, PrewarmListener listener) {
        super(listener::onPrewarmed);
        this.client = client;
    }
}
