/*
 * Declares an empty public class with no fields or methods.
 */
package com.briveren.engine.menus;

public class MenuObjectTransition {
}
