/*
 * Runs a screen that creates or edits a two-sided card record with a name and front and back
 * images. Picker dialogs open the camera or the gallery, each image returned with RESULT_OK goes
 * to uCrop, and pendingSlot decides which side the cropped file fills. On save, edit mode merges
 * newly cropped sides with the stored bytes and updates the record by id. Create mode checks the
 * name and both sides, opens Businesscard_view with the URIs and inserts a new record. The edit
 * path finishes the activity, while the create path leaves it open under the started view screen.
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

import com.yalantis.ucrop.UCrop;

import obdaria.idcardwallet.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The four callbacks pass values through fields. The camera target and crop output URIs are
 * written before a launch and read when its result returns, so a second pick started earlier
 * overwrites them.
 */
public class Getbusinesscard extends AppCompatActivity {

    ImageView closeButton;


    /**
     * Cache subfolder for camera files. It ends in a slash so a millisecond file name plus ".jpg"
     * can be appended.
     */
    private String picFolderPath;


    /**
     * Path of the latest camera file, used to preview the front photo before it is cropped.
     */
    String imagePath;

    Button saveButton;


    /**
     * Destination of the crop in progress. It is copied into the front or back URI once uCrop
     * returns.
     */
    Uri cropUri;

    EditText nameEdit;

    TextView numberText;
    /**
     * The front and back URIs are non-null only after a crop for that side completes. Edit-mode
     * save treats null as "keep the stored image".
     */
    Uri captureUri, frontImageUri, backImageUri;
    /**
     * Holds the "new" extra from the launching intent. Any value other than "new" means edit mode,
     * and the code calls equals on it, so it must be present.
     */
    String mode;
    ImageView frontImage, backImage, frontPickButton, backPickButton;
    int recordId;

    DatabaseHelper cardStore;
    ArrayList<CardRecord> records;
    final int maxCount = 3;
    /**
     * Camera codes 0 and 1, together with the gallery literals 2 and 3, let onActivityResult tell
     * the four pick kinds apart.
     */
    int frontRequestCode = 0;
    int backRequestCode = 1;
    // 1/2: front from camera/gallery, 3/4: back from camera/gallery
    int pendingSlot = 0;

    /**
     * Crops the source into a cache file named by the current epoch milliseconds, at a 3:2 ratio
     * and at most 500 by 300 pixels. uCrop delivers its result under UCrop.REQUEST_CROP.
     */
    private void cropImage(Uri uri) {
        Calendar cal = Calendar.getInstance();
        long timeInMillis = cal.getTimeInMillis();
        String destinationFileName = timeInMillis + "";
        cropUri = Uri.fromFile(new File(getCacheDir(), destinationFileName));
        UCrop ucrop = UCrop.of(uri, cropUri);
        ucrop.withAspectRatio(3, 2);
        ucrop.withMaxResultSize(500, 300);
        ucrop.start(Getbusinesscard.this);
    }

    private void showFrontPickerDialog() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        // Creates the camera folder if needed. When the folder already exists, mkdirs returns
        // false and nothing else happens.
        String path = getCacheDir() + "/picFolder/";
        File fileDirs = new File(path);
        fileDirs.mkdirs();

        AlertDialog.Builder builder = new AlertDialog.Builder(Getbusinesscard.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int item) {

                // The camera app needs a content URI it can write to, so an empty file is created
                // and exposed through FileProvider with the app's authority.
                if (options[item].equals("Take Photo")) {
                    Calendar cal = Calendar.getInstance();
                    long timeInMillis = cal.getTimeInMillis();
                    String fnme = timeInMillis + "";
                    imagePath = picFolderPath + fnme + ".jpg";
                    File file = new File(imagePath);
                    try {
                        // An IOException here is dropped, and the capture still launches with the
                        // URI.
                        file.createNewFile();
                    } catch (IOException e) {
                    }
                    captureUri = FileProvider.getUriForFile(Getbusinesscard.this, "obdaria.idcardwallet", file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                    startActivityForResult(intent, frontRequestCode);
                    // pendingSlot is assigned after the launch because the result is only handled
                    // in a later callback. Slot 1 routes the crop to the front.
                    pendingSlot = 1;
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Gallery front picks use code 2, and the selected image URI arrives in
                    // data.getData().
                    startActivityForResult(intent, 2);
                    pendingSlot = 2;
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }

        });

