/*
 * Declares an empty class with no fields or methods.
 */
package com.gardalix.payutil.wallet;

public class AddAccountEvent {
}
