/*
 * Declares an empty Transition class with no fields or methods.
 */
package com.briveren.engine;

public class Transition {
}
