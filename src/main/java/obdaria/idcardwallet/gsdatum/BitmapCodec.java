package obdaria.idcardwallet.gsdatum;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns the editors' bitmaps into the bytes stored as a card side.
 */
public class BitmapCodec {

    /**
     * Returns the bitmap as PNG bytes, or null for a null bitmap (a side that could not be read).
     */
    public static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
