/*
 * Lets the user create or edit a driving licence card made of a name plus cropped front and back
 * images, and saves it through DatabaseHelper. Each side has a plus marker that opens a chooser.
 * The chooser starts the camera or the gallery and records the side in pendingAction.
 * onActivityResult sends the picked image to UCrop, and the crop result is stored as frontUri or
 * backUri. The "new" extra decides whether save inserts a fresh row or updates row cardId. In edit
 * mode, save falls back to the stored images for any side that was not re-picked.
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

public class GetDrivinglicense extends AppCompatActivity {
    /**
     * Content URI from FileProvider for the file the camera writes into. It is also the crop
     * source when a camera result returns.
     */
    Uri cameraUri;
    TextView numberText;
    /**
     * Cropped image for each side. These stay null until a crop finishes, so in edit mode null
     * means "keep the stored image".
     */
    Uri backUri;
    Uri frontUri;
    ImageView closeView;
    /**
     * Cache path ending in a slash, set in onCreate. The chooser appends a millisecond time and
     * ".jpg" to it.
     */
    private String picFolder;
    /**
     * Equal to "new" in create mode; any other value means edit the row cardId.
     */
    String newExtra;
    /**
     * Rows returned for cardId in edit mode; only element 0 is ever read.
     */
    ArrayList<CardRecord> records;
    Button saveButton;
    /**
     * Destination of the latest crop, overwritten on every cropImage call, so only the most recent
     * crop can be stored.
     */
    Uri cropUri;
    DatabaseHelper db;
    EditText nameEdit;
    String photoPath;
    int cardId;
    ImageView frontPlusView;
    ImageView backPlusView;
    ImageView backImage;
    ImageView frontImage;
    final int maxRequest = 3;
    /**
     * Camera request codes 0 and 1, next to gallery codes 2 and 3 used as literals. All four
     * differ from UCrop's 69, so onActivityResult can tell each result apart.
     */
    int requestTakeFront = 0;
    int requestTakeBack = 1;
    // 1/2: front from camera/gallery, 3/4: back from camera/gallery
    int pendingAction = 0;

    /**
     * Starts UCrop on the given image with a fresh cache file as output. The result comes back to
     * onActivityResult as UCrop.REQUEST_CROP.
     */
    private void cropImage(Uri uri) {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        // The output file is named only by the current millisecond time, with no extension, in the
        // cache root; a time of 12345 gives cache/12345.
        this.cropUri = Uri.fromFile(new File(getCacheDir(), "" + timeInMillis));
        UCrop uCrop = UCrop.of(uri, this.cropUri);
        uCrop.withAspectRatio(3.0f, 2.0f);
        // With a 3:2 ratio inside 500 by 300, the height bound wins: 500 wide would need 333 tall,
        // so a full result is at most 450 by 300.
        uCrop.withMaxResultSize(500, 300);
        uCrop.start(this);
    }

    private void showFrontChooser() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        // Makes sure the cache's picFolder/ exists before a photo is saved into it.
        new File(getCacheDir() + "/picFolder/").mkdirs();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    long timeInMillis = Calendar.getInstance().getTimeInMillis();
                    // Builds a path such as cache/picFolder/12345.jpg and keeps it so the front
                    // preview can load the raw photo later.
                    GetDrivinglicense.this.photoPath = GetDrivinglicense.this.picFolder + timeInMillis + ".jpg";
                    File file = new File(GetDrivinglicense.this.photoPath);
                    // A failed createNewFile is ignored, and the camera is still sent the URI for
                    // this path.
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                    }
                    // The authority string must match a FileProvider declared for the app. The
                    // camera app then writes through this content URI, not through a raw file
                    // path.
                    GetDrivinglicense.this.cameraUri = FileProvider.getUriForFile(GetDrivinglicense.this, "obdaria.idcardwallet", file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, GetDrivinglicense.this.cameraUri);
                    GetDrivinglicense.this.startActivityForResult(intent, GetDrivinglicense.this.requestTakeFront);
                    // Setting the side after the launch still works, because the result is
                    // delivered later through onActivityResult.
                    GetDrivinglicense.this.pendingAction = 1;
                } else if (options[item].equals("Choose from Gallery")) {
                    // Request code 2 marks a front gallery pick; the result's data URI is the
                    // chosen image.
                    GetDrivinglicense.this.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                    GetDrivinglicense.this.pendingAction = 2;
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Same flow as showFrontChooser for the back side, using request codes 1 and 3 and
     * pendingAction values 3 and 4.
     */
    private void showBackChooser() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        new File(getCacheDir() + "/picFolder/").mkdirs();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    long timeInMillis = Calendar.getInstance().getTimeInMillis();
                    GetDrivinglicense.this.photoPath = GetDrivinglicense.this.picFolder + timeInMillis + ".jpg";
                    File file = new File(GetDrivinglicense.this.photoPath);
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                    }
                    GetDrivinglicense.this.cameraUri = FileProvider.getUriForFile(GetDrivinglicense.this, "obdaria.idcardwallet", file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, GetDrivinglicense.this.cameraUri);
                    GetDrivinglicense.this.startActivityForResult(intent, GetDrivinglicense.this.requestTakeBack);
                    GetDrivinglicense.this.pendingAction = 3;
                } else if (options[item].equals("Choose from Gallery")) {
                    GetDrivinglicense.this.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
                    GetDrivinglicense.this.pendingAction = 4;
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestTakeFront) {
                Log.d("CameraDemo", "Pic saved");
                // Only the front side previews the raw photo before cropping; the crop result
                // later replaces it.
                Glide.with(getApplicationContext()).load(this.photoPath).into(this.frontImage);
                cropImage(this.cameraUri);
            }
            if (requestCode == 2 && resultCode == RESULT_OK) {
                Log.d("gallery", "Pic saved");
                // The gallery result holds the picked image's URI, which becomes the crop source
                // directly.
                cropImage(data.getData());
            }
            if (requestCode == this.requestTakeBack && resultCode == RESULT_OK) {
                Log.d("CameraDemo", "Pic saved");
                cropImage(this.cameraUri);
            }
            if (requestCode == 3 && resultCode == RESULT_OK) {
                Log.d("gallery", "Pic saved");
                cropImage(data.getData());
            }
            // result of the crop screen
            if (requestCode == UCrop.REQUEST_CROP) {
                // UCrop.start reports back with request code 69, and that result does not say
                // which side it belongs to. The side comes from pendingAction, set when the
                // chooser launched the picker: 1 and 2 mean front, 3 and 4 mean back, and 0
                // updates neither. The save button treats a hidden plus marker as a
                // selected image, so it is hidden only once the crop is done.
                if (this.pendingAction == 1 || this.pendingAction == 2) {
                    Glide.with(getApplicationContext()).load(this.cropUri).into(this.frontImage);
                    this.frontUri = this.cropUri;
                    this.frontPlusView.setVisibility(View.GONE);
                } else if (this.pendingAction == 3 || this.pendingAction == 4) {
                    Glide.with(getApplicationContext()).load(this.cropUri).into(this.backImage);
                    this.backUri = this.cropUri;
                    this.backPlusView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish() followed by super.onBackPressed() closes the screen without opening anything
        // else.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.getdrivinglicense);
        this.closeView = (ImageView) findViewById(R.id.drives);
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetDrivinglicense.this.finish();
            }
        });
        this.saveButton = (Button) findViewById(R.id.btnsavedrivinglicense);
        this.nameEdit = (EditText) findViewById(R.id.edtname);
        // Creates the folder up front so camera files can be created in it.
        this.picFolder = getCacheDir() + "/picFolder/";
        new File(this.picFolder).mkdirs();
        // Opens the database under the app's files directory. An initialize failure is only
        // printed, and the screen carries on.
        this.db = new DatabaseHelper(getApplicationContext(), getApplicationContext().getFilesDir().getAbsolutePath());
        try {
            this.db.initialize();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        // The launching intent must carry a "new" extra, because the next line calls equals on it.
        this.newExtra = intent.getStringExtra("new");
        if (!this.newExtra.equals("new")) {
            // Uses id 1 when the intent has no "id" extra.
            this.cardId = intent.getIntExtra("id", 1);
            this.records = this.db.getCardById(this.cardId);
        }
        this.frontPlusView = (ImageView) findViewById(R.id.drivinglicenseimgplus);
        this.backPlusView = (ImageView) findViewById(R.id.drivinglicenseimgplus2);
        this.backImage = (ImageView) findViewById(R.id.imgback);
        this.frontImage = (ImageView) findViewById(R.id.imgfront);
        this.numberText = (TextView) findViewById(R.id.txtnum4);
        if (!this.newExtra.equals("new")) {
            // Glide loads the stored image bytes of row 0 straight into the previews.
            Glide.with(getApplicationContext()).load(this.records.get(0).getFront()).into(this.frontImage);
            Glide.with(getApplicationContext()).load(this.records.get(0).getBack()).into(this.backImage);
            this.nameEdit.setText(this.records.get(0).getName());
        }
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap frontBitmap;
                Bitmap backBitmap;
                // Edit mode saves without any checks. Create mode checks, in order, the name, the
                // front marker and the back marker, and stops at the first failure with a toast.
                if (!GetDrivinglicense.this.newExtra.equals("new")) {
                    // frontUri is set only after a crop in this session. Otherwise the stored
                    // bytes are decoded again, so the update still writes both sides.
                    if (GetDrivinglicense.this.frontUri != null) {
                        try {
                            frontBitmap = MediaStore.Images.Media.getBitmap(GetDrivinglicense.this.getContentResolver(), GetDrivinglicense.this.frontUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            frontBitmap = null;
                        }
                    } else {
                        frontBitmap = BitmapFactory.decodeByteArray(GetDrivinglicense.this.records.get(0).getFront(), 0, GetDrivinglicense.this.records.get(0).getFront().length);
                    }
                    if (GetDrivinglicense.this.backUri != null) {
                        try {
                            backBitmap = MediaStore.Images.Media.getBitmap(GetDrivinglicense.this.getContentResolver(), GetDrivinglicense.this.backUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            backBitmap = null;
                        }
                    } else {
                        backBitmap = BitmapFactory.decodeByteArray(GetDrivinglicense.this.records.get(0).getBack(), 0, GetDrivinglicense.this.records.get(0).getBack().length);
                    }
                    // Rewrites name, front and back of row cardId, with each bitmap re-encoded
                    // through BitmapCodec.
                    GetDrivinglicense.this.db.updateCard(GetDrivinglicense.this.nameEdit.getText().toString(), BitmapCodec.toBytes(frontBitmap), BitmapCodec.toBytes(backBitmap), GetDrivinglicense.this.cardId);
                    GetDrivinglicense.this.startActivity(new Intent(GetDrivinglicense.this, Drivinglicense_view.class));
                    GetDrivinglicense.this.finish();
                    // The interstitial call runs after finish() and only on the edit path.
                    AdConfig.showInterstitial();
                } else if (GetDrivinglicense.this.nameEdit.getText().toString().equals("")) {
                    Toast.makeText(GetDrivinglicense.this, "Please Enter Name..!!", Toast.LENGTH_LONG).show();
                } else if (GetDrivinglicense.this.frontPlusView.getVisibility() == View.VISIBLE) {
                    Toast.makeText(GetDrivinglicense.this, "Please Select Front Image..!!", Toast.LENGTH_LONG).show();
                } else if (GetDrivinglicense.this.backPlusView.getVisibility() == View.VISIBLE) {
                    Toast.makeText(GetDrivinglicense.this, "Please Select Back Image..!!", Toast.LENGTH_LONG).show();
                } else {
                    Intent viewIntent = new Intent(GetDrivinglicense.this, Drivinglicense_view.class);
                    viewIntent.putExtra("name", GetDrivinglicense.this.nameEdit.getText().toString());
                    // The back image goes in as "img1" and the front as "img2".
                    viewIntent.putExtra("img1", GetDrivinglicense.this.backUri.toString());
                    viewIntent.putExtra("img2", GetDrivinglicense.this.frontUri.toString());
                    // The view screen starts before the row is inserted below; it is given the
                    // name and both URIs as extras.
                    GetDrivinglicense.this.startActivity(viewIntent);
                    try {
                        // Reads the cropped cache file back as a bitmap. On an IOException it
                        // passes null on to BitmapCodec.
                        frontBitmap = MediaStore.Images.Media.getBitmap(GetDrivinglicense.this.getContentResolver(), GetDrivinglicense.this.frontUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        frontBitmap = null;
                    }
                    try {
                        backBitmap = MediaStore.Images.Media.getBitmap(GetDrivinglicense.this.getContentResolver(), GetDrivinglicense.this.backUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        backBitmap = null;
                    }
                    // Inserts a new row with the name, both encoded images and the fixed value 4
                    // as the last argument.
                    GetDrivinglicense.this.db.insertCard(GetDrivinglicense.this.nameEdit.getText().toString(), BitmapCodec.toBytes(frontBitmap), BitmapCodec.toBytes(backBitmap), 4);
                    GetDrivinglicense.this.finish();
                }
            }
        });
        // Each plus marker opens the chooser for its own side, and that chooser fixes the side for
        // the next crop.
        this.frontPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetDrivinglicense.this.showFrontChooser();
            }
        });
        this.backPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetDrivinglicense.this.showBackChooser();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls AdConfig.destroyAds after the activity is torn down.
        AdConfig.destroyAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls AdConfig.resumeAds with this activity each time it comes to the front.
        AdConfig.resumeAds(this);
    }
}
