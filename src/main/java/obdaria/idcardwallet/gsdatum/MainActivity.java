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
 * or writes t1 to t7.
 */
public class MainActivity extends AppCompatActivity {

    GridView grid;
    TextView t1, t2, t3, t4, t5, t6, t7;
    ArrayList<CategoryItem> cards;
    CardAdapter adapter;

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        grid = (GridView) findViewById(R.id.gridview1);
        t1 = (TextView) findViewById(R.id.txtnum1);
        t2 = (TextView) findViewById(R.id.txtnum2);
        t3 = (TextView) findViewById(R.id.txtnum3);
        t4 = (TextView) findViewById(R.id.txtnum4);
        t5 = (TextView) findViewById(R.id.txtnum5);
        t6 = (TextView) findViewById(R.id.txtnum6);
        t7 = (TextView) findViewById(R.id.txtnum7);

        cards = new ArrayList<CategoryItem>();

        adapter = new CardAdapter(this, cards);
        grid.setAdapter(adapter);
    }

}
