/*
 * Supplies one card view per CategoryItem to an AdapterView. Each getView call inflates a fresh
 * R.layout.activity_main view, writes the item's name, paints the card with the item's color
 * resource and puts the item's number into seven text fields. Every getView call reuses the
 * TextView and CardView fields, so after a call they point at the views of the last row built.
 */
package obdaria.idcardwallet.gsdatum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import obdaria.idcardwallet.R;

import java.util.ArrayList;

public class CardAdapter extends BaseAdapter {


    TextView nameView,firstValue,secondValue,thirdValue,fourthValue,fifthValue,sixthValue,seventhValue;
    ArrayList<CategoryItem> items = new ArrayList<CategoryItem>() ;
    Context context;
    LayoutInflater inflater;
    CardView cardView;


    public CardAdapter(Context context, ArrayList<CategoryItem> items) {
        this.items = items;
        this.context= context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the CategoryItem at that position.
        // To get the item, read the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so a new view is inflated for every row shown.
        View itemView = inflater.inflate(R.layout.activity_main, parent, false);




        nameView = (TextView)itemView.findViewById(R.id.tvname);
        firstValue = (TextView)itemView.findViewById(R.id.txtnum1);
        secondValue = (TextView)itemView.findViewById(R.id.txtnum2);
        thirdValue = (TextView)itemView.findViewById(R.id.txtnum3);
        fourthValue = (TextView)itemView.findViewById(R.id.txtnum4);
        fifthValue = (TextView)itemView.findViewById(R.id.txtnum5);
        sixthValue = (TextView)itemView.findViewById(R.id.txtnum6);
        seventhValue = (TextView)itemView.findViewById(R.id.txtnum7);
        cardView = (CardView)itemView.findViewById(R.id.card_view);


        nameView.setText(items.get(position).getName());
        // getColor is used as a color resource id and resolved through the context's resources. A
        // raw ARGB value here would fail the lookup with Resources.NotFoundException.
        cardView.setCardBackgroundColor(this.context.getResources().getColor(items.get(position).getColor()));

        // The empty-string prefix turns the int into text; passing the int alone would call
        // setText(int) and treat it as a string resource id. All seven fields receive the same
        // number.
        firstValue.setText(""+items.get(position).getNumber());
        secondValue.setText(""+items.get(position).getNumber());
        thirdValue.setText(""+items.get(position).getNumber());
        fourthValue.setText(""+items.get(position).getNumber());
        fifthValue.setText(""+items.get(position).getNumber());
        sixthValue.setText(""+items.get(position).getNumber());
        seventhValue.setText(""+items.get(position).getNumber());

        return itemView;

    }
}
