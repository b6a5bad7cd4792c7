/*
 * Copies the bitmap's pixels into one int array, turns them into luminance with a hybrid binarizer
 * and asks a fresh MultiFormatReader with no hints to read them.
 */
package modules.station.scan.decoding;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/** Reads a QR code (or another barcode) out of a picture; null when it holds none. */
public final class BitmapDecoder {

    public static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // This array needs width * height ints at once: a 4000 x 3000 picture takes 12,000,000
        // ints, about 48 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (Exception e) {
            return null;
        }
    }

    private BitmapDecoder() {
    }
}
