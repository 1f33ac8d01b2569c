/*
 * Turns the text stored under the ENCODE_DATA extra into a square QR code bitmap. The constructor
 * only reads the extra and the side length. Each encodeAsBitmap call asks ZXing's
 * MultiFormatWriter for a bit matrix and paints every module black or white into an ARGB_8888
 * bitmap.
 */
package com.gardalix.zxing.client.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.gardalix.zxing.WriterException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * 把 Intent 的 ENCODE_DATA 文本编码成 dimension x dimension 的二维码 Bitmap（交给 ZXing core）。
 */
public final class QRCodeEncoder {

    public static final String ENCODE_DATA = "ENCODE_DATA";

    private final String contents;
    private final int dimension;

    public QRCodeEncoder(Context context, Intent intent, int dimension) {
        // A null intent or a missing extra leaves contents null, which encodeAsBitmap rejects
        // before any encoding.
        this.contents = intent == null ? null : intent.getStringExtra(ENCODE_DATA);
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        if (contents == null || contents.isEmpty()) {
            throw new WriterException("No contents to encode");
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Quiet zone of one module around the symbol, with text encoded as UTF-8.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            // ZXing's own checked exception and its argument errors both become this package's
            // WriterException, with the cause kept.
            throw new WriterException(e);
        }
        // Width and height are read from the matrix itself rather than taken from dimension.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major layout: pixel (x, y) sits at y * width + x, matching the stride of width
            // passed to setPixels.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
