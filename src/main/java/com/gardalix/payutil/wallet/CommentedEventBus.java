/*
 * Wraps a single public exchangeCode string, set through the constructor.
 */
package com.gardalix.payutil.wallet;

public class CommentedEventBus {
    public CommentedEventBus(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public String exchangeCode;
}
