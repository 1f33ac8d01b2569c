/*
 * Carries one public date string, set by the constructor.
 */
package com.gardalix.payutil.wallet;

public class RenminbiRefresh {
    public String date;

    public RenminbiRefresh(String date) {
        this.date = date;
    }

}
