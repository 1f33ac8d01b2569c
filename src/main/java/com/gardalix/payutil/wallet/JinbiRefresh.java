/*
 * Carries one public date string, set by the constructor.
 */
package com.gardalix.payutil.wallet;

public class JinbiRefresh {
    public String date;

    public JinbiRefresh(String date) {
        this.date = date;
    }
}
