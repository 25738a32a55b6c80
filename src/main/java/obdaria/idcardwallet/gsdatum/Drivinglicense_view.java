/*
 * Lists the saved cards whose pid is 4 one at a time, drawing each name and its front and back
 * images with Glide, and lets the user browse, add, edit, delete or share them. onCreate finds the
 * views and sets all listeners before opening the DatabaseHelper and reading the list once. The
 * handlers use the cards field and the static currentIndex at the moment of the click, so they see
 * the list loaded last in onCreate. Add, edit and a delete that leaves no cards go to
 * GetDrivinglicense with a "new" extra of "new" or "update", and image taps pass data to
 * Shareactivity via ImageData.imageBytes.
 */
package obdaria.idcardwallet.gsdatum;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import obdaria.idcardwallet.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class Drivinglicense_view extends AppCompatActivity {
    ImageView frontImage,backImage,nextButton,backButton,addButton,deleteButton,editButton;
    TextView nameText;
    private DatabaseHelper store;
    /**
     * Static, so one position is shared by all instances of this activity and persists after one
     * closes; onCreate sets it to 0 only when cards were found.
     */
    public static int currentIndex = 0;
    /**
     * Replaced by the query result at the end of onCreate; the listeners read this field when
     * clicked, so they work on that replaced list.
     */
    ArrayList<CardRecord> cards;

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.drivinglicense_view);
        backButton = findViewById(R.id.ivback);

        nextButton = findViewById(R.id.ivnext);
        nameText = findViewById(R.id.tvname);
        frontImage = findViewById(R.id.image_view_vw1);
        backImage = findViewById(R.id.image_view_vw);
        addButton = findViewById(R.id.add2);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Drivinglicense_view.this, GetDrivinglicense.class);
                // The "new" value asks GetDrivinglicense for a new card. This activity remains,
                // but its list comes only from onCreate, so the new card is listed here once the
                // activity is created anew.
                intent.putExtra("new", "new");
                startActivity(intent);
            }
        });
        deleteButton = findViewById(R.id.delete2);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Drivinglicense_view.this);
                // setCancelable(false) allows the dialog to close only through its two buttons.
                builder.setMessage("Are you sure you want to delete this file?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                // The stored record is deleted first, then the list entry at the
                                // same index, keeping storage and screen aligned.
                                store.deleteCard(cards.get(currentIndex).getId());
                                cards.remove(currentIndex);
                                // The last remaining card becomes current: with two cards and
                                // index 0 deleted, one remains and index 0 is shown.
                                currentIndex = cards.size() - 1;
                                // -1 means the list is empty, so the user goes to
                                // GetDrivinglicense to add a card and this screen closes; the
                                // return keeps the code below from reading index -1.
                                if (currentIndex < 0) {
                                    Intent intent = new Intent(Drivinglicense_view.this, GetDrivinglicense.class);
                                    intent.putExtra("new", "new");
                                    startActivity(intent);
                                    Drivinglicense_view.this.finish();
                                    return;
                                }
                                nameText.setText(cards.get(currentIndex).getName());
                                Glide.with(getApplicationContext())
                                        .load(cards.get(currentIndex).getFront())
                                        .into(frontImage);
                                Glide.with(getApplicationContext())
                                        .load(cards.get(currentIndex).getBack())
                                        .into(backImage);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.setTitle("Note");
                builder.setIcon(R.drawable.ic_warning_black_24dp);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        editButton=findViewById(R.id.edit2);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Drivinglicense_view.this,GetDrivinglicense.class);
                intent.putExtra("new","update");
                // The id tells GetDrivinglicense which record to update; this activity finishes,
                // so its list is not shown again after the edit.
                intent.putExtra("id",cards.get(currentIndex).getId());
                startActivity(intent);
                finish();
            }
        });
        // The store is set up after the listeners, which is fine since they use it only on a
        // click, after onCreate returns.
        store = new DatabaseHelper(getApplicationContext(), getFilesDir().getAbsolutePath());
        cards = new ArrayList<>();
        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Shareactivity.class);
                // Image data is passed in a static field, not an Intent extra, so it is set before
                // startActivity.
                ImageData.imageBytes=cards.get(currentIndex).getFront();
                startActivity(intent);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Shareactivity.class);
                ImageData.imageBytes=cards.get(currentIndex).getBack();
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wrap around to the last card when stepping back from the first
                int last = (currentIndex == 0) ? cards.size() : currentIndex;
                // From the first card this yields the last: with three cards, last is 3 and the
                // index becomes 2; from index 2 it becomes 1.
                currentIndex = last - 1;
                if (currentIndex >= cards.size()) {
                    nameText.setText(cards.get(currentIndex).getName());
                    Glide.with(getApplicationContext())
                            .load(cards.get(currentIndex).getFront())
                            .into(frontImage);
                    Glide.with(getApplicationContext())
                            .load(cards.get(currentIndex).getBack())
                            .into(backImage);

                } else {
                    nameText.setText(cards.get(currentIndex).getName());
                    Glide.with(getApplicationContext())
                            .load(cards.get(currentIndex).getFront())
                            .into(frontImage);
                    Glide.with(getApplicationContext())
                            .load(cards.get(currentIndex).getBack())
                            .into(backImage);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex++;
                // Going past the last card wraps to the first: with four cards, index 3 becomes 4,
                // fails the bound and resets to 0.
                if (currentIndex >= cards.size()) {
                    currentIndex = 0;
                    nameText.setText(cards.get(currentIndex).getName());
                    Glide.with(getApplicationContext())
                            .load(cards.get(currentIndex).getFront())
                            .into(frontImage);
                    Glide.with(getApplicationContext())
                            .load(cards.get(currentIndex).getBack())
                            .into(backImage);
                } else {
                    nameText.setText(cards.get(currentIndex).getName());
                    Glide.with(getApplicationContext())
                            .load(cards.get(currentIndex).getFront())
                            .into(frontImage);
                    Glide.with(getApplicationContext())
                            .load(cards.get(currentIndex).getBack())
                            .into(backImage);
                }
            }
        });
        // load the saved cards of this category
        cards = store.getCardsByPid(4);
        // When this pid has no cards nothing is drawn, the views keep their layout content and
        // currentIndex keeps its previous value.
        if (cards.size() > 0) {
            currentIndex = 0;
            nameText.setText(cards.get(0).getName());
            Glide.with(getApplicationContext())
                    .load(cards.get(0).getFront())
                    .into(frontImage);
            Glide.with(getApplicationContext())
                    .load(cards.get(0).getBack())
                    .into(backImage);

        }
    }
}
