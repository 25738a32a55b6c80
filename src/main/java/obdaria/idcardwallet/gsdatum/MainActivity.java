/*
 * Sets up a full-screen screen with no title bar on the same activity_main layout and count-view
 * ids that Grid uses, and attaches a CardAdapter to gridview1.
 */
package obdaria.idcardwallet.gsdatum;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import obdaria.idcardwallet.R;

import java.util.ArrayList;

/**
 * Binds activity_main to a GridView backed by an empty CategoryItem list. Nothing here fills cards
 * or writes the seven count views.
 */
public class MainActivity extends AppCompatActivity {

    GridView grid;
    TextView aadharCount, panCount, electionCount, drivingCount, passportCount, businessCount, rcBookCount;
    ArrayList<CategoryItem> cards;
    CardAdapter adapter;

    @Override
    public void onBackPressed() {
        // finish() runs before super.onBackPressed(); each of them closes this activity.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView runs below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        grid = findViewById(R.id.gridview1);
        aadharCount = findViewById(R.id.txtnum1);
        panCount = findViewById(R.id.txtnum2);
        electionCount = findViewById(R.id.txtnum3);
        drivingCount = findViewById(R.id.txtnum4);
        passportCount = findViewById(R.id.txtnum5);
        businessCount = findViewById(R.id.txtnum6);
        rcBookCount = findViewById(R.id.txtnum7);

        cards = new ArrayList<CategoryItem>();

        adapter = new CardAdapter(this, cards);
        grid.setAdapter(adapter);
    }

}
