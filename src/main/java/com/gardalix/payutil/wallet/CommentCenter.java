/*
 * Nests Commented, which holds four package-private strings: coupon and goods ids and order ids.
 */
package com.gardalix.payutil.wallet;

public class CommentCenter {

    public static class Commented {
        String couponsId;
        String couponsOrderId;
        String goodsId;
        String goodsOrderId;
    }
}
