/*
 * Shows the saved cards whose pid is 1 one at a time, with a name and front and back images loaded
 * through Glide, and lets the user step through, add, edit, delete or share them. onCreate looks
 * up the views, sets every listener, opens the DatabaseHelper and only then reads the list once.
 * Handlers read the cards field and the static currentIndex when clicked, so they act on the list
 * loaded at the end of onCreate. Add, edit and a delete that empties the list hand off to
 * Getaadharcard with a "new" extra of "new" or "update".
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

public class Aadharcard_view extends AppCompatActivity {
    ImageView frontImage,backImage,nextButton,backButton,addButton,deleteButton,editButton;
    TextView nameText;
    private DatabaseHelper store;
    /**
     * Static, so the position is shared by every instance of this activity and outlives any one of
     * them; onCreate resets it to 0 only when the loaded list is not empty.
     */
    public static int currentIndex = 0;
    /**
     * Starts as an empty list and is then replaced by the query result; the listeners read this
     * field at click time rather than a captured copy, so they see the replaced list.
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
        setContentView(R.layout.aadharcard_view);
        backButton = findViewById(R.id.ivback);

        nextButton = findViewById(R.id.ivnext);
        nameText = findViewById(R.id.tvname);
        frontImage = findViewById(R.id.image_view_vw1);
        backImage = findViewById(R.id.image_view_vw);
        addButton = findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Aadharcard_view.this, Getaadharcard.class);
                // A "new" value asks Getaadharcard for a fresh card. This screen stays open, and
                // its list is read only in onCreate, so an added card appears here only once the
                // activity is created again.
                intent.putExtra("new", "new");
                startActivity(intent);
            }
        });
        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Aadharcard_view.this);
                // With setCancelable(false) the dialog closes only through OK or CANCEL, not by
                // the back key or a touch outside it.
                builder.setMessage("Are you sure you want to delete this photos?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // The record leaves the store first and then the in-memory list at
                                // the same index, which keeps the two in step.
                                store.deleteCard(cards.get(currentIndex).getId());
                                cards.remove(currentIndex);
                                // Selection moves to the last remaining card, not a neighbour:
                                // with three cards and index 0 deleted, two remain and index 1 is
                                // shown.
                                currentIndex = cards.size() - 1;
                                // An index of -1 means no cards are left, so the user goes to
                                // Getaadharcard to add one and this screen closes; the early
                                // return skips the display code that would read index -1.
                                if (currentIndex < 0) {
                                    Intent intent = new Intent(Aadharcard_view.this, Getaadharcard.class);
                                    intent.putExtra("new", "new");
                                    startActivity(intent);
                                    Aadharcard_view.this.finish();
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
        editButton=findViewById(R.id.edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Aadharcard_view.this,Getaadharcard.class);
                intent.putExtra("new","update");
                // The id tells Getaadharcard which record to update; this screen finishes, so its
                // list is not reused after editing.
                intent.putExtra("id",cards.get(currentIndex).getId());
                startActivity(intent);
                finish();
            }
        });
        // The store is built after the listeners are set, which works because they only use it on
        // a click, and no click arrives before onCreate returns.
        store = new DatabaseHelper(getApplicationContext(), getFilesDir().getAbsolutePath());
        cards = new ArrayList<>();
        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Shareactivity.class);
                // The image data travels through a static field rather than an Intent extra, so it
                // has to be set before startActivity.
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
                if(currentIndex==0) {
                    // Setting the index to the list size lets the decrement below land on the last
                    // card: with four cards, index 0 becomes 4 and then 3.
                    currentIndex = cards.size();
                }
                    currentIndex--;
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
                // Stepping past the end wraps to the first card: with three cards, index 2 becomes
                // 3, which fails the bound and resets to 0.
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
            cards = store.getCardsByPid(1);
            // With no cards for this pid nothing is drawn, so the views keep their layout content
            // and currentIndex keeps whatever value it had.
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
