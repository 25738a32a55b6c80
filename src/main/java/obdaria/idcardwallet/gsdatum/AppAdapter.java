/*
 * Shows a list of AppInfo entries in a RecyclerView. Each row has a title and an icon loaded from
 * a URL, and tapping the row or its download area opens the entry's store URL. RecyclerView first
 * calls onCreateViewHolder, which inflates a row and wraps it in an AppViewHolder. It then calls
 * onBindViewHolder, which fills that row from the list at a given position. The click handlers
 * live in the holder and look up the item only when tapped, so a recycled holder opens the entry
 * at its current position.
 */
package obdaria.idcardwallet.gsdatum;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import obdaria.idcardwallet.R;

import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter {

    Context context;
    LayoutInflater inflater;
    /**
     * The constructor replaces this list with the caller's own reference. Later changes to that
     * list show up here once the RecyclerView is told to redraw.
     */
    ArrayList<AppInfo> items = new ArrayList<AppInfo>();

    public AppAdapter(Context context, ArrayList<AppInfo> items){
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return inflateAppView(parent,viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateAppView is the only place holders are created, whatever
        // the view type.
        bindAppView((AppViewHolder) holder, position);

    }


    public void bindAppView(final AppViewHolder holder, final int position) {
        holder.nameView.setText(items.get(position).getTitle());

        // Glide loads the icon URL off the main thread and decodes it as a bitmap cropped to fill
        // the view. It shows the launcher icon until the image arrives, and binding a recycled
        // holder replaces any earlier request on the same ImageView.
        Glide.with(context)
                .asBitmap()
                .load(items.get(position).getIconUrl())
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.logoView);
    }


    public AppViewHolder inflateAppView(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the row's layout params apply.
        View view = inflater.inflate(R.layout.appdata_ad_items,parent,false);

        return new AppViewHolder(view);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView logoView;
        TextView nameView;
        LinearLayout downloadLayout,appLayout,backgroundLayout;


        public AppViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.applogo);
            nameView = itemView.findViewById(R.id.appname);
            downloadLayout = itemView.findViewById(R.id.getapk);
            appLayout = itemView.findViewById(R.id.ll_app);
            backgroundLayout = itemView.findViewById(R.id.llbg);

            // A TextView only runs a marquee scroll while selected, so this enables the scroll if
            // the row layout sets one.
            nameView.setSelected(true);

            // Both listeners do the same thing: they open the store URL with ACTION_VIEW and let
            // the system pick a handler.
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // getAdapterPosition is read at click time rather than captured at bind
                        // time, so the item matches the row's present position.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                items.get(AppViewHolder.this.getAdapterPosition()).getStoreUrl())));
                    } catch (ActivityNotFoundException e) {
                        // ActivityNotFoundException means no installed app can open that URL, so
                        // the tap shows a message instead of crashing.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG)
                        .show();
                    }
                }
            });

            appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                items.get(getAdapterPosition()).getStoreUrl()
                        )));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        }
    }
}
