/*
 * Backs a RecyclerView strip of effect thumbnails, each loaded from the app's asset folder and
 * drawn with rounded corners. The adapter keeps one selected index. Binding a row shows its
 * highlight view only when the row matches that index. A click sets the index, rebinds every row
 * and then tells the listener which position was picked. Each holder keeps its pending Glide
 * target so that a later bind can cancel it.
 */
package com.syneno.photoanimator.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syneno.photoanimator.R;
import com.syneno.photoanimator.view.SquareImageViewH;

import java.util.ArrayList;

public class EffectThumbAdapter extends RecyclerView.Adapter<EffectThumbAdapter.ViewHolder> {

    private Context context;
    private onItemEffectThumbClickListener listener;
    private ArrayList<String> thumbs;
    /**
     * -1 marks no selection, so no row shows its highlight until the first click.
     */
    private int selected = -1;

    public EffectThumbAdapter(Context context, onItemEffectThumbClickListener listener, ArrayList<String> thumbs) {
        this.context = context;
        this.listener = listener;
        this.thumbs = thumbs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.item_thumb_effect, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String thumb = thumbs.get(position);
        if (selected == position) {
            holder.imgSelected.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelected.setVisibility(View.GONE);
        }
        // A recycled holder's earlier load is cancelled, so a late result can't land in its row.
        if (holder.thumbTarget != null) {
            Glide.clear(holder.thumbTarget);
        }
        // The thumb string is a file name appended to the asset thumbnail folder. The bitmap is
        // center-cropped, and the returned target is kept on the holder for the clear above.
        holder.thumbTarget = Glide.with(context).load(Uri.parse("file:///android_asset/effect/thumb/" + thumb)).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                RoundedBitmapDrawable result = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                result.setCornerRadius(30.0F);
                result.setAntiAlias(true);
                holder.imgThumb.setImageDrawable(result);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyDataSetChanged makes every row rebind, so the old highlight hides and the
                // new one shows. The listener is told only after the index is set.
                selected = position;
                notifyDataSetChanged();
                listener.onItemEffectClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SquareImageViewH imgThumb;
        SquareImageViewH imgSelected;
        /**
         * Set on each bind and cleared on the next one, so only the newest load writes into this
         * holder's image.
         */
        SimpleTarget<Bitmap> thumbTarget;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumb = (SquareImageViewH) itemView.findViewById(R.id.imgThumb);
            imgSelected = (SquareImageViewH) itemView.findViewById(R.id.imgSelected);
        }
    }

    public interface onItemEffectThumbClickListener {
        void onItemEffectClick(int index);
    }
}
