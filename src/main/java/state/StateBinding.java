package state;

import ads.request.HttpRequestSender;

/**
 * Only subclasses can set or read the sender, which is null until setRequestSender runs.
 */
public abstract class StateBinding {

    private HttpRequestSender requestSender;

    protected final void setRequestSender(HttpRequestSender sender) {
        this.requestSender = sender;
    }

    protected final HttpRequestSender getRequestSender() {
        return this.requestSender;
    }
}
