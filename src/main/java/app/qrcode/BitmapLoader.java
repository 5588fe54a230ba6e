/*
 * Wraps a text with from(), then toBitmap asks ZXing's QRCodeWriter for a square bit matrix and
 * copies each module into an ARGB pixel array, black for set modules and white otherwise.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Makes a QR code bitmap of a text (a link), dark modules on white.
 */
public class BitmapLoader {

    private static final int SIZE = 512;

    private final String text;

    private BitmapLoader(String text) {
        this.text = text;
    }

    public static BitmapLoader from(String text) {
        return new BitmapLoader(text);
    }

    public Bitmap toBitmap() {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        } catch (WriterException e) {
            // Rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException("Cannot encode as a QR code: " + text, e);
        }
        // Width and height are read back from the matrix, not assumed to be SIZE.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rows are packed one after another; pixel x=3, y=2 at width 512 lands at index
                // 2*512+3 = 1027.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
