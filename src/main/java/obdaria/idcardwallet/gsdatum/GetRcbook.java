/*
 * Lets the user create or edit an RC book entry holding a name and front and back images, each
 * captured by camera or chosen from the gallery and then cropped. A picker dialog launches the
 * outside activity and notes in pendingTarget which side and source it used. onActivityResult
 * passes the returned image to cropImage, and when the crop comes back it lands in frontUri or
 * backUri according to pendingTarget. Saving turns those URIs into bitmaps, encodes them with
 * BitmapCodec, inserts or updates a DatabaseHelper record, opens RcBook_view and finishes.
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

import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import obdaria.idcardwallet.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class GetRcbook extends androidx.appcompat.app.AppCompatActivity
{
    /**
     * Cache subfolder path with a trailing slash, set in onCreate; camera file paths in both
     * pickers are built from it.
     */
    private String folderPath;
    /**
     * File the camera writes to; the front camera result shows it in the front image before
     * cropping.
     */
    String photoPath;
    /**
     * Taken from the "new" extra: the exact string "new" means create mode, and anything else
     * means edit mode for recordId.
     */
    String mode;
    ImageView rcbookView;
    ImageView frontImage,backImage;
    ImageView frontPlusView,backPlusView;
    EditText nameEdit;
    Button saveButton;
    /**
     * URI of the latest camera target file, given to the camera and then to cropImage.
     */
    Uri photoUri;
    final int fixedRequestCode=3;
    /**
     * Camera request codes; the gallery pickers use 2 for the front and 3 for the back, and
     * onActivityResult separates the four by these values.
     */
    int frontCameraRequest=0,backCameraRequest=1;
    /**
     * Whatever picker ran last decides where the next crop result goes, so starting the other
     * picker before a crop returns redirects it.
     */
    int pendingTarget=0; // 1=camera front, 2=gallery front, 3=camera back, 4=gallery back
    /**
     * Each of frontUri and backUri stays null until a crop for its side finishes, which edit-mode
     * saving uses to fall back to the stored image.
     */
    Uri frontUri,backUri,cropUri; // store cropped URIs

    DatabaseHelper db;
    TextView numberText;
    /**
     * Id of the edited record from the "id" extra, defaulting to 1, used when updating on save.
     */
    int recordId;
    /**
     * Only the first row returned by getCardById is used, for the name and for sides not re-picked
     * in edit mode.
     */
    ArrayList<CardRecord> savedRecords;

    /**
     * Opens the crop screen with output to a fresh cache file named by the current time in
     * milliseconds, kept in cropUri for the REQUEST_CROP branch. A 3:2 ratio under the 500x300 cap
     * is limited by height, giving at most 450x300.
     */
    private void cropImage(Uri input){
        long time= Calendar.getInstance().getTimeInMillis();
        cropUri= Uri.fromFile(new File(getCacheDir(),""+time));
        UCrop crop= UCrop.of(input,cropUri);
        crop.withAspectRatio(3.0F,2.0F);
        crop.withMaxResultSize(500,300);
        crop.start(GetRcbook.this);
    }

    /**
     * Options are compared by label text, so a renamed label must also be changed in the matching
     * check.
     */
    private void showFrontPicker(){
        String folder=getCacheDir()+"/picFolder/";
        File dir=new File(folder);
        dir.mkdirs();
        final CharSequence[] items={"Take Photo","Choose from Gallery","Cancel"};
        AlertDialog.Builder builder=new AlertDialog.Builder(GetRcbook.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(items[item].equals("Take Photo")){
                    long time= Calendar.getInstance().getTimeInMillis();
                    // Because folderPath ends in a slash, this yields a path such as
                    // ".../cache/picFolder/123456.jpg".
                    photoPath=folderPath+time+".jpg";
                    File photoFile=new File(photoPath);
                    // The empty file lets FileProvider produce a URI; an IOException is ignored
                    // and the camera starts regardless.
                    try{ photoFile.createNewFile(); }catch(IOException e){}
                    // The authority must match a FileProvider declared for the app, otherwise
                    // getUriForFile throws.
                    photoUri= FileProvider.getUriForFile(GetRcbook.this,"obdaria.idcardwallet",photoFile);
                    Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
                    // The call returns immediately, so pendingTarget is set before the result
                    // arrives.
                    startActivityForResult(cameraIntent,frontCameraRequest);
                    pendingTarget=1;
                }
                else if(items[item].equals("Choose from Gallery")){
                    Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 identifies a front gallery pick.
                    startActivityForResult(intent, 2);
                    pendingTarget=2;
                }
                else if(items[item].equals("Cancel"))dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Mirrors showFrontPicker for the back: the camera uses backCameraRequest and target 3, and
     * the gallery uses code 3 and target 4. The folder is not created here, so this depends on
     * onCreate.
     */
    private void showBackPicker(){
        final CharSequence[] items={"Take Photo","Choose from Gallery","Cancel"};
        AlertDialog.Builder builder=new AlertDialog.Builder(GetRcbook.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(items[item].equals("Take Photo")){
                    long time= Calendar.getInstance().getTimeInMillis();
                    photoPath=folderPath+time+".jpg";
                    File photoFile=new File(photoPath);
                    try{ photoFile.createNewFile(); }catch(IOException e){}
                    photoUri= FileProvider.getUriForFile(GetRcbook.this,"obdaria.idcardwallet",photoFile);
                    Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
                    startActivityForResult(cameraIntent,backCameraRequest);
                    pendingTarget=3;
                }
                else if(items[item].equals("Choose from Gallery")){
                    Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3);
                    pendingTarget=4;
                }
                else if(items[item].equals("Cancel"))dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public  void onActivityResult(int requestCode,int resultCode,Intent data){
        // Results other than RESULT_OK are ignored, leaving URIs and plus icons as they were; each
        // pick branch starts a crop, whose result later comes in as a separate call.
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode==RESULT_OK){
            if(requestCode==frontCameraRequest){
                Log.d("CameraDemo", "Pic saved");
                // The uncropped camera photo is shown until the crop result replaces it.
                Glide.with(getApplicationContext()).load(photoPath).into(frontImage);
                cropImage(photoUri);
            }
            if(requestCode==2 && resultCode==RESULT_OK){
                Log.d("gallery", "Pic saved");
                // The gallery returns the chosen image's URI in data, which goes straight to the
                // crop screen.
                cropImage(data.getData());
            }
            if(requestCode==backCameraRequest && resultCode==RESULT_OK){
                Log.d("CameraDemo", "Pic saved");
                cropImage(photoUri);
            }
            if(requestCode==3 && resultCode==RESULT_OK){
                Log.d("gallery", "Pic saved");
                cropImage(data.getData());
            }
            // result of the crop screen
            if(requestCode==UCrop.REQUEST_CROP){
                // Front when the last picker set 1 or 2, back when it set 3 or 4. A hidden plus
                // icon is what the save check counts as a picked image, so it is hidden only here.
                if(pendingTarget==1 || pendingTarget==2){
                    frontUri=cropUri;
                    frontPlusView.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(cropUri).into(frontImage);
                }
                else if(pendingTarget==3 || pendingTarget==4){
                    // backUri holds this crop even if a later crop targets the front, since each
                    // crop writes a new file.
                    backUri=cropUri;
                    backPlusView.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(cropUri).into(backImage);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getrcbook);

        rcbookView=findViewById(R.id.rcbook);
        // Tapping this view leaves the screen without saving.
        rcbookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetRcbook.this.finish();
            }
        });

        saveButton=findViewById(R.id.btnsavercbook);
        nameEdit=findViewById(R.id.edtname);

        folderPath=getCacheDir()+"/picFolder/";
        File dir=new File(folderPath);
        dir.mkdirs();

        // Opens the database in the app's files directory; an initialize failure is logged and
        // ignored.
        db=new DatabaseHelper(getApplicationContext(),getApplicationContext().getFilesDir().getAbsolutePath());
        try{ db.initialize(); }catch(IOException e){e.printStackTrace();}
        Intent thisIntent=getIntent();
        mode=thisIntent.getStringExtra("new");

        frontPlusView=findViewById(R.id.rcbookimgplus);
        backPlusView=findViewById(R.id.rcbookimgplus2);
        backImage=findViewById(R.id.imgback);
        frontImage=findViewById(R.id.imgfront);
        numberText=findViewById(R.id.txtnum7);
        savedRecords=new ArrayList<CardRecord>();

        // Edit mode reads the name and images from the first row for recordId, so the id is
        // expected to match a row.
        if(!mode.equals("new")){
            recordId=thisIntent.getIntExtra("id",1);
            savedRecords=db.getCardById(recordId);
            Glide.with(getApplicationContext()).load(savedRecords.get(0).getFront()).into(frontImage);
            Glide.with(getApplicationContext()).load(savedRecords.get(0).getBack()).into(backImage);
            nameEdit.setText(savedRecords.get(0).getName());
        }

        // Create mode validates the name and both images and then inserts; edit mode updates
        // without validation, and both finish the activity afterwards.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mode.equals("new")){
                    if(nameEdit.getText().toString().equals("")){Toast.makeText(GetRcbook.this, "Please Enter Name..!!", Toast.LENGTH_LONG).show(); return;}
                    else if(frontPlusView.getVisibility()==View.VISIBLE){Toast.makeText(GetRcbook.this, "Please Select Front Image..!!", Toast.LENGTH_LONG).show(); return;}
                    else if(backPlusView.getVisibility()==View.VISIBLE){Toast.makeText(GetRcbook.this, "Please Select Back Image..!!", Toast.LENGTH_LONG).show(); return;}
                    else {
                        Intent i=new Intent(GetRcbook.this,RcBook_view.class);
                        i.putExtra("name",nameEdit.getText().toString());
                        // "img1" carries the back image URI and "img2" the front.
                        i.putExtra("img1",backUri.toString());
                        i.putExtra("img2",frontUri.toString());
                        startActivity(i);
                        // A failed read leaves the bitmap null, and it is still handed to
                        // BitmapCodec.toBytes.
                        Bitmap frontBitmap=null,backBitmap=null;
                        try{ frontBitmap=MediaStore.Images.Media.getBitmap(GetRcbook.this.getContentResolver(),frontUri); }catch(IOException e){e.printStackTrace();}
                        try{ backBitmap=MediaStore.Images.Media.getBitmap(GetRcbook.this.getContentResolver(),backUri); }catch(IOException e){e.printStackTrace();}
                        // The record is inserted synchronously after RcBook_view has been started,
                        // before finish.
                        db.insertCard(nameEdit.getText().toString(),BitmapCodec.toBytes(frontBitmap),BitmapCodec.toBytes(backBitmap),7);
                    }
                }
                else{
                    // Each side uses this session's crop if there is one, otherwise it decodes and
                    // re-encodes the stored bytes, so updateCard gets both images.
                    Bitmap frontBitmap=null,backBitmap=null;
                    if(frontUri!=null) try{ frontBitmap=MediaStore.Images.Media.getBitmap(GetRcbook.this.getContentResolver(),frontUri); }catch(IOException e){e.printStackTrace();}
                    else frontBitmap=BitmapFactory.decodeByteArray(savedRecords.get(0).getFront(),0,savedRecords.get(0).getFront().length);
                    if(backUri!=null) try{ backBitmap=MediaStore.Images.Media.getBitmap(GetRcbook.this.getContentResolver(),backUri); }catch(IOException e){e.printStackTrace();}
                    else backBitmap=BitmapFactory.decodeByteArray(savedRecords.get(0).getBack(),0,savedRecords.get(0).getBack().length);
                    db.updateCard(nameEdit.getText().toString(),BitmapCodec.toBytes(frontBitmap),BitmapCodec.toBytes(backBitmap),recordId);
                    // RcBook_view is started with no name or image extras.
                    startActivity(new Intent(GetRcbook.this,RcBook_view.class));
                }
                GetRcbook.this.finish();
            }
        });

        frontPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFrontPicker();
            }
        });

        backPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackPicker();
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Finishes the screen, then runs the default back handling.
        GetRcbook.this.finish();
        super.onBackPressed();
    }
}
