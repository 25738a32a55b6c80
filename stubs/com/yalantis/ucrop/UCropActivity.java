/*
 * A small working replacement for uCrop's crop screen (the library is not served here). It reads
 * the source through the ContentResolver, cuts the largest centred frame of the asked aspect ratio
 * (the whole image when none is asked), scales it down to fit the maximum size (when one is
 * given), writes it as PNG to the destination and returns RESULT_OK with the destination as
 * output; RESULT_CANCELED when the source can't be read or the destination can't be written.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        setResult(RESULT_CANCELED);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            if (image != null) {
                Bitmap cropped = crop(image, intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                        intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                        intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
                try (OutputStream out = getContentResolver().openOutputStream(destination)) {
                    cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
            }
        } catch (Exception e) {
            // The result stays RESULT_CANCELED.
        }
        finish();
    }

    static Bitmap crop(Bitmap image, float aspectX, float aspectY, int maxWidth, int maxHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = Math.round(height * aspectX / aspectY);
            } else {
                height = Math.round(width * aspectY / aspectX);
            }
        }
        Bitmap frame = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2,
                width, height);
        float scale = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1, Math.min((float) maxWidth / width, (float) maxHeight / height));
        }
        if (scale < 1) {
            frame = Bitmap.createScaledBitmap(frame, Math.round(width * scale), Math.round(height * scale), true);
        }
        return frame;
    }
}
