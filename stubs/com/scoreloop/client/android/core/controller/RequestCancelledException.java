// Stand-in for the Scoreloop core SDK (its score server can't be reached): see model.Server.
package com.scoreloop.client.android.core.controller;

/** A request cancelled before its answer. */
public class RequestCancelledException extends Exception {
}
