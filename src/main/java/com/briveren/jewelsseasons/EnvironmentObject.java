/*
 * Base type holding an execute flag and a no-op update.
 */
package com.briveren.jewelsseasons;

public class EnvironmentObject {
    protected boolean mExecute;

    public void update(long elapsedTime) {}
}
