/*
 * Adds no behaviour; it only fixes the serialization version of the subclass.
 */
package com.briveren.engine.util;

/**
 * The engine's random number source; java.util.Random's generator (and so Serializable).
 */
public class Random extends java.util.Random {
    private static final long serialVersionUID = 1L;
}
