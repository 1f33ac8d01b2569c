/*
 * Carries one public id string, set by the constructor.
 */
package com.gardalix.payutil.wallet;

public class DeleteAddress {

    public String id;

    public DeleteAddress(String id) {
        this.id = id;
    }
}
