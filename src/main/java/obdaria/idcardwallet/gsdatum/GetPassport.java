/*
 * Lets the user create or edit a passport entry made of a name plus a front and a back image, each
 * taken with the camera or picked from the gallery and then cropped. Each picker dialog starts an
 * outside activity and records in pendingTarget which side and source was chosen. onActivityResult
 * sends the returned image to cropImage, and when the crop returns it is stored in frontUri or
 * backUri according to pendingTarget. The save button reads those URIs as bitmaps, encodes them
 * with BitmapCodec, inserts or updates a DatabaseHelper record, opens Passport_view and finishes.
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

public class GetPassport extends androidx.appcompat.app.AppCompatActivity
{
    /**
     * Cache subfolder path ending in a slash, set in onCreate; both pickers build camera file
     * paths from it, so it must be set before either dialog appears.
     */
    private String folderPath;
    /**
     * Path of the file the camera writes into; the front camera result loads it into the front
     * image before cropping.
     */
    String photoPath;
    /**
     * Value of the "new" extra: the exact string "new" selects create mode, and any other value
     * selects edit mode for recordId.
     */
    String mode;
    ImageView passportView;
    ImageView frontImage,backImage;
    ImageView frontPlusView,backPlusView;
    EditText nameEdit;
    Button saveButton;
    /**
     * Content URI of the latest camera target file; it is given to the camera and later passed to
     * cropImage.
     */
    Uri photoUri;
    final int fixedRequestCode=3;

    DatabaseHelper db;
    TextView numberText;
    /**
     * Id of the record being edited, read from the "id" extra with 1 as the default and used by
     * the update on save.
     */
    int recordId;
    /**
     * Rows returned by getCardById; only the first row is read, for the name and for any side not
     * replaced in edit mode.
     */
    ArrayList<CardRecord> savedRecords;
    /**
     * Camera request codes; the gallery pickers use 2 for the front and 3 for the back, and
     * onActivityResult tells the four apart by these values.
     */
    int frontCameraRequest=0,backCameraRequest=1;
    /**
     * The most recent picker choice decides which side the next crop result fills, so opening the
     * other picker before a crop returns changes the target.
     */
    int pendingTarget=0; // 1=camera front, 2=gallery front, 3=camera back, 4=gallery back
    /**
     * frontUri and backUri stay null until a crop for that side completes, and the edit-mode save
     * relies on that to keep the stored image.
     */
    Uri frontUri,backUri,cropUri; // store cropped URIs

    /**
     * Starts the crop screen and writes its output to a new cache file named by the current time
     * in milliseconds, kept in cropUri for the REQUEST_CROP branch. With a 3:2 ratio and a 500x300
     * cap, the height limit binds first, so the largest result is 450x300.
     */
    private void cropImage(Uri input){
        long time= Calendar.getInstance().getTimeInMillis();
        cropUri= Uri.fromFile(new File(getCacheDir(),""+time));
        UCrop crop= UCrop.of(input,cropUri);
        crop.withAspectRatio(3.0F,2.0F);
        crop.withMaxResultSize(500,300);
        crop.start(GetPassport.this);
    }

    /**
     * Options are matched by their label text, so any change to a label must be made in both the
     * array and the checks.
     */
    private void showFrontPicker(){
        String folder=getCacheDir()+"/picFolder/";
        File dir=new File(folder);
        // mkdirs does nothing when the folder already exists, so repeating it on every dialog has
        // no effect beyond the first time.
        dir.mkdirs();
        final CharSequence[] items={"Take Photo","Choose from Gallery","Cancel"};
        AlertDialog.Builder builder=new AlertDialog.Builder(GetPassport.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(items[item].equals("Take Photo")){
                    long time= Calendar.getInstance().getTimeInMillis();
                    // folderPath ends with a slash, so this gives a path such as
                    // ".../cache/picFolder/123456.jpg".
                    photoPath=folderPath+time+".jpg";
                    File photoFile=new File(photoPath);
                    // The empty file exists so FileProvider can issue a URI for it; an IOException
                    // here is ignored and the camera is still launched.
                    try{ photoFile.createNewFile(); }catch(IOException e){}
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    photoUri= FileProvider.getUriForFile(GetPassport.this,"obdaria.idcardwallet",photoFile);
                    Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
                    // startActivityForResult returns at once, so pendingTarget is still set before
                    // any result comes back.
                    startActivityForResult(cameraIntent,frontCameraRequest);
                    pendingTarget=1;
                }
                else if(items[item].equals("Choose from Gallery")){
                    Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 marks a front gallery pick in onActivityResult.
                    startActivityForResult(intent, 2);
                    pendingTarget=2;
                }
                else if(items[item].equals("Cancel"))dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same flow as showFrontPicker for the back side: the camera uses backCameraRequest with
     * target 3, and the gallery uses request code 3 with target 4. It does not create the folder
     * and relies on onCreate having done so.
     */
    private void showBackPicker(){
        final CharSequence[] items={"Take Photo","Choose from Gallery","Cancel"};
        AlertDialog.Builder builder=new AlertDialog.Builder(GetPassport.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(items[item].equals("Take Photo")){
                    long time= Calendar.getInstance().getTimeInMillis();
                    photoPath=folderPath+time+".jpg";
                    File photoFile=new File(photoPath);
                    try{ photoFile.createNewFile(); }catch(IOException e){}
                    photoUri= FileProvider.getUriForFile(GetPassport.this,"obdaria.idcardwallet",photoFile);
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
        // Only RESULT_OK is handled, so a cancelled camera, gallery or crop leaves every URI and
        // plus icon unchanged; the four pick branches each start a crop whose result comes back as
        // a separate call.
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode==RESULT_OK){
            if(requestCode==frontCameraRequest){
                Log.d("CameraDemo", "Pic saved");
                // Shows the uncropped camera photo straight away until the cropped image replaces
                // it.
                Glide.with(getApplicationContext()).load(photoPath).into(frontImage);
                cropImage(photoUri);
            }
            if(requestCode==2 && resultCode==RESULT_OK){
                Log.d("gallery", "Pic saved");
                // The gallery result carries the chosen image's URI in data, which is cropped
                // directly.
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
                // 1 or 2 means the crop was started from the front picker, and 3 or 4 from the
                // back picker. The save check reads a hidden plus icon as "image chosen", so it is
                // hidden only here, once the crop is done.
                if(pendingTarget==1 || pendingTarget==2){
                    // frontUri keeps this crop even if a later crop targets the back, because
                    // cropImage creates a new file each time.
                    frontUri=cropUri;
                    frontPlusView.setVisibility(View.GONE);
                    Glide.with(getApplicationContext()).load(cropUri).into(frontImage);
                }
                else if(pendingTarget==3 || pendingTarget==4){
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
        setContentView(R.layout.getpassport);

        // Tapping this view closes the screen without saving anything.
        passportView=findViewById(R.id.passpo);
        passportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetPassport.this.finish();
            }
        });

        saveButton=findViewById(R.id.btnsavepassport);
        nameEdit=findViewById(R.id.edtname);

        folderPath=getCacheDir()+"/picFolder/";
        File dir=new File(folderPath);
        dir.mkdirs();

        // The database lives under the app's files directory; a failure in initialize is only
        // logged and the screen carries on.
        db=new DatabaseHelper(getApplicationContext(),getApplicationContext().getFilesDir().getAbsolutePath());
        try{ db.initialize(); }catch(IOException e){e.printStackTrace();}
        Intent thisIntent=getIntent();
        mode=thisIntent.getStringExtra("new");

        frontPlusView=findViewById(R.id.passportimgplus);
        backPlusView=findViewById(R.id.passportimgplus2);
        backImage=findViewById(R.id.imgback);
        frontImage=findViewById(R.id.imgfront);
        numberText=findViewById(R.id.txtnum1);
        savedRecords=new ArrayList<CardRecord>();

        // Edit mode fills the form from the first row for recordId, so that id is expected to
        // match at least one row.
        if(!mode.equals("new")){
            recordId=thisIntent.getIntExtra("id",1);
            savedRecords=db.getCardById(recordId);
            // Glide loads the stored image byte arrays directly.
            Glide.with(getApplicationContext()).load(savedRecords.get(0).getFront()).into(frontImage);
            Glide.with(getApplicationContext()).load(savedRecords.get(0).getBack()).into(backImage);
            nameEdit.setText(savedRecords.get(0).getName());
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create mode checks the name and both images before saving; edit mode saves with
                // no checks, and both paths finish the activity at the end.
                if(mode.equals("new")){
                    if(nameEdit.getText().toString().equals("")){Toast.makeText(GetPassport.this, "Please Enter Name..!!", Toast.LENGTH_LONG).show(); return;}
                    else if(frontPlusView.getVisibility()==View.VISIBLE){Toast.makeText(GetPassport.this, "Please Select Front Image..!!", Toast.LENGTH_LONG).show(); return;}
                    else if(backPlusView.getVisibility()==View.VISIBLE){Toast.makeText(GetPassport.this, "Please Select Back Image..!!", Toast.LENGTH_LONG).show(); return;}
                    else {
                        Intent i=new Intent(GetPassport.this,Passport_view.class);
                        i.putExtra("name",nameEdit.getText().toString());
                        // The back image goes under "img1" and the front under "img2".
                        i.putExtra("img1",backUri.toString());
                        i.putExtra("img2",frontUri.toString());
                        startActivity(i);
                        // A bitmap stays null if reading its cropped file fails, and is still
                        // passed to BitmapCodec.toBytes.
                        Bitmap frontBitmap=null,backBitmap=null;
                        try{ frontBitmap=MediaStore.Images.Media.getBitmap(GetPassport.this.getContentResolver(),frontUri); }catch(IOException e){e.printStackTrace();}
                        try{ backBitmap=MediaStore.Images.Media.getBitmap(GetPassport.this.getContentResolver(),backUri); }catch(IOException e){e.printStackTrace();}
                        // The insert runs synchronously after Passport_view has been started and
                        // before finish.
                        db.insertCard(nameEdit.getText().toString(),BitmapCodec.toBytes(frontBitmap),BitmapCodec.toBytes(backBitmap),5);
                    }
                }
                else{
                    // For each side, a crop made in this session wins; otherwise the stored bytes
                    // are decoded and re-encoded, so updateCard always receives both images.
                    Bitmap frontBitmap=null,backBitmap=null;
                    if(frontUri!=null) try{ frontBitmap=MediaStore.Images.Media.getBitmap(GetPassport.this.getContentResolver(),frontUri); }catch(IOException e){e.printStackTrace();}
                    else frontBitmap=BitmapFactory.decodeByteArray(savedRecords.get(0).getFront(),0,savedRecords.get(0).getFront().length);
                    if(backUri!=null) try{ backBitmap=MediaStore.Images.Media.getBitmap(GetPassport.this.getContentResolver(),backUri); }catch(IOException e){e.printStackTrace();}
                    else backBitmap=BitmapFactory.decodeByteArray(savedRecords.get(0).getBack(),0,savedRecords.get(0).getBack().length);
                    db.updateCard(nameEdit.getText().toString(),BitmapCodec.toBytes(frontBitmap),BitmapCodec.toBytes(backBitmap),recordId);
                    // Passport_view is opened here without the name or image extras.
                    startActivity(new Intent(GetPassport.this,Passport_view.class));
                }
                GetPassport.this.finish();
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
        // Finishes the screen, then lets the default back handling run.
        GetPassport.this.finish();
        super.onBackPressed();
    }
}
