/*
 * Keeps an ordered list of environment objects and forwards each frame's elapsed time to every
 * object in insertion order.
 */
package com.briveren.jewelsseasons;

import java.util.ArrayList;

public class Environment {
    private ArrayList<EnvironmentObject> mObjectList;

    public Environment() {
        mObjectList = new ArrayList<EnvironmentObject>();
    }

    public void update(long elapsedTime) {
        for (EnvironmentObject object : mObjectList) {
            object.update(elapsedTime);
        }
    }

    public void removeAll() {
    }

    public void addObject(EnvironmentObject object) {
        mObjectList.add(object);
    }
}
