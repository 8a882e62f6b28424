// Stand-in for the Scoreloop core SDK (its score server can't be reached): see Server.
package com.scoreloop.client.android.core.model;

/** Told of the client's events; the game listens to none. */
public interface ClientObserver {
}
