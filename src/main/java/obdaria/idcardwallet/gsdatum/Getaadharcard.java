/*
 * Runs a screen that creates or edits a two-sided card record holding a name, a front image and a
 * back image. Each side is picked from a dialog that opens the camera or the gallery.
 * onActivityResult sends each image returned with RESULT_OK to uCrop, and the shared pendingSlot
 * field routes the crop result to the front or the back. The save button either updates the record
 * loaded in onCreate, keeping the stored bytes for any side not cropped again, or checks the input
 * and inserts a new record through DatabaseHelper. AdConfig is resumed and released in the
 * lifecycle callbacks.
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
 * State is shared across callbacks. captureUri and imagePath are set just before a camera launch
 * and read when it returns, and cropUri is set before uCrop starts and read when it returns. A
 * second pick started before the first returns overwrites them.
 */
public class Getaadharcard extends AppCompatActivity {


    ImageView closeButton;


    /**
     * Camera output folder in the app cache directory. It ends in a slash so a file name can be
     * appended directly, and it is set in onCreate before either picker dialog can open.
     */
    private String picFolderPath;


    /**
     * Absolute path of the latest camera target file, read after a front capture to preview the
     * uncropped photo.
     */
    String imagePath;

    Button saveButton;


    /**
     * File URI of the pending crop output. uCrop writes the image there, and the REQUEST_CROP
     * branch copies this URI into frontImageUri or backImageUri.
     */
    Uri cropUri;

    EditText nameEdit;

    TextView numberText;
    /**
     * frontImageUri and backImageUri stay null until a crop for that side finishes. On the edit
     * path, null means the stored image for that side is kept.
     */
    Uri captureUri, frontImageUri, backImageUri;
    /**
     * Holds the "new" intent extra. The string "new" selects create mode, and any other non-null
     * value selects edit mode.
     */
    String mode;
    ImageView frontImage, backImage, frontPickButton, backPickButton;
    int recordId;

    DatabaseHelper cardStore;
    ArrayList<CardRecord> records;
    final int maxCount = 3;
    /**
     * Camera request codes. Gallery picks use the literals 2 (front) and 3 (back), so the four
     * codes 0 to 3 are distinct and onActivityResult can tell them apart.
     */
    int frontRequestCode = 0;
    int backRequestCode = 1;
    // 1/2: front from camera/gallery, 3/4: back from camera/gallery
    int pendingSlot = 0;


