package state;

import ads.request.HttpRequestSender;

/**
 * Only subclasses can set or read the sender, which is null until setState runs.
 */
public abstract class StateBinding {

    private HttpRequestSender state;

    protected final void setState(HttpRequestSender sender) {
        this.state = sender;
    }

    protected final HttpRequestSender getState() {
        return this.state;
    }
}
