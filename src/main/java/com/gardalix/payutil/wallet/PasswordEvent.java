/*
 * Carries a single public password string given to the constructor.
 */
package com.gardalix.payutil.wallet;

public class PasswordEvent {
    public String password;

    public PasswordEvent(String password) {
        this.password = password;
    }
}
