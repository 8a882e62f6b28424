/*
 * Declares an empty class with no fields or methods.
 */
package com.briveren.jewelsseasons;

public class Sounds {
}
