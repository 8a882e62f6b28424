// Stand-in for the Scoreloop core SDK (its score server can't be reached): see model.Server.
package com.scoreloop.client.android.core.controller;

/** A refused request, with the detail that says why (1: login taken, 16: e-mail taken). */
public class RequestControllerException extends Exception {
    private final int mDetail;

    public RequestControllerException(int detail) {
        super("detail " + detail);
        mDetail = detail;
    }

    public boolean hasDetail(int detail) {
        return mDetail == detail;
    }
}
