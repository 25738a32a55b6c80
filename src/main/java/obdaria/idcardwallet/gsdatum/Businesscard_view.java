/*
 * Presents the stored cards whose pid is 6 one at a time, showing each card's name with its front
 * and back images through Glide, and offers stepping, adding, editing, deleting and sharing. All
 * listeners are attached first, then the DatabaseHelper is opened and the list is read once at the
 * end of onCreate. Every handler works on the cards field and the static currentIndex as they
 * stand when clicked. Adding, editing and emptying the list by deletion open Getbusinesscard with
 * a "new" extra of "new" or "update", and tapping an image hands its data to Shareactivity through
 * ImageData.imageBytes.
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

public class Businesscard_view extends AppCompatActivity {
    ImageView frontImage,backImage,nextButton,backButton,addButton,deleteButton,editButton;
    TextView nameText;
    private DatabaseHelper store;
    /**
     * Being static, this index is shared across instances of the activity and survives when one
     * closes; it is set back to 0 only when the loaded list has entries.
     */
    public static int currentIndex = 0;
    /**
     * The list created in onCreate is swapped for the query result before any click, and the
     * handlers read the field itself, so they always use the current list.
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
        setContentView(R.layout.businesscard_view);
        backButton = findViewById(R.id.ivback);

        nextButton = findViewById(R.id.ivnext);
        nameText = findViewById(R.id.tvname);
        frontImage = findViewById(R.id.image_view_vw1);
        backImage = findViewById(R.id.image_view_vw);
        addButton = findViewById(R.id.add1);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Businesscard_view.this, Getbusinesscard.class);
                // "new" requests a blank card; because this activity is not finished and its list
                // is loaded only in onCreate, the new card shows here only after the activity is
                // recreated.
                intent.putExtra("new", "new");
                startActivity(intent);
            }
        });
        deleteButton = findViewById(R.id.delete1);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Businesscard_view.this);
                // setCancelable(false) leaves OK and CANCEL as the only ways to close the dialog.
                builder.setMessage("Are you sure you want to delete this file?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // Deleting from the store before removing the same index from the
                                // list keeps the stored and displayed data matched.
                                store.deleteCard(cards.get(currentIndex).getId());
                                cards.remove(currentIndex);
                                // After a delete the last card is shown: with four cards and index
                                // 1 removed, three remain and index 2 is displayed.
                                currentIndex = cards.size() - 1;
                                // A negative index means the list is empty, so the user is sent to
                                // Getbusinesscard to add a card and this activity ends; returning
                                // here avoids reading index -1 below.
                                if (currentIndex < 0) {
                                    Intent intent = new Intent(Businesscard_view.this, Getbusinesscard.class);
                                    intent.putExtra("new", "new");
                                    startActivity(intent);
                                    Businesscard_view.this.finish();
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
        editButton=findViewById(R.id.edit1);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Businesscard_view.this,Getbusinesscard.class);
                intent.putExtra("new","update");
                // The id selects the record Getbusinesscard updates; finishing here means the
                // edited card is not shown from this stale list.
                intent.putExtra("id",cards.get(currentIndex).getId());
                startActivity(intent);
                finish();
            }
        });
        // Creating the store after the listeners is fine because they reach it only on a click,
        // after onCreate has finished.
        store = new DatabaseHelper(getApplicationContext(), getFilesDir().getAbsolutePath());
        cards = new ArrayList<>();
        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Shareactivity.class);
                // The image passes through the static ImageData field instead of an Intent extra,
                // so it must be assigned before startActivity.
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
                // From index 0 this gives size minus one, the last card: with five cards, last is
                // 5 and the index becomes 4; from index 3 it becomes 2.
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
                // Moving past the final card wraps to the first: with two cards, index 1 becomes
                // 2, fails the bound and resets to 0.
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
        cards = store.getCardsByPid(6);
        // If the pid has no cards, nothing is shown, the views keep their layout content and
        // currentIndex keeps its earlier value.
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
