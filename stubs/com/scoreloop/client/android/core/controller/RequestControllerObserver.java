// Stand-in for the Scoreloop core SDK (its score server can't be reached): see model.Server.
package com.scoreloop.client.android.core.controller;

/** Gets exactly one answer to each load or submit, on the main looper. */
public interface RequestControllerObserver {
    void requestControllerDidFail(RequestController controller, Exception exception);

    void requestControllerDidReceiveResponse(RequestController controller);
}
