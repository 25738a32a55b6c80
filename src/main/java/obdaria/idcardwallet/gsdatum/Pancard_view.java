/*
 * Shows the stored cards whose pid is 2 one at a time, each as a name and two images, and lets the
 * user step through them, add, edit, delete or share an image. onCreate finds the views, wires
 * every listener, then loads the list from DatabaseHelper and shows the first entry. The listeners
 * read the cards field and the static currentIndex only when clicked, so they see the list loaded
 * at the end of onCreate. Add and edit hand off to Getpancard with a "new" extra of "new" or
 * "update", and tapping an image passes its bytes to Shareactivity through the static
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

public class Pancard_view extends androidx.appcompat.app.AppCompatActivity {
    ImageView prevButton;
    ImageView nextButton;
    TextView nameText;
    ImageView backImage;
    ImageView frontImage;
    ImageView addButton;
    ImageView deleteButton;
    ImageView editButton;
    /**
     * Filled in onCreate from store, and delete removes entries from it in step with the database,
     * so it mirrors the stored rows for this pid until the activity is created again.
     */
    ArrayList<CardRecord> cards;
    private DatabaseHelper store;
    /**
     * Static, so the position is shared by every instance of this activity and outlives it;
     * onCreate resets it to 0 only when at least one card is loaded.
     */
    public static  int currentIndex ;
    @Override
    public void onBackPressed() {
        // Finishes explicitly before handing over to the default back handling.
        finish();
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pancard_view);

        //get the elements
        prevButton = findViewById(R.id.ivback);
        nextButton = findViewById(R.id.ivnext);
        nameText = findViewById(R.id.tvname);
        backImage = findViewById(R.id.image_view_vw1);
        frontImage = findViewById(R.id.image_view_vw);

        addButton = findViewById(R.id.add4);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open Getpancard to add a new card
                Intent intent=new Intent(Pancard_view.this,Getpancard.class);
                intent.putExtra("new", "new");
                // This screen stays on the stack and cards are loaded only in onCreate, so a card
                // added here appears only once this activity is created again.
                startActivity(intent);
            }
        });

        deleteButton = findViewById(R.id.delete4);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask for confirmation, then delete the current card
                final AlertDialog.Builder dialog=new AlertDialog.Builder(Pancard_view.this);
                dialog.setMessage("Are you sure you want to delete this file?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog_i, int id) {
                                // The id is read before the entry is removed from the list, and
                                // the database row is deleted first so list and store match.
                                store.deleteCard(cards.get(currentIndex).getId());
                                cards.remove(currentIndex);
                                // Selection jumps to the last remaining card, not the neighbour:
                                // with 3 cards and index 0 deleted, 2 remain and currentIndex
                                // becomes 1. If no cards remain the index is -1, so Getpancard
                                // opens to add a new card and this screen finishes.
                                currentIndex = cards.size()-1;
                                if(currentIndex < 0){
                                    Intent intent=new Intent(Pancard_view.this,Getpancard.class);
                                    intent.putExtra("new", "new");
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                                nameText.setText(cards.get(currentIndex).getName());
                                // getFront is loaded into backImage and getBack into frontImage,
                                // the same pairing used by the tap handlers and the first display.
                                Glide.with(getApplicationContext())
                                        .load(cards.get(currentIndex).getFront())
                                        .into(backImage);

                                Glide.with(getApplicationContext())
                                        .load(cards.get(currentIndex).getBack())
                                        .into(frontImage);
                                // Reached only when the activity stays open; the empty case has
                                // already returned.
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

        editButton = findViewById(R.id.edit4);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the current card in Getpancard for editing
                Intent intent=new Intent(Pancard_view.this,Getpancard.class);
                // "update" plus the card id tells Getpancard which record to open; finishing here
                // means this screen reloads from the store the next time it is created.
                intent.putExtra("new", "update");
                intent.putExtra("id",cards.get(currentIndex).getId());
                startActivity(intent);
                finish();
            }
        });

        // Built with the app's private files directory path; it must exist before the query at the
        // end of onCreate.
        store = new DatabaseHelper(
                getApplicationContext(),
                getFilesDir().getAbsolutePath()
        );
        // Placeholder only; replaced by the query result below before any click can be handled.
        cards = new ArrayList<>();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Shareactivity.class);
                // The front image bytes travel through a static field, not as an intent extra.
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
                // Wraps backward: at index 0 the list size takes the index's place, so with 3
                // cards 0 becomes 2; otherwise the index just drops by one, 2 to 1.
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
                // Wraps forward: with 3 cards index 2 becomes 3, which the check below resets to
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

        // Only cards stored under pid 2 are loaded; the string is parsed to that int.
        String pid = "2";
        cards = store.getCardsByPid(Integer.parseInt(pid));

        // With no cards nothing is shown and currentIndex keeps whatever static value it already
        // had.
        if(cards.size() > 0){
            currentIndex = 0;
            nameText.setText(cards.get(0).getName());
            Glide.with(getApplicationContext()).load(cards.get(0).getFront()).into(backImage);
            Glide.with(getApplicationContext()).load(cards.get(0).getBack()).into(frontImage);
        }
    }
}
