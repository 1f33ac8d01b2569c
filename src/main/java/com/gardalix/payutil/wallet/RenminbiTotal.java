/*
 * Holds a public out and in string pair, both set by the constructor.
 */
package com.gardalix.payutil.wallet;

public class RenminbiTotal {

    public String out;
    public String in;

    public RenminbiTotal(String out, String in) {
        this.out = out;
        this.in = in;
    }
}
