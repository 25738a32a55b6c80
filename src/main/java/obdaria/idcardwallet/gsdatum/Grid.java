/*
 * Home screen with seven category tiles, each showing how many stored cards belong to it. The
 * counts come from DatabaseHelper.countByPid for category ids 1 to 7 and are kept in the cards
 * list in that order, with index 0 for id 1 through index 6 for id 7. refreshCounts and onClick
 * both depend on that order. A tile opens its Get… screen in new mode when its count is below 1,
 * and its view screen otherwise. On start the screen also asks for storage and camera permissions,
 * and the camera request is repeated from the storage answer.
 */
package obdaria.idcardwallet.gsdatum;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import obdaria.idcardwallet.R;

import java.io.IOException;
import java.util.ArrayList;

public class Grid extends AppCompatActivity implements View.OnClickListener {
    /**
     * These request codes tell the two permission answers apart in onRequestPermissionsResult.
     */
    private int STORAGE_PERMISSION_CODE = 23;
    private int CAMERA_PERMISSION_CODE = 24;

    LinearLayout aadharTile, panTile, drivingTile, electionTile, passportTile, businessTile, rcBookTile;
    TextView aadharCount, panCount, electionCount, drivingCount, passportCount, businessCount, rcBookCount;
    ImageView image;
    private LinearLayout adContainer;

    DatabaseHelper database;
    /**
     * Holds one CategoryItem per tile. A list position must match the tile order used in
     * refreshCounts and onClick.
     */
    ArrayList<CategoryItem> cards = new ArrayList<CategoryItem>();
    private boolean isStarted = false;

