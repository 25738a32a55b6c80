/*
 * Shows the election cards stored under pid 3 one at a time, with the card name and its front and
 * back images, and lets the user step through them, add, edit or delete a card, or open an image
 * for sharing. onCreate attaches every click listener before it loads the cards. Each listener
 * reads the cards field and the static index only when it runs, so they all see the list loaded at
 * the end of onCreate. Add, edit and the empty-after-delete case all hand off to GetElectioncard,
 * using the "new" extra to say whether it should create or update.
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

/**** Electioncard_view.java - Preview Electioncard data + Remove / Edit  ****/

public class Electioncard_view extends AppCompatActivity {
    ImageView backButton;
    ImageView nextButton;
    TextView nameText;
    ImageView secondImage;
    ImageView firstImage;
    /**
     * Cards shown by this screen; replaced by the database result at the end of onCreate and
     * shrunk in place when a card is deleted.
     */
    ArrayList<CardRecord> cards;
    private DatabaseHelper cardStore;
    ImageView editButton;
    ImageView deleteButton;
    /**
     * Position of the displayed card in cards. Being static, it is shared by every instance and
     * keeps its value after the activity closes; onCreate resets it to 0 only when at least one
     * card is loaded.
     */
    public static int index;
    ImageView addButton;

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electioncard_view);
        backButton = (ImageView) findViewById(R.id.ivback);
        nextButton = (ImageView) findViewById(R.id.ivnext);
        nameText = (TextView) findViewById(R.id.tvname);
        firstImage = (ImageView) findViewById(R.id.image_view_vw1);
        secondImage = (ImageView) findViewById(R.id.image_view_vw);
        addButton = (ImageView) findViewById(R.id.add3);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Electioncard_view.this, GetElectioncard.class);
                i.putExtra("new", "new"); // open the form for a new card
                Electioncard_view.this.startActivity(i);
            }
        });

        deleteButton = (ImageView) findViewById(R.id.delete3);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Electioncard_view.this);
                builder.setMessage("Are you sure you want to delete this file?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                // The row is removed from the database first and then from the
                                // in-memory list, so both agree before index is moved.
                                cardStore.deleteCard(cards.get(index).getId());
                                cards.remove(index);
                                // After a delete the view jumps to the last remaining card:
                                // deleting any card from a list of 3 leaves 2 and sets index to 1.
                                // With no cards left index becomes -1, and the new-card form
                                // replaces this screen.
                                index = cards.size() - 1;
                                if (index < 0) {
                                    Intent i = new Intent(Electioncard_view.this, GetElectioncard.class);
                                    i.putExtra("new", "new"); // no cards left, open the form for a new one
                                    Electioncard_view.this.startActivity(i);
                                    finish();
                                } else {
                                    nameText.setText(cards.get(index).getName());
                                    Glide.with(getApplicationContext()).load(cards.get(index).getFront()).into(firstImage);
                                    Glide.with(getApplicationContext()).load(cards.get(index).getBack()).into(secondImage);
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setTitle("Note").setIcon(R.drawable.ic_warning_black_24dp);

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        editButton = (ImageView) findViewById(R.id.edit3);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Electioncard_view.this, GetElectioncard.class);
                i.putExtra("new", "update"); // open the form to edit an existing card
                // The form gets only the database id and loads the card itself, and this screen
                // finishes rather than staying behind the form.
                i.putExtra("id", cards.get(index).getId()); // pass card id in db
                Electioncard_view.this.startActivity(i);
                finish();
            }
        });

        // DatabaseHelper receives the app's private files directory path along with the
        // application context.
        cardStore = new DatabaseHelper(getApplicationContext(), getFilesDir().getAbsolutePath());

        // Starts empty so the field is not null while the listeners are attached; it is replaced
        // once the cards are loaded.
        cards = new ArrayList<>();

        firstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getApplicationContext(), Shareactivity.class);
                // The front image goes to Shareactivity through the static ImageData.imageBytes
                // field rather than as an intent extra, so it must be set before startActivity.
                ImageData.imageBytes = cards.get(index).getFront();
                startActivity(i);
            }

        });
        secondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Shareactivity.class);
                ImageData.imageBytes = cards.get(index).getBack();
                startActivity(i);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps backwards with wrap-around: with 3 cards, index 0 moves to 2; any other
                // index moves to index - 1.
                if (index == 0) index = cards.size() - 1;
                else index--;

                if (index >= cards.size()) {
                    nameText.setText(cards.get(index).getName());
                    Glide.with(getApplicationContext()).load(cards.get(index).getFront()).into(firstImage);
                    Glide.with(getApplicationContext()).load(cards.get(index).getBack()).into(secondImage);
                } else {
                    nameText.setText(cards.get(index).getName());
                    Glide.with(getApplicationContext()).load(cards.get(index).getFront()).into(firstImage);
                    Glide.with(getApplicationContext()).load(cards.get(index).getBack()).into(secondImage);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forwards with wrap-around: with 3 cards, index 2 becomes 3, which is out
                // of range, so it resets to 0.
                index++;
                if (index >= cards.size()) {
                    index = 0;
                    nameText.setText(cards.get(index).getName());
                    Glide.with(getApplicationContext()).load(cards.get(index).getFront()).into(firstImage);
                    Glide.with(getApplicationContext()).load(cards.get(index).getBack()).into(secondImage);
                } else {
                    nameText.setText(cards.get(index).getName());
                    Glide.with(getApplicationContext()).load(cards.get(index).getFront()).into(firstImage);
                    Glide.with(getApplicationContext()).load(cards.get(index).getBack()).into(secondImage);
                }
            }
        });

        // fetch cards from db
        cards = cardStore.getCardsByPid(3);
        // Only cards stored with pid 3 are loaded. When there are none, the views keep their
        // layout content and index keeps its earlier value.
        if (cards.size() > 0) {
            index = 0;
            nameText.setText(cards.get(0).getName());
            Glide.with(getApplicationContext()).load(cards.get(0).getFront()).into(firstImage);
            Glide.with(getApplicationContext()).load(cards.get(0).getBack()).into(secondImage);
        }
    }
}
