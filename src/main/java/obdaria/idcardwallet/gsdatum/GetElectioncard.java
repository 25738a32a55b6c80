/*
 * Creates or edits an election card, that is a name with cropped front and back images, stored
 * through DatabaseHelper. Tapping a plus marker opens a chooser that starts the camera or the
 * gallery and notes the side in pendingAction. onActivityResult passes each picked image to UCrop.
 * The crop result becomes frontUri or backUri and hides that side's marker. Save then inserts a
 * new row or updates row cardId, depending on the "new" extra. In edit mode it reuses the stored
 * bytes for sides not re-picked.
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

public class GetElectioncard extends AppCompatActivity {
    /**
     * Camera output URI from FileProvider, reused as the crop source when the camera returns.
     */
    Uri cameraUri;
    TextView numberText;
    /**
     * Cropped image per side. Null until a crop completes, which save reads as "keep the stored
     * image" in edit mode.
     */
    Uri backUri;
    Uri frontUri;
    ImageView closeView;
    /**
     * Cache subfolder path with a trailing slash, filled in onCreate and used as the prefix for
     * camera files.
     */
    private String picFolder;
    String newExtra;
    /**
     * Starts as an empty list in onCreate and is replaced by getCardById in edit mode; only index
     * 0 is read.
     */
    ArrayList<CardRecord> records;
    Button saveButton;
    /**
     * Output of the most recent crop; each cropImage call replaces it.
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
     * Camera codes 0 and 1 sit alongside gallery codes 2 and 3 and UCrop's 69, so every result can
     * be told apart by request code.
     */
    int requestTakeFront = 0;
    int requestTakeBack = 1;
    // 1/2: front from camera/gallery, 3/4: back from camera/gallery
    int pendingAction = 0;

    /**
     * Crops the image to 3:2 into a new cache file and reports back under UCrop.REQUEST_CROP.
     */
    private void cropImage(Uri uri) {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        // The file is named by millisecond time only, for example cache/12345. Two crops in the
        // same millisecond would share one file.
        this.cropUri = Uri.fromFile(new File(getCacheDir(), "" + timeInMillis));
        UCrop uCrop = UCrop.of(uri, this.cropUri);
        uCrop.withAspectRatio(3.0f, 2.0f);
        // Both bounds apply, so a 3:2 result is at most 450 by 300: 500 wide would need 333 rows.
        uCrop.withMaxResultSize(500, 300);
        uCrop.start(this);
    }

    private void showFrontChooser() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        // Makes sure picFolder exists before the camera file is created in it.
        new File(getCacheDir() + "/picFolder/").mkdirs();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    long timeInMillis = Calendar.getInstance().getTimeInMillis();
                    // The path, such as cache/picFolder/12345.jpg, is kept in photoPath for the
                    // front preview after capture.
                    GetElectioncard.this.photoPath = GetElectioncard.this.picFolder + timeInMillis + ".jpg";
                    File file = new File(GetElectioncard.this.photoPath);
                    // If the file cannot be created, the error is swallowed and the capture is
                    // still started.
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                    }
                    // The authority has to match the app's FileProvider. The camera writes through
                    // this content URI.
                    GetElectioncard.this.cameraUri = FileProvider.getUriForFile(GetElectioncard.this, "obdaria.idcardwallet", file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, GetElectioncard.this.cameraUri);
                    GetElectioncard.this.startActivityForResult(intent, GetElectioncard.this.requestTakeFront);
                    // Marks the next crop as front; the result arrives later, so setting it after
                    // the launch is enough.
                    GetElectioncard.this.pendingAction = 1;
                } else if (options[item].equals("Choose from Gallery")) {
                    // Request code 2 is the front gallery pick, and its data URI is the selected
                    // image.
                    GetElectioncard.this.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                    GetElectioncard.this.pendingAction = 2;
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Back-side twin of showFrontChooser, with codes 1 and 3 and pendingAction values 3 and 4.
     * Unlike the front chooser it does not create picFolder, so it relies on onCreate having done
     * so.
     */
    private void showBackChooser() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    long timeInMillis = Calendar.getInstance().getTimeInMillis();
                    GetElectioncard.this.photoPath = GetElectioncard.this.picFolder + timeInMillis + ".jpg";
                    File file = new File(GetElectioncard.this.photoPath);
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                    }
                    GetElectioncard.this.cameraUri = FileProvider.getUriForFile(GetElectioncard.this, "obdaria.idcardwallet", file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, GetElectioncard.this.cameraUri);
                    GetElectioncard.this.startActivityForResult(intent, GetElectioncard.this.requestTakeBack);
                    GetElectioncard.this.pendingAction = 3;
                } else if (options[item].equals("Choose from Gallery")) {
                    GetElectioncard.this.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
                    GetElectioncard.this.pendingAction = 4;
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
        // Cancelled results leave every field as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestTakeFront) {
                Log.d("CameraDemo", "Pic saved");
                // Only the front gets a preview of the raw photo; the cropped image then replaces
                // it.
                Glide.with(getApplicationContext()).load(this.photoPath).into(this.frontImage);
                cropImage(this.cameraUri);
            }
            if (requestCode == 2 && resultCode == RESULT_OK) {
                Log.d("gallery", "Pic saved");
                // The gallery's data URI goes straight to the crop.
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
                // The crop result (code 69 from UCrop.start) carries no side. pendingAction, set
                // by the chooser, decides: 1 or 2 stores the front, 3 or 4 stores the back, and 0
                // stores nothing. Save reads a hidden plus marker as "image chosen", so
                // it is hidden only once the crop is done.
                if (this.pendingAction == 1 || this.pendingAction == 2) {
                    this.frontUri = this.cropUri;
                    this.frontPlusView.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(this.cropUri).into(this.frontImage);
                } else if (this.pendingAction == 3 || this.pendingAction == 4) {
                    this.backUri = this.cropUri;
                    this.backPlusView.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(this.cropUri).into(this.backImage);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing here and in super leaves the screen without opening anything else.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.getelectioncard);
        this.closeView = (ImageView) findViewById(R.id.elect);
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetElectioncard.this.finish();
            }
        });
        this.saveButton = (Button) findViewById(R.id.btnsaveelectioncard);
        this.nameEdit = (EditText) findViewById(R.id.edtname);
        this.picFolder = getCacheDir() + "/picFolder/";
        new File(this.picFolder).mkdirs();
        // Database under the app's files directory. An IOException from initialize is printed and
        // the screen keeps going.
        this.db = new DatabaseHelper(getApplicationContext(), getApplicationContext().getFilesDir().getAbsolutePath());
        try {
            this.db.initialize();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        // The intent must supply a "new" extra, since equals is called on it directly.
        this.newExtra = intent.getStringExtra("new");
        this.records = new ArrayList<>();
        if (!this.newExtra.equals("new")) {
            // Falls back to id 1 when "id" is absent.
            this.cardId = intent.getIntExtra("id", 1);
            this.records = this.db.getCardById(this.cardId);
        }
        this.frontPlusView = (ImageView) findViewById(R.id.electioncardimgplus);
        this.backPlusView = (ImageView) findViewById(R.id.electioncardimgplus2);
        this.backImage = (ImageView) findViewById(R.id.imgback);
        this.frontImage = (ImageView) findViewById(R.id.imgfront);
        this.numberText = (TextView) findViewById(R.id.txtnum3);
        if (!this.newExtra.equals("new")) {
            // Shows the stored image bytes of row 0 through Glide, along with its name.
            Glide.with(getApplicationContext()).load(this.records.get(0).getFront()).into(this.frontImage);
            Glide.with(getApplicationContext()).load(this.records.get(0).getBack()).into(this.backImage);
            this.nameEdit.setText(this.records.get(0).getName());
        }
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap frontBitmap;
                Bitmap backBitmap;
                // In create mode the name, front marker and back marker are checked in that order.
                // Each failure shows a toast and returns, so finish() at the end is skipped.
                if (GetElectioncard.this.newExtra.equals("new")) {
                    if (GetElectioncard.this.nameEdit.getText().toString().equals("")) {
                        Toast.makeText(GetElectioncard.this, "Please Enter Name..!!", Toast.LENGTH_LONG).show();
                        return;
                    } else if (GetElectioncard.this.frontPlusView.getVisibility() == View.VISIBLE) {
                        Toast.makeText(GetElectioncard.this, "Please Select Front Image..!!", Toast.LENGTH_LONG).show();
                        return;
                    } else if (GetElectioncard.this.backPlusView.getVisibility() == View.VISIBLE) {
                        Toast.makeText(GetElectioncard.this, "Please Select Back Image..!!", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Intent viewIntent = new Intent(GetElectioncard.this, Electioncard_view.class);
                        viewIntent.putExtra("name", GetElectioncard.this.nameEdit.getText().toString());
                        // The back URI is passed as "img1" and the front as "img2".
                        viewIntent.putExtra("img1", GetElectioncard.this.backUri.toString());
                        viewIntent.putExtra("img2", GetElectioncard.this.frontUri.toString());
                        // The view is started before the insert below, and the name and both URIs
                        // travel as extras.
                        GetElectioncard.this.startActivity(viewIntent);
                        try {
                            // Loads the cropped file as a bitmap. A read failure leaves null for
                            // BitmapCodec.toBytes.
                            frontBitmap = MediaStore.Images.Media.getBitmap(GetElectioncard.this.getContentResolver(), GetElectioncard.this.frontUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            frontBitmap = null;
                        }
                        try {
                            backBitmap = MediaStore.Images.Media.getBitmap(GetElectioncard.this.getContentResolver(), GetElectioncard.this.backUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            backBitmap = null;
                        }
                        // Inserts the card with its name, both encoded images and the fixed value
                        // 3 as the last argument.
                        GetElectioncard.this.db.insertCard(GetElectioncard.this.nameEdit.getText().toString(), BitmapCodec.toBytes(frontBitmap), BitmapCodec.toBytes(backBitmap), 3);
                    }
                } else {
                    // Without a new crop, the front is rebuilt from the stored bytes so updateCard
                    // still gets both sides.
                    if (GetElectioncard.this.frontUri != null) {
                        try {
                            frontBitmap = MediaStore.Images.Media.getBitmap(GetElectioncard.this.getContentResolver(), GetElectioncard.this.frontUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            frontBitmap = null;
                        }
                    } else {
                        frontBitmap = BitmapFactory.decodeByteArray(GetElectioncard.this.records.get(0).getFront(), 0, GetElectioncard.this.records.get(0).getFront().length);
                    }
                    if (GetElectioncard.this.backUri != null) {
                        try {
                            backBitmap = MediaStore.Images.Media.getBitmap(GetElectioncard.this.getContentResolver(), GetElectioncard.this.backUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            backBitmap = null;
                        }
                    } else {
                        backBitmap = BitmapFactory.decodeByteArray(GetElectioncard.this.records.get(0).getBack(), 0, GetElectioncard.this.records.get(0).getBack().length);
                    }
                    // Overwrites name and both images of row cardId, then opens the view screen
                    // with no extras.
                    GetElectioncard.this.db.updateCard(GetElectioncard.this.nameEdit.getText().toString(), BitmapCodec.toBytes(frontBitmap), BitmapCodec.toBytes(backBitmap), GetElectioncard.this.cardId);
                    GetElectioncard.this.startActivity(new Intent(GetElectioncard.this, Electioncard_view.class));
                }
                // Reached after a successful insert or any update, never after a failed check.
                GetElectioncard.this.finish();
            }
        });
        // Each marker opens its side's chooser, which sets pendingAction for the next crop.
        this.frontPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetElectioncard.this.showFrontChooser();
            }
        });
        this.backPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetElectioncard.this.showBackChooser();
            }
        });
    }
}
