/*
 * Feeds a RecyclerView one row for each Media in the list given to the constructor. The list is
 * kept by reference, so getItemCount and binding follow the caller's list. onBindViewHolder fills
 * a recycled holder with the title, a category icon and progress text, plus a percent label and a
 * DecoView arc when a total is known. It also stores the item's id in the holder, and the holder's
 * click handler passes that id to MediaActivity.
 */
package net.veltarel.android.mediamento.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;

import java.util.List;

import net.veltarel.android.mediamento.MediaActivity;
import net.veltarel.android.mediamento.R;
import net.veltarel.android.mediamento.Utils;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    private List<Media> medias;
    private Context context;
    /**
     * Screen density, used to turn the arc's 4 dp line width into pixels.
     */
    private float density;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Id of the media currently bound to this holder. It is set in onBindViewHolder and read
         * in onClick, so it changes whenever the holder is recycled.
         */
        public long id;
        public TextView textViewTitle;
        public TextView textViewInfos;
        public TextView textViewPercent;
        public ImageView imageViewIcon;
        public DecoView arcView;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            textViewTitle = v.findViewById(R.id.textViewTitle);
            textViewInfos = v.findViewById(R.id.textViewInfos);
            textViewPercent = v.findViewById(R.id.textViewPercent);
            imageViewIcon = v.findViewById(R.id.imageViewIcon);
            arcView = v.findViewById(R.id.dynamicArcView);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), MediaActivity.class);
            intent.putExtra("id", id);
            v.getContext().startActivity(intent);
        }
    }

    public MediaAdapter(List<Media> medias, Context context) {
        this.medias = medias;
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public MediaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Media media = medias.get(position);
        holder.id = media.getId();
        holder.textViewTitle.setText(media.getTitle());

        boolean hasAnArc = false;
        int percent = 0;

        // book category
        if (media.getCategory() == 0) {
            if (media.getBookPages() > 0) {
                hasAnArc = true;
                // Same truncating formula as the widget, so 37 of 120 pages shows 30%. A zero
                // total skips both the ratio and the arc.
                percent = (int) (((float) media.getBookPage() / media.getBookPages()) * 100);
                holder.textViewInfos.setText(context.getString(R.string.page) + ": " + media.getBookPage() + "/" + media.getBookPages());
            } else {
                holder.textViewInfos.setText(context.getString(R.string.page) + ": " + media.getBookPage());
            }
            holder.imageViewIcon.setImageResource(R.mipmap.ic_book);
        }
        // movie category
        else if (media.getCategory() == 1) {
            if (media.getVideoDuration() > 0) {
                hasAnArc = true;
                percent = (int) (((float) media.getVideoTime() / media.getVideoDuration()) * 100);
                holder.textViewInfos.setText(context.getString(R.string.timing) + ": " + Utils.secondsToString(media.getVideoTime()) + "/" + Utils.secondsToString(media.getVideoDuration()));
            } else {
                holder.textViewInfos.setText(context.getString(R.string.timing) + ": " + Utils.secondsToString(media.getVideoTime()));
            }
            holder.imageViewIcon.setImageResource(R.mipmap.ic_movie);
        }
        // serie category
        else {
            if (media.getVideoDuration() > 0) {
                hasAnArc = true;
                percent = (int) (((float) media.getVideoTime() / media.getVideoDuration()) * 100);
                holder.textViewInfos.setText(String.format("S%02dE%02d, ", media.getSerieSeason(), media.getSerieEpisode()) + context.getString(R.string.timing) + ": " + Utils.secondsToString(media.getVideoTime()) + "/" + Utils.secondsToString(media.getVideoDuration()));
            } else {
                holder.textViewInfos.setText(String.format("S%02dE%02d, ", media.getSerieSeason(), media.getSerieEpisode()) + context.getString(R.string.timing) + ": " + Utils.secondsToString(media.getVideoTime()));
            }
            holder.imageViewIcon.setImageResource(R.mipmap.ic_serie);
        }

        // Holders are reused, so the series from a previous item is removed first. Without this,
        // arcs would pile up.
        holder.arcView.deleteAll();
        if (hasAnArc) {
            holder.textViewPercent.setVisibility(View.VISIBLE);
            holder.arcView.setVisibility(View.VISIBLE);
            holder.textViewPercent.setText(percent + "%");
            // The arc spans 0 to 100 and is filled up to percent, in one fixed opaque color.
            holder.arcView.addSeries(new SeriesItem.Builder(Color.argb(255, 63, 81, 181))
                            .setRange(0, 100, percent)
                            .setLineWidth(4f * density)
                            .build()
            );
        } else {
            // INVISIBLE keeps the row layout the same whether or not progress is shown.
            holder.textViewPercent.setVisibility(View.INVISIBLE);
            holder.arcView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }
}
