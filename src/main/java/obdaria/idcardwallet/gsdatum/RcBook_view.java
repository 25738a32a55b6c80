/*
 * Presents the stored cards whose pid is 7 one at a time as a name and two images, with backward
 * and forward stepping, add, edit and delete buttons, and image taps that open Shareactivity.
 * onCreate finds the views, attaches every listener, then queries DatabaseHelper and displays the
 * first card. The listeners read the cards field and the static currentIndex when clicked, so they
 * use the list loaded at the end of onCreate. GetRcbook gets a "new" extra of "new" to add or
 * "update" plus an id to edit, and image bytes reach Shareactivity through the static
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

import com.bumptech.glide.Glide;

import obdaria.idcardwallet.R;

import java.util.ArrayList;

public class RcBook_view extends androidx.appcompat.app.AppCompatActivity {
    ImageView prevButton;
    ImageView nextButton;
    TextView nameText;
    ImageView backImage;
    ImageView frontImage;
    ImageView addButton;
    ImageView deleteButton;
    ImageView editButton;
    /**
     * Loaded in onCreate from store, and delete removes entries from it together with their
     * database rows, so it follows the stored cards for this pid until the activity is recreated.
     */
    ArrayList<CardRecord> cards;
    private DatabaseHelper store;
    /**
     * Static, so all instances of this activity share it and it outlives them; onCreate resets it
     * to 0 only when cards are found.
     */
    public static  int currentIndex ;
    @Override
    public void onBackPressed() {
        // Finishes explicitly before the default back handling runs.
        finish();
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcbook_view);

        //get the elements
        prevButton = findViewById(R.id.ivback);
        nextButton = findViewById(R.id.ivnext);
        nameText = findViewById(R.id.tvname);
        backImage = findViewById(R.id.image_view_vw1);
        frontImage = findViewById(R.id.image_view_vw);

        addButton = findViewById(R.id.add6);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open GetRcbook to add a new card
                Intent intent=new Intent(RcBook_view.this,GetRcbook.class);
                intent.putExtra("new", "new");
                // This screen stays open and cards load only in onCreate, so an added card appears
                // only after this activity is created again.
                startActivity(intent);
            }
        });

        deleteButton = findViewById(R.id.delete6);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask for confirmation, then delete the current card
                final AlertDialog.Builder dialog=new AlertDialog.Builder(RcBook_view.this);
                dialog.setMessage("Are you sure you want to delete this file?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog_i, int id) {
                                // The id is taken while the entry is still in the list, and the
                                // database row is removed before the list entry.
                                store.deleteCard(cards.get(currentIndex).getId());
                                cards.remove(currentIndex);
                                // Selection goes to the last remaining card: with 2 cards and
                                // index 0 deleted, 1 remains and currentIndex becomes 0. If it
                                // reaches -1 the list is empty, so GetRcbook opens to add a card
                                // and this screen finishes.
                                currentIndex = cards.size()-1;
                                if(currentIndex < 0){
                                    Intent intent=new Intent(RcBook_view.this,GetRcbook.class);
                                    intent.putExtra("new", "new");
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                                nameText.setText(cards.get(currentIndex).getName());
                                // Front is shown in backImage and back in frontImage, the same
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

        editButton = findViewById(R.id.edit6);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the current card in GetRcbook for editing
                Intent intent=new Intent(RcBook_view.this,GetRcbook.class);
                // "update" with the card id tells GetRcbook which record to open; finishing here
                // means this screen reloads from the store when it is next created.
                intent.putExtra("new", "update");
                intent.putExtra("id",cards.get(currentIndex).getId());
                startActivity(intent);
                finish();
            }
        });

        // Built on the app's private files directory path; must exist before the query at the end
        // of onCreate.
        store = new DatabaseHelper(
                getApplicationContext(),
                getFilesDir().getAbsolutePath()

        );
        // Empty placeholder, replaced by the query result below before any click can be handled.
        cards = new ArrayList<>();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Shareactivity.class);
                // The front image bytes are handed over through a static field instead of an
                // intent extra.
                ImageData.imageBytes = cards.get(currentIndex).getFront();
                startActivity(intent);
            }
        });
        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Shareactivity.class);
                // The back image bytes are handed over the same way.
                ImageData.imageBytes = cards.get(currentIndex).getBack();
                startActivity(intent);
            }
        });
        // "Back" button click listener
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one place and wraps below zero to the last card: with 3 cards, index
                // 0 becomes -1 and then 2.
                currentIndex--;

                if(currentIndex < 0){
                    currentIndex = cards.size()-1;
                }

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
                // Steps forward and wraps past the end: with 3 cards, index 2 becomes 3, which the
                // check below resets to 0.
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

        // Only cards stored under pid 7 are loaded; the string is parsed to that int.
        String pid = "7";
        cards = store.getCardsByPid(Integer.parseInt(pid));

        // With an empty list nothing is displayed and currentIndex keeps its previous static
        // value.
        if(cards.size() > 0){
            currentIndex = 0;
            nameText.setText(cards.get(0).getName());
            Glide.with(getApplicationContext()).load(cards.get(0).getFront()).into(backImage);
            Glide.with(getApplicationContext()).load(cards.get(0).getBack()).into(frontImage);
        }
    }

}
