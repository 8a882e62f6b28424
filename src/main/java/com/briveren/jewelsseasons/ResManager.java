/*
 * Declares an empty public class with no fields or methods.
 */
package com.briveren.jewelsseasons;

public class ResManager {
}
