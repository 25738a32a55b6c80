/*
 * Lists the stored cards whose pid is 5 one at a time, each shown as a name and two images, with
 * buttons to step backward and forward, add, edit or delete, and image taps that open
 * Shareactivity. onCreate finds the views, attaches all listeners, then queries DatabaseHelper and
 * shows the first card. Each listener reads the cards field and the static currentIndex at click
 * time, so it works on the list loaded last in onCreate. GetPassport receives a "new" extra of
 * "new" to add or "update" with an id to edit, and image bytes go to Shareactivity through the
 * static ImageData.imageBytes.
 */
package obdaria.idcardwallet.gsdatum;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import obdaria.idcardwallet.R;

import java.util.ArrayList;

public class Passport_view extends androidx.appcompat.app.AppCompatActivity {
    ImageView prevButton;
    ImageView nextButton;
    TextView nameText;
    ImageView backImage;
    ImageView frontImage;
    ImageView addButton;
    ImageView deleteButton;
    ImageView editButton;
    /**
     * Loaded in onCreate from store; delete removes entries from it together with the database
     * rows, so it matches the stored cards for this pid until the activity is recreated.
     */
    ArrayList<CardRecord> cards;
    private DatabaseHelper store;
    /**
     * Static, so it is shared across instances of this activity and survives it; onCreate sets it
     * back to 0 only when cards exist.
     */
    public static  int currentIndex ;
    @Override
    public void onBackPressed() {
        // Finishes explicitly, then runs the default back handling.
        finish();
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_view);

        //get the elements
        prevButton = findViewById(R.id.ivback);
        nextButton = findViewById(R.id.ivnext);
        nameText = findViewById(R.id.tvname);
        backImage = findViewById(R.id.image_view_vw1);
        frontImage = findViewById(R.id.image_view_vw);

        addButton = findViewById(R.id.add5);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open GetPassport to add a new card
                Intent intent=new Intent(Passport_view.this,GetPassport.class);
                intent.putExtra("new", "new");
                // This screen is not finished and cards load only in onCreate, so a newly added
                // card shows only after this activity is created again.
                startActivity(intent);
            }
        });

        deleteButton = findViewById(R.id.delete5);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask for confirmation, then delete the current card
                final AlertDialog.Builder dialog=new AlertDialog.Builder(Passport_view.this);
                dialog.setMessage("Are you sure you want to delete this file?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog_i, int id) {
                                // The database row goes first, using the id read while the entry
                                // is still in the list, then the list entry is removed.
                                store.deleteCard(cards.get(currentIndex).getId());
                                cards.remove(currentIndex);
                                // Selection moves to the last remaining card: with 4 cards and
                                // index 1 deleted, 3 remain and currentIndex becomes 2. A result
                                // of -1 means the list is empty, so GetPassport opens to add a
                                // card and this screen finishes.
                                currentIndex = cards.size()-1;
                                if(currentIndex < 0){
                                    Intent intent=new Intent(Passport_view.this,GetPassport.class);
                                    intent.putExtra("new", "new");
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                                nameText.setText(cards.get(currentIndex).getName());
                                // Front goes into backImage and back into frontImage, the same
                                // pairing as the tap handlers and the first display.
                                Glide.with(getApplicationContext())
                                        .load(cards.get(currentIndex).getFront())
                                        .into(backImage);

                                Glide.with(getApplicationContext())
                                        .load(cards.get(currentIndex).getBack())
                                        .into(frontImage);
                                // Only reached when cards remain; the empty case has already
                                // returned.
                                dialog_i.dismiss();
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog_i, int id) {
                                dialog_i.cancel();
                            }
                        }).setTitle("Note").setIcon(R.drawable.ic_warning_black_24dp);
                final AlertDialog alert = dialog.create();
                alert.show();
            }
        });

        editButton = findViewById(R.id.edit5);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the current card in GetPassport for editing
                Intent intent=new Intent(Passport_view.this,GetPassport.class);
                // "update" with the card id tells GetPassport which record to open; finishing here
                // makes the next visit reload from the store.
                intent.putExtra("new", "update");
                intent.putExtra("id",cards.get(currentIndex).getId());
                startActivity(intent);
                finish();
            }
        });

        // Uses the app's private files directory path; must be created before the query at the end
        // of onCreate.
        store = new DatabaseHelper(
                getApplicationContext(),
                getFilesDir().getAbsolutePath()
        );
        // Temporary empty list, replaced by the query result below before any click is handled.
        cards = new ArrayList<>();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Shareactivity.class);
                // The front image bytes are passed through a static field rather than an intent
                // extra.
                ImageData.imageBytes = cards.get(currentIndex).getFront();
                startActivity(intent);
            }
        });
        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Shareactivity.class);
                // The back image bytes are passed the same way.
                ImageData.imageBytes = cards.get(currentIndex).getBack();
                startActivity(intent);
            }
        });
        // "Back" button click listener
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps backward: index 0 is replaced by the list size before subtracting, so with
                // 4 cards 0 becomes 3; any other index drops by one.
                currentIndex = (currentIndex != 0 ? currentIndex : cards.size())-1;

                if(currentIndex < cards.size()) {
                    nameText.setText(cards.get(currentIndex).getName());
                    Glide.with(getApplicationContext()).load(cards.get(currentIndex).getFront()).into(backImage);
                    Glide.with(getApplicationContext()).load(cards.get(currentIndex).getBack()).into(frontImage);
                }else {
                    nameText.setText(cards.get(currentIndex).getName());
                    Glide.with(getApplicationContext()).load(cards.get(currentIndex).getFront()).into(backImage);
                    Glide.with(getApplicationContext()).load(cards.get(currentIndex).getBack()).into(frontImage);
                }

            }
        });

        // "Next" button click listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps forward: with 4 cards index 3 becomes 4, which the check below resets to
                // 0.
                currentIndex++;

                if(currentIndex >= cards.size()) {
                    currentIndex = 0;
                    nameText.setText(cards.get(currentIndex).getName());
                    Glide.with(getApplicationContext()).load(cards.get(currentIndex).getFront()).into(backImage);
                    Glide.with(getApplicationContext()).load(cards.get(currentIndex).getBack()).into(frontImage);
                }else {
                    nameText.setText(cards.get(currentIndex).getName());
                    Glide.with(getApplicationContext()).load(cards.get(currentIndex).getFront()).into(backImage);
                    Glide.with(getApplicationContext()).load(cards.get(currentIndex).getBack()).into(frontImage);
                }

            }
        });

        // Only cards stored under pid 5 are loaded; the string is parsed to that int.
        String pid = "5";
        cards = store.getCardsByPid(Integer.parseInt(pid));

        // With no cards nothing is shown and currentIndex keeps its earlier static value.
        if(cards.size() > 0){
            currentIndex = 0;
            nameText.setText(cards.get(0).getName());
            Glide.with(getApplicationContext()).load(cards.get(0).getFront()).into(backImage);
            Glide.with(getApplicationContext()).load(cards.get(0).getBack()).into(frontImage);
        }
    }
}