    private boolean isStoragePermissionGranted() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isCameraPermissionGranted() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        // Asks only for CAMERA; the answer comes back to onRequestPermissionsResult with code 24.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
    }


    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Asks only for READ_EXTERNAL_STORAGE; the answer comes back with code 23.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }


    /**
     * Writes each count by list index, so cards must hold all seven items; with fewer, get throws
     * IndexOutOfBoundsException.
     */
    public void refreshCounts() {

        aadharCount.setText(cards.get(0).getNumber() + "");
        panCount.setText(cards.get(1).getNumber() + "");
        electionCount.setText(cards.get(2).getNumber() + "");
        drivingCount.setText(cards.get(3).getNumber() + "");
        passportCount.setText(cards.get(4).getNumber() + "");
        businessCount.setText(cards.get(5).getNumber() + "");
        rcBookCount.setText(cards.get(6).getNumber() + "");

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the window flags are
        // set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        aadharTile = findViewById(R.id.imgaadharcardmain);
        aadharTile.setOnClickListener(this);
        panTile = findViewById(R.id.imgpancardmain);
        panTile.setOnClickListener(this);
        electionTile = findViewById(R.id.imgvotingcardmain);
        electionTile.setOnClickListener(this);
        drivingTile = findViewById(R.id.imgdrivingcardmain);
        drivingTile.setOnClickListener(this);
        passportTile = findViewById(R.id.imgpassportmain);
        passportTile.setOnClickListener(this);
        businessTile = findViewById(R.id.imgbusinesscardmain);
        businessTile.setOnClickListener(this);
        rcBookTile = findViewById(R.id.imgrcbookmain);
        rcBookTile.setOnClickListener(this);
        aadharCount = findViewById(R.id.txtnum1);
        panCount = findViewById(R.id.txtnum2);
        electionCount = findViewById(R.id.txtnum3);
        drivingCount = findViewById(R.id.txtnum4);
        passportCount = findViewById(R.id.txtnum5);
        businessCount = findViewById(R.id.txtnum6);
        rcBookCount = findViewById(R.id.txtnum7);
        image = findViewById(R.id.categoryssss);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adContainer = findViewById(R.id.ll_ad_container);
        AdHelper.loadAd(this, adContainer);
        // Storage is asked for first. Camera is asked for at the end of onCreate if it is not yet
        // granted, and again from the storage answer.
        if (!isStoragePermissionGranted()) {
            requestStoragePermission();
        }
        // The database has to be ready before the countByPid calls below build the list.
        database = new DatabaseHelper(getApplicationContext(), getApplicationContext().getFilesDir().getAbsolutePath());
        try {
            database.initialize();
        } catch (IOException e) {
            e.printStackTrace();
        }

        cards.clear();
        cards = new ArrayList<CategoryItem>();
        // Category ids by position: 1 Aadhar, 2 PAN, 3 election, 4 driving license, 5 passport, 6
        // business, 7 RC book. Business and RC book share color6.
        cards.add(new CategoryItem("AADHAR CARD", R.mipmap.ic_launcher, R.color.color1, database.countByPid(1)));
        cards.add(new CategoryItem("PAN CARD", R.mipmap.ic_launcher, R.color.color2, database.countByPid(2)));
        cards.add(new CategoryItem("ELECTION CARD", R.mipmap.ic_launcher, R.color.color3, database.countByPid(3)));
        cards.add(new CategoryItem("DRIVING LICENSE", R.mipmap.ic_launcher, R.color.color4, database.countByPid(4)));
        cards.add(new CategoryItem("PASSPORT", R.mipmap.ic_launcher, R.color.color5, database.countByPid(5)));

        cards.add(new CategoryItem("BUSINESS CARD", R.mipmap.ic_launcher, R.color.color6, database.countByPid(6)));
        cards.add(new CategoryItem("RC BOOK", R.mipmap.ic_launcher, R.color.color6, database.countByPid(7)));

        refreshCounts();


        if (!isCameraPermissionGranted()) {
            requestCameraPermission();
        }
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        sharedpreferences.getInt("count", 0);


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both outcomes of the storage request go on to ask for the camera if it is still missing,
        // so denying storage does not stop the camera prompt.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isCameraPermissionGranted()) {
                    requestCameraPermission();
                }
                Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();

                if (!isCameraPermissionGranted()) {
                    requestCameraPermission();
                }
            }
        }
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case reads the count at its tile's list index. For example, PAN reads index 1: with
        // 0 stored PAN cards it opens Getpancard with new=new, and with 1 or more it opens
        // Pancard_view.
        switch (v.getId()) {
            case R.id.imgaadharcardmain:
                if (cards.get(0).getNumber() < 1) {
                    intent = new Intent(this, Getaadharcard.class);
                    intent.putExtra("new", "new");
                } else
                    intent = new Intent(this, Aadharcard_view.class);
                startActivity(intent);
                break;

            case R.id.imgpancardmain:
                if (cards.get(1).getNumber() < 1) {
                    intent = new Intent(this, Getpancard.class);
                    intent.putExtra("new", "new");
                } else
                    intent = new Intent(this, Pancard_view.class);
                startActivity(intent);

                break;

            case R.id.imgvotingcardmain:
                if (cards.get(2).getNumber() < 1) {
                    intent = new Intent(this, GetElectioncard.class);
                    intent.putExtra("new", "new");
                } else
                    intent = new Intent(this, Electioncard_view.class);
                startActivity(intent);

                break;


            case R.id.imgdrivingcardmain:
                if (cards.get(3).getNumber() < 1) {
                    intent = new Intent(this, GetDrivinglicense.class);
                    intent.putExtra("new", "new");
                } else
                    intent = new Intent(this, Drivinglicense_view.class);
                startActivity(intent);

                break;
            case R.id.imgpassportmain:
                if (cards.get(4).getNumber() < 1) {
                    intent = new Intent(this, GetPassport.class);
                    intent.putExtra("new", "new");
                } else
                    intent = new Intent(this, Passport_view.class);
                startActivity(intent);

                break;

            case R.id.imgbusinesscardmain:
                if (cards.get(5).getNumber() < 1) {
                    intent = new Intent(this, Getbusinesscard.class);
                    intent.putExtra("new", "new");
                } else
                    intent = new Intent(this, Businesscard_view.class);
                startActivity(intent);

                break;


            case R.id.imgrcbookmain:
                if (cards.get(6).getNumber() < 1) {
                    intent = new Intent(this, GetRcbook.class);
                    intent.putExtra("new", "new");
                } else
                    intent = new Intent(this, RcBook_view.class);
                startActivity(intent);

                break;


        }
    }

    /**
     * Runs after onCreate and on every return to this screen, such as after Getpancard saves and
     * finishes. The list is rebuilt from the database so the tiles and the choices in onClick use
     * current counts.
     */
    @Override
    public void onResume() {
        super.onResume();
        cards.clear();
        cards = new ArrayList<CategoryItem>();
        cards.add(new CategoryItem("AADHAR CARD", R.mipmap.ic_launcher, R.color.color1, database.countByPid(1)));
        cards.add(new CategoryItem("PAN CARD", R.mipmap.ic_launcher, R.color.color2, database.countByPid(2)));
        cards.add(new CategoryItem("ELECTION CARD", R.mipmap.ic_launcher, R.color.color3, database.countByPid(3)));
        cards.add(new CategoryItem("DRIVING LICENSE", R.mipmap.ic_launcher, R.color.color4, database.countByPid(4)));
        cards.add(new CategoryItem("PASSPORT", R.mipmap.ic_launcher, R.color.color5, database.countByPid(5)));
        cards.add(new CategoryItem("BUSINESS CARD", R.mipmap.ic_launcher, R.color.color6, database.countByPid(6)));
        cards.add(new CategoryItem("RC BOOK", R.mipmap.ic_launcher, R.color.color6, database.countByPid(7)));
        refreshCounts();
    }

}
