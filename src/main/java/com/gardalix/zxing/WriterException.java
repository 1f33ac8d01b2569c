/*
 * Checked exception that either carries a message or wraps an underlying cause.
 */
package com.gardalix.zxing;

/**
 * 生成条码失败。
 */
public class WriterException extends Exception {
    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }
}