    /**
     * Starts uCrop from the given source into a new cache file named by the current epoch
     * milliseconds, with no extension. The 3:2 ratio and the 500x300 cap limit the saved card
     * image to at most 500 pixels wide. The result comes back to onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    private void cropImage(Uri uri) {
        Calendar cal = Calendar.getInstance();
        long timeInMillis = cal.getTimeInMillis();
        String destinationFileName = timeInMillis + "";
        cropUri = Uri.fromFile(new File(getCacheDir(), destinationFileName));
        UCrop ucrop = UCrop.of(uri, cropUri);
        ucrop.withAspectRatio(3, 2);
        ucrop.withMaxResultSize(500, 300);
        ucrop.start(Getaadharcard.this);

    }

    private void showFrontPickerDialog() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        // Makes sure the camera folder exists before a file is created in it. mkdirs just returns
        // false when the folder is already there.
        String path = getCacheDir() + "/picFolder/";
        File fileDirs = new File(path);
        fileDirs.mkdirs();

        AlertDialog.Builder builder = new AlertDialog.Builder(Getaadharcard.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int item) {

                // On the camera path, an empty file is created first and shared through the
                // FileProvider authority so the camera app can write the full-size photo into it.
                if (options[item].equals("Take Photo")) {
                    Calendar cal = Calendar.getInstance();
                    long timeInMillis = cal.getTimeInMillis();
                    String fnme = timeInMillis + "";
                    imagePath = picFolderPath + fnme + ".jpg";
                    File file = new File(imagePath);
                    try {
                        // If creating the file fails, the failure is ignored, and the URI is still
                        // built and the capture still launched.
                        file.createNewFile();
                    } catch (IOException e) {
                    }
                    captureUri = FileProvider.getUriForFile(Getaadharcard.this, "obdaria.idcardwallet", file);

                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                    startActivityForResult(intent, frontRequestCode);
                    // The slot is set after the launch call, which still works because the result
                    // arrives in a later callback. Slot 1 makes the crop fill the front.
                    pendingSlot = 1;
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // A gallery pick uses request code 2, and the picked content URI arrives in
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
     * Follows the front dialog's flow but uses backRequestCode, gallery code 3 and slots 3 and 4.
     * It does not create the camera folder itself and relies on the mkdirs call in onCreate.
     */
    private void showBackPickerDialog() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(Getaadharcard.this);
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
                    captureUri = FileProvider.getUriForFile(Getaadharcard.this, "obdaria.idcardwallet", file);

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
     * Results are handled in two stages: a camera or gallery result starts a crop, and the later
     * crop result stores the URI for that side. For example, a front gallery pick returns with
     * code 2 and calls cropImage with the picked URI. The crop then returns as REQUEST_CROP with
     * pendingSlot 2 and sets frontImageUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result, including a cancelled crop, leaves all fields and views
        // unchanged, so that side's plus button stays visible.
        if (resultCode == RESULT_OK) {

            if (requestCode == frontRequestCode) {
                Log.d("CameraDemo", "Pic saved");
                // Shows the uncropped front photo while cropping runs. The crop branch later
                // replaces it with the cropped image.
                Glide.with(getApplicationContext()).load(imagePath).into(frontImage);
                cropImage(captureUri);
            }

            if (requestCode == 2 && resultCode == RESULT_OK) {
                Log.d("gallery", "Pic saved");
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
            // The crop output is read from cropUri. A pendingSlot of 1 or 2 fills the front, 3 or
            // 4 fills the back, and 0 changes nothing. The hidden plus button is the "side chosen"
            // flag that a save in create mode checks, so it is hidden only once the crop is done.
            if (requestCode == UCrop.REQUEST_CROP) {
                if (pendingSlot == 1) {
                    Uri resultUri = cropUri;
                    frontImageUri = resultUri;
                    frontPickButton.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(resultUri).into(frontImage);
                } else if (pendingSlot == 2) {
                    Uri resultUri = cropUri;
                    frontImageUri = resultUri;
                    frontPickButton.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(resultUri).into(frontImage);
                } else if (pendingSlot == 3) {
                    Uri resultUri = cropUri;
                    backImageUri = resultUri;
                    backPickButton.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(resultUri).into(backImage);
                } else if (pendingSlot == 4) {
                    Uri resultUri = cropUri;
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
     * Binds the views, prepares the camera folder and the database, preloads the stored record in
     * edit mode, and only then attaches the click handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getaadharcard);

        closeButton = (ImageView) findViewById(R.id.adhars);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = (Button) findViewById(R.id.btnsaveaadharcard);
        nameEdit = (EditText) findViewById(R.id.edtname);
        picFolderPath = getCacheDir() + "/picFolder/";
        File fileDirs = new File(picFolderPath);
        fileDirs.mkdirs();

        // The helper gets the app files directory path. initialize runs before any query below,
        // and an IOException from it is only printed.
        cardStore = new DatabaseHelper(getApplicationContext(), getApplicationContext().getFilesDir().getAbsolutePath());

        try {
            cardStore.initialize();
        } catch (IOException e) {

            e.printStackTrace();
        }
        Intent intent = getIntent();
        mode = intent.getStringExtra("new");
        frontPickButton = (ImageView) findViewById(R.id.aadharcardimgplus);
        backPickButton = (ImageView) findViewById(R.id.aadharcardimgplus2);
        backImage = (ImageView) findViewById(R.id.imgback);
        frontImage = (ImageView) findViewById(R.id.imgfront);
        numberText = (TextView) findViewById(R.id.txtnum1);

        records = new ArrayList<>();

        // The edit path requires getCardById to return at least one record, because index 0 is
        // read here and again on save.
        if (!mode.equals("new")) {

            // A missing "id" extra falls back to record 1.
            recordId = intent.getIntExtra("id", 1);
            records = cardStore.getCardById(recordId);
            // Stored images are byte arrays that Glide loads directly. The plus buttons stay
            // visible here, and the edit save path never checks them.
            Glide.with(getApplicationContext()).load(records.get(0).getFront()).into(frontImage);
            Glide.with(getApplicationContext()).load(records.get(0).getBack()).into(backImage);
            nameEdit.setText(records.get(0).getName());
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mode.equals("new")) {
                    //edit card
                    Bitmap frontBmp = null, backBmp = null;
                    // A side cropped again in this session is read from its crop file. Otherwise
                    // the stored bytes are decoded back to a Bitmap, so both sides pass through
                    // BitmapCodec.toBytes the same way before updateCard.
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

                    Intent i = new Intent(Getaadharcard.this, Aadharcard_view.class);
                    startActivity(i);
                    finish();
                    // The interstitial is requested after finish, and only on the edit path.
                    AdConfig.showInterstitial();
                } else {
                    // The create-mode checks run in the order name, front, back. The first failure
                    // shows one toast and stops. A visible plus button means that side was never
                    // cropped.
                    if (nameEdit.getText().toString().equals("")) {
                        Toast.makeText(Getaadharcard.this, "Please Enter Name..!!", Toast.LENGTH_LONG).show();
                    } else if (frontPickButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(Getaadharcard.this, "Please Select Front Image..!!", Toast.LENGTH_LONG).show();
                    } else if (backPickButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(Getaadharcard.this, "Please Select Back Image..!!", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(Getaadharcard.this, Aadharcard_view.class);
                        intent.putExtra("name", nameEdit.getText().toString());
                        // img1 carries the back URI and img2 the front URI, so the receiving
                        // screen must read them in that order.
                        intent.putExtra("img1", backImageUri.toString());
                        intent.putExtra("img2", frontImageUri.toString());
                        // The view screen is launched before the insert runs. The record is
                        // written, and this activity is finished, in the same click.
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
                        // The last argument to insertCard is the constant 1 here; the
                        // business-card screen passes 6.
                        cardStore.insertCard(nameEdit.getText().toString(), BitmapCodec.toBytes(frontBmp), BitmapCodec.toBytes(backBmp), 1
                        );
                        finish();
                    }

                }
            }
        });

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


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume hands this activity to AdConfig, and destroyAds in onDestroy releases the
        // ads.
        AdConfig.resumeAds(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdConfig.destroyAds();

    }
}