        builder.show();
    }


    /**
     * Mirrors the front dialog for the back side, with backRequestCode, gallery code 3 and slots 3
     * and 4.
     */
    private void showBackPickerDialog() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        String path = getCacheDir() + "/picFolder/";
        File fileDirs = new File(path);
        fileDirs.mkdirs();
        AlertDialog.Builder builder = new AlertDialog.Builder(Getbusinesscard.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    Calendar cal = Calendar.getInstance();
                    long timeInMillis = cal.getTimeInMillis();
                    String fnme = timeInMillis + "";
                    imagePath = picFolderPath + fnme + ".jpg";
                    File file = new File(imagePath);
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                    }
                    captureUri = FileProvider.getUriForFile(Getbusinesscard.this, "obdaria.idcardwallet", file);
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                    startActivityForResult(intent, backRequestCode);
                    pendingSlot = 3;
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3);
                    pendingSlot = 4;
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    /**
     * The first stage turns a camera or gallery result into a crop, and the second stage stores
     * the cropped URI. For example, a back camera capture returns code 1 and crops captureUri. The
     * crop result then arrives with pendingSlot 3, so backImageUri is set and the back plus button
     * is hidden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens on a cancelled or failed result, so a cancelled crop leaves that side
        // unchosen.
        if (resultCode == RESULT_OK) {

            if (requestCode == frontRequestCode) {
                Log.d("CameraDemo", "Pic saved");
                // Previews the full camera photo on the front view until the crop result replaces
                // it.
                Glide.with(getApplicationContext()).load(imagePath).into(frontImage);
                cropImage(captureUri);
            }

            if (requestCode == 2 && resultCode == RESULT_OK) {
                Log.d("gallery", "Pic saved");
                // Gallery results carry the picked image's URI in the intent, unlike camera
                // results, which reuse captureUri.
                cropImage(data.getData());
            }
            if (requestCode == backRequestCode) {
                if (resultCode == RESULT_OK) {
                    Log.d("CameraDemo", "Pic saved");
                    cropImage(captureUri);
                }
            }
            if (requestCode == 3 && resultCode == RESULT_OK) {
                Log.d("gallery", "Pic saved");
                cropImage(data.getData());
            }
            // Slots 1 and 2 route the crop to the front, slots 3 and 4 to the back; slot 0 changes
            // nothing. The hidden plus button is the "side chosen" flag read by a save in create
            // mode, so it is hidden only once the crop is done.
            if (requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = cropUri;
                if (pendingSlot == 1 || pendingSlot == 2) {
                    frontImageUri = resultUri;
                    frontPickButton.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(resultUri).into(frontImage);
                } else if ((pendingSlot == 3 || pendingSlot == 4)) {
                    backImageUri = resultUri;
                    backPickButton.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(resultUri).into(backImage);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    /**
     * Sets up the views, the camera folder and the database, loads the record in edit mode, then
     * registers the save and pick handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getbusinesscard);

        closeButton = (ImageView) findViewById(R.id.busi);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = (Button) findViewById(R.id.btnsavebusinesscard);
        nameEdit = (EditText) findViewById(R.id.edtnamebusinesscard);
        picFolderPath = getCacheDir() + "/picFolder/";
        File fileDirs = new File(picFolderPath);
        fileDirs.mkdirs();

        // DatabaseHelper is built with the app files directory path and initialized before any
        // query. An IOException from initialize is only printed.
        cardStore = new DatabaseHelper(getApplicationContext(), getApplicationContext().getFilesDir().getAbsolutePath());

        try {
            cardStore.initialize();
        } catch (IOException e) {

            e.printStackTrace();
        }
        Intent intent = getIntent();
        // Create mode requires the extra to equal "new", and every other value is treated as an
        // edit.
        mode = intent.getStringExtra("new");
        frontPickButton = (ImageView) findViewById(R.id.businesscardimgplus);
        backPickButton = (ImageView) findViewById(R.id.businesscardimgplus2);
        backImage = (ImageView) findViewById(R.id.imgback);
        frontImage = (ImageView) findViewById(R.id.imgfront);
        numberText = (TextView) findViewById(R.id.txtnum6);


        if (!mode.equals("new")) {

            // Without an "id" extra, record 1 is loaded.
            recordId = intent.getIntExtra("id", 1);
            records = cardStore.getCardById(recordId);
            // The record's front and back are byte arrays that Glide can load directly. The list
            // returned by getCardById must have at least one entry.
            Glide.with(getApplicationContext()).load(records.get(0).getFront()).into(frontImage);
            Glide.with(getApplicationContext()).load(records.get(0).getBack()).into(backImage);
            nameEdit.setText(records.get(0).getName());
        }


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit saves skip all input checks and always call updateCard for recordId.
                if (!mode.equals("new")) {
                    //edit card
                    Bitmap frontBmp = null, backBmp = null;
                    // For each side, a fresh crop is read from its file URI. Otherwise the stored
                    // bytes are decoded, so both sides are re-encoded through BitmapCodec.toBytes.
                    if (frontImageUri != null) {
                        try {
                            frontBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), frontImageUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        frontBmp = BitmapFactory.decodeByteArray(records.get(0).getFront(), 0, records.get(0).getFront().length);
                    }
                    if (backImageUri != null) {
                        try {
                            backBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), backImageUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        backBmp = BitmapFactory.decodeByteArray(records.get(0).getBack(), 0, records.get(0).getBack().length);
                    }
                    cardStore.updateCard(nameEdit.getText().toString(), BitmapCodec.toBytes(frontBmp), BitmapCodec.toBytes(backBmp), recordId
                    );

                    // The edit path opens the list screen without extras and finishes this
                    // activity.
                    Intent i = new Intent(Getbusinesscard.this, Businesscard_view.class);
                    startActivity(i);
                    finish();
                } else {
                    // The checks run in the order name, front image, back image, with one toast
                    // for the first failure. A visible plus button means that side has no crop
                    // yet.
                    if (nameEdit.getText().toString().equals("")) {
                        Toast.makeText(Getbusinesscard.this, "Please Enter Name..!!", Toast.LENGTH_LONG).show();
                    } else if (frontPickButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(Getbusinesscard.this, "Please select front Image..!!", Toast.LENGTH_LONG).show();
                    } else if (backPickButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(Getbusinesscard.this, "Please select back image..!!", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(Getbusinesscard.this, Businesscard_view.class);
                        intent.putExtra("name", nameEdit.getText().toString());
                        // img1 holds the back URI and img2 the front URI, and the receiving screen
                        // must read them that way.
                        intent.putExtra("img1", backImageUri.toString());
                        intent.putExtra("img2", frontImageUri.toString());
                        // The view screen is started before the bitmaps are read and the insert
                        // runs.
                        startActivity(intent);
                        Bitmap frontBmp = null, backBmp = null;
                        try {
                            frontBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), frontImageUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            backBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), backImageUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // insertCard receives the constant 6 as its last argument here, where the
                        // Aadhaar screen passes 1.
                        cardStore.insertCard(nameEdit.getText().toString(), BitmapCodec.toBytes(frontBmp), BitmapCodec.toBytes(backBmp), 6
                        );

                    }

                }
            }
        });


        // Each plus button opens the picker for its own side. That side's button stays visible
        // until a crop for it completes.
        frontPickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFrontPickerDialog();
            }
        });
        backPickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackPickerDialog();
            }
        });
    }

}
