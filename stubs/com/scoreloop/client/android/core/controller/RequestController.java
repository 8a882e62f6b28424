// Stand-in for the Scoreloop core SDK (its score server can't be reached): see model.Server.
package com.scoreloop.client.android.core.controller;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the controllers. A call changes the server's state when it is made; its answer is
 * posted to the main looper, never given inside the call.
 */
public abstract class RequestController {
    private final RequestControllerObserver mObserver;

    RequestController(RequestControllerObserver observer) {
        mObserver = observer;
    }

    void answer(final Exception failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (failure == null) {
                    mObserver.requestControllerDidReceiveResponse(RequestController.this);
                } else {
                    mObserver.requestControllerDidFail(RequestController.this, failure);
                }
            }
        });
    }
}
