/*
 * Holds a public out and in string pair, both set by the constructor.
 */
package com.gardalix.payutil.wallet;

public class JinbiTotal {

    public String out;
    public String in;

    public JinbiTotal(String out, String in) {
        this.out = out;
        this.in = in;
    }
}
