/*
 * Decodes ImageData.imageBytes in onCreate, saves it as a PNG and previews it. The share button
 * hands the saved file to another app through a chooser, and onDestroy removes it. imageFile links
 * these steps and is null whenever saving failed.
 */
package obdaria.idcardwallet.gsdatum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import obdaria.idcardwallet.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the image in ImageData.imageBytes, writes it to a file in the app's own cache folder once
 * when the screen is created, shares that file through a FileProvider content URI, and deletes it
 * when the screen is destroyed.
 */
public class Shareactivity extends androidx.appcompat.app.AppCompatActivity {

    ImageView previewView;
    Button shareButton;
    /**
     * Set once by saveBitmap in onCreate. Null means there is nothing to share or delete.
     */
    File imageFile;
    ImageView backButton;


    /**
     * Writes the bitmap as PNG. PNG is lossless, so the quality value 90 has no effect. imageFile
     * stays null when the folder cannot be created or the file cannot be written.
     */
    private void saveBitmap(Bitmap bitmap) {
        imageFile = createImageFile();
        if (imageFile != null) {
            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
            } catch (IOException e) {
                // Clearing the reference makes the share button show its failure message.
                imageFile = null;
            }
        }
    }

    private File createImageFile() {
        // Files go under the app's private cache, which needs no storage permission. The name
        // carries the day, month, year, hour and minute, so two saves in the same minute use the
        // same name.
        File fileRoot = new File(getCacheDir() + "/Files");
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String imageFileName = "MI_" + timeStamp + ".png";
        File file;
        if (!fileRoot.exists()) {
            // mkdirs also creates missing parents. Returning null here is what leaves imageFile
            // null.
            if (!fileRoot.mkdirs()) {
                return null;
            }
        }
        file = new File(fileRoot.getPath() + File.separator + imageFileName);
        return file;
    }

    @Override
    public void onBackPressed(){
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareactivity);
        previewView = findViewById(R.id.ivshare);
        shareButton = findViewById(R.id.btnshare);
        backButton = findViewById(R.id.shresss);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // ImageData.imageBytes must be set before this screen starts, because a null array fails
        // on .length.
        Bitmap bmp = BitmapFactory.decodeByteArray(ImageData.imageBytes, 0, ImageData.imageBytes.length);
        saveBitmap(bmp);


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageFile == null) {
                    Toast.makeText(Shareactivity.this, "The image could not be saved", Toast.LENGTH_LONG).show();
                    return;
                }
                // These policies are installed on every tap. The thread policy only logs disk and
                // network use on the main thread, while the VM policy logs leaked SQLite or
                // closeable objects and then ends the process.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()
                        .penaltyLog()
                        .build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .detectLeakedClosableObjects()
                        .penaltyLog()
                        .penaltyDeath()
                        .build());

                // The authority must match a FileProvider declared for this app whose paths
                // include the cache Files folder. Otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri imageUri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        "obdaria.idcardwallet",
                        imageFile);

                if (imageUri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Grants the receiving app read access to this content URI without exposing
                    // the file path.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The MIME type comes from the FileProvider, which derives it from the .png
                    // extension.
                    shareIntent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // The chooser lets the user pick a target on each share rather than using a
                    // default app.
                    startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                }
            }


        });
        // The preview is loaded from the same bytes in memory, not from the saved file, so it
        // appears even when saving failed.
        Glide.with(getApplicationContext())
                .load(ImageData.imageBytes)
                .into(previewView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deleting the file when the screen is destroyed keeps one cache file per visit from
        // piling up.
        if (imageFile != null) {
            imageFile.delete();
        }
    }


}
