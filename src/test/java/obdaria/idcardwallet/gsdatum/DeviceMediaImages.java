package obdaria.idcardwallet.gsdatum;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's MediaStore.Images.Media.getBitmap as a device has it: it decodes what the Uri holds
 * (Robolectric's own gives a blank 100x100 bitmap whatever the Uri). Given to every test in
 * robolectric.properties, so that all of them share one sandbox.
 */
@Implements(MediaStore.Images.Media.class)
public class DeviceMediaImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
