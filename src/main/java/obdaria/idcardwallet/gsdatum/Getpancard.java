/*
 * Lets the user add or edit one PAN card: a name plus a front and a back image. Each image comes
 * from the camera or the gallery and is cropped with UCrop before it is shown. The "new" launch
 * extra picks between creating a record and editing the record whose id is passed in. Picking an
 * image reaches onActivityResult twice: first the camera or gallery result, which is handed to
 * cropImage, then the crop result, which pendingSlot routes to the front or the back side. Saving
 * turns both images into byte arrays, writes them through DatabaseHelper, opens Pancard_view and
 * closes this screen.
 */
package obdaria.idcardwallet.gsdatum;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.yalantis.ucrop.UCrop;

import obdaria.idcardwallet.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class Getpancard extends AppCompatActivity {

    ImageView front, back, frontChange, backChange, cancelPan;
    Button save;
    EditText name;
    ArrayList<CardRecord> list;
    final int CameraRequest = 3;
    private String folder;
    TextView numText;

    /**
     * Camera request codes are 0 for the front and 1 for the back. Gallery picks use the literal
     * codes 2 (front) and 3 (back), so onActivityResult can tell all four results apart. id holds
     * the record id in edit mode.
     */
    int id, CameraRequest1 = 0, CameraRequest2 = 1;
    DatabaseHelper database;
    /**
     * Set from the "new" extra. The value "new" means create a record; any other value means edit
     * the record named by the "id" extra.
     */
    String mode = "";
    /**
     * front_uri and back_uri stay null until a crop for that side returns. In edit mode, null
     * means "keep the stored image". cameraUri holds the camera output URI between launching the
     * camera and its result. destinationuri is the target of the latest crop.
     */
    Uri back_uri, front_uri, cameraUri, destinationuri;
    // 1/2: front image from camera/gallery, 3/4: back image from camera/gallery
    int pendingSlot = 0;
    /**
     * Path of the empty file made for the latest camera capture. The front camera result loads
     * this file into the front preview before cropping.
     */
    String pictureImagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getpancard);

        cancelPan = (ImageView) findViewById(R.id.pan);
        cancelPan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save = (Button) findViewById(R.id.btnsavepancard);
        name = (EditText) findViewById(R.id.edtname);
        // Captures go to picFolder in the app's own cache folder. mkdirs returns false when the
        // folder already exists, and that result is not checked.
        folder = getCacheDir() + "/picFolder/";
        File dir = new File(folder);
        dir.mkdirs();
        // An IOException from initialize is printed and the screen carries on.
        database = new DatabaseHelper(getApplicationContext(), getApplicationContext().getFilesDir().getAbsolutePath());
        try {
            database.initialize();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        mode = intent.getStringExtra("new");

        frontChange = (ImageView) findViewById(R.id.pancardimgplus);
        backChange = (ImageView) findViewById(R.id.pancardimgplus2);
        back = (ImageView) findViewById(R.id.imgback);
        front = (ImageView) findViewById(R.id.imgfront);
        numText = (TextView) findViewById(R.id.txtnum2);
        list = new ArrayList<>();
        // Edit mode loads the stored record and shows its name and both images, giving Glide the
        // stored byte arrays. The "+" icons stay visible here, and the edit branch of save does
        // not check them.
        if (!mode.equals("new")) {

            // Falls back to id 1 when no "id" extra is present. Only the first element of the
            // returned list is used.
            id = intent.getIntExtra("id", 1);
            list = database.getCardById(id);
            Glide.with(getApplicationContext()).load(list.get(0).getFront()).into(front);
            Glide.with(getApplicationContext()).load(list.get(0).getBack()).into(back);
            name.setText(list.get(0).getName());

        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode.equals("new")) {
                    // Checks run in order: name, then front, then back, and only the first problem
                    // is reported. A "+" icon is hidden once a crop result for its side
                    // arrives, so a visible icon means that side was never picked.
                    if (name.getText().toString().equals("")) {
                        Toast.makeText(Getpancard.this, "Please Enter Name..!!", Toast.LENGTH_LONG).show();
                        return;
                    } else if (frontChange.getVisibility() == View.VISIBLE) {
                        Toast.makeText(Getpancard.this, "Please Select Front Image..!!", Toast.LENGTH_LONG).show();
                        return;
                    } else if (backChange.getVisibility() == View.VISIBLE) {
                        Toast.makeText(Getpancard.this, "Please Select Back Image..!!", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // startActivity only queues the launch, so the bitmap reads and the insert
                        // below finish before Pancard_view is created.
                        Intent f = new Intent(Getpancard.this, Pancard_view.class);
                        f.putExtra("name", name.getText().toString());
                        f.putExtra("img1", back_uri.toString());
                        f.putExtra("img2", front_uri.toString());
                        startActivity(f);
                        // A failed read prints the exception and leaves that bitmap null, and it
                        // is passed on to BitmapCodec as it is.
                        Bitmap frontBitmap = null, backBitmap = null;
                        try {
                            frontBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), front_uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            backBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), back_uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        byte[] img1 = BitmapCodec.toBytes(frontBitmap);
                        byte[] img2 = BitmapCodec.toBytes(backBitmap);
                        // The last argument, 2, is the category id. Grid counts PAN cards with
                        // countByPid(2), so this row raises the PAN tile's count to at least 1.
                        database.insertCard(name.getText().toString(), img1, img2, 2);

                    }
                } else {
                    // In edit mode a side with no new crop (its uri still null) is rebuilt from
                    // the stored bytes of the loaded record. updateCard then gets an image for
                    // both sides unless a read fails.
                    Bitmap frontBitmap = null, backBitmap = null;
                    if (front_uri != null)
                        try {
                            frontBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), front_uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    else {
                        frontBitmap = BitmapFactory.decodeByteArray(list.get(0).getFront(), 0, list.get(0).getFront().length);
                    }
                    if (back_uri != null)
                        try {
                            backBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), back_uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    else {
                        backBitmap = BitmapFactory.decodeByteArray(list.get(0).getBack(), 0, list.get(0).getBack().length);
                    }

                    byte[] img1 = BitmapCodec.toBytes(frontBitmap);
                    byte[] img2 = BitmapCodec.toBytes(backBitmap);
                    // Updates the row whose id came with the launch intent.
                    database.updateCard(name.getText().toString(), img1, img2, id);
                    Intent f = new Intent(Getpancard.this, Pancard_view.class);
                    startActivity(f);
                }
                // Runs after both the insert and the update. The early returns for missing input
                // skip it, so the form stays open for the user to fix.
                finish();
            }
        });
        frontChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
                // This local folder and the mkdirs call repeat what onCreate did. The capture path
                // below reads the field through Getpancard.this.folder.
                final String folder = getCacheDir() + "/picFolder/";
                File dir = new File(folder);
                dir.mkdirs();
                final AlertDialog.Builder builder = new AlertDialog.Builder(Getpancard.this);
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Take Photo")) {
                            // The current time in milliseconds names the file, so a time of
                            // 123456789 ms gives 123456789.jpg.
                            String timeStamp = "" + Calendar.getInstance().getTimeInMillis();
                            pictureImagePath = Getpancard.this.folder + timeStamp + ".jpg";
                            File file = new File(pictureImagePath);
                            try {
                                // Makes the empty target file; an IOException here is swallowed.
                                file.createNewFile();
                            } catch (IOException e) {
                            }

                            // The authority string has to match a FileProvider declared for the
                            // app, or getUriForFile throws. The camera app writes the full image
                            // to cameraUri, and the result intent is not read for captures.
                            cameraUri = FileProvider.getUriForFile(Getpancard.this, "obdaria.idcardwallet", file);
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    cameraUri);
                            startActivityForResult(cameraIntent, CameraRequest1);
                            // pendingSlot is shared by both sides, so only the most recent choice
                            // decides where the next crop result is shown.
                            pendingSlot = 1;
                        } else if (items[item].equals("Choose from Gallery")) {
                            // ACTION_PICK on the external images collection; the result's data URI
                            // points at the chosen image.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 2);
                            pendingSlot = 2;
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });

        // Same dialog as the front side, but with request codes 1 and 3 and slots 3 and 4. It does
        // not call mkdirs itself and relies on the folder made in onCreate.
        backChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(Getpancard.this);
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Take Photo")) {

                            String timeStamp = "" + Calendar.getInstance().getTimeInMillis();
                            pictureImagePath = folder + timeStamp + ".jpg";
                            File file = new File(pictureImagePath);
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                            }

                            cameraUri = FileProvider.getUriForFile(Getpancard.this, "obdaria.idcardwallet", file);
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    cameraUri);
                            startActivityForResult(cameraIntent, CameraRequest2);
                            pendingSlot = 3;
                        } else if (items[item].equals("Choose from Gallery")) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 3);
                            pendingSlot = 4;
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results for any of the five request codes are ignored, so
        // pendingSlot and the stored uris keep their earlier values.
        if (resultCode == RESULT_OK) {
            // For a front capture the raw photo is shown at once and then sent to cropping. A back
            // capture goes straight to cropping.
            if (requestCode == CameraRequest1) {
                Log.d("CameraDemo", "Pic saved");
                Glide.with(getApplicationContext()).load(pictureImagePath).into(front);
                cropImage(cameraUri);
            }
            if (requestCode == 2 && resultCode == RESULT_OK) {
                Log.d("gallery", "Pic saved");
                // The picked image's content URI, passed to UCrop as the crop source.
                Uri selectedImage = data.getData();
                cropImage(selectedImage);
            }
            if (requestCode == CameraRequest2 && resultCode == RESULT_OK) {
                Log.d("CameraDemo", "Pic saved");
                cropImage(cameraUri);
            }
            if (requestCode == 3 && resultCode == RESULT_OK) {
                Log.d("gallery", "Pic saved");
                Uri selectedImage = data.getData();
                cropImage(selectedImage);
            }
            // result of the crop screen
            if (requestCode == UCrop.REQUEST_CROP) {
                // Slots 1 and 2 differ only in the order of their steps: both set front_uri, hide
                // the front "+" icon and load the crop into front. For example, picking the back
                // image from the gallery sets pendingSlot to 4, so its crop lands in back_uri.
                if (pendingSlot == 1) {
                    Glide.with(getApplicationContext()).load(destinationuri).into(front);
                    front_uri = destinationuri;
                    frontChange.setVisibility(View.GONE);


                } else if (pendingSlot == 2) {
                    front_uri = destinationuri;
                    frontChange.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(destinationuri).into(front);

                } else if (pendingSlot == 3 || pendingSlot == 4) {
                    back_uri = destinationuri;
                    backChange.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(destinationuri).into(back);
                }
            }
        }
    }

    private void cropImage(Uri image) {
        long ts = Calendar.getInstance().getTimeInMillis();

        // Each crop gets a new file in the cache dir named by the current milliseconds, so an
        // earlier crop that front_uri or back_uri points to is not overwritten.
        destinationuri = Uri.fromFile(new File(getCacheDir(), "" + ts));
        UCrop uCrop = UCrop.of(image, destinationuri);
        // Caps the crop at 500 by 300 with a 3:2 ratio. At 3:2 a height of 300 gives a width of
        // 450, which is under the 500 cap, so the height is the limit that applies.
        uCrop.withAspectRatio(3, 2);
        uCrop.withMaxResultSize(500, 300);
        // The crop result comes back to onActivityResult with requestCode UCrop.REQUEST_CROP.
        uCrop.start(Getpancard.this);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
