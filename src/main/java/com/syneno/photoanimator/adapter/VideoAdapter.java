/*
 * Lists saved videos plus one extra final row that shows an AdMob banner. Only the row whose
 * position equals the play index is set up to play: it swaps its thumbnail for a TextureView, and
 * once the surface is ready a looping MediaPlayer renders into it. Every other row shows a
 * Glide-loaded thumbnail and a play button. Tapping play calls setPlay, which releases the current
 * player and rebinds all rows. The more icon opens a share/delete popup that forwards the row's
 * path and position to the listener.
 */
package com.syneno.photoanimator.adapter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.haitv.admob.AdmobController;
import com.syneno.photoanimator.R;
import com.syneno.photoanimator.model.Video;
import com.syneno.photoanimator.view.RelativeLayoutCustom;
import com.syneno.photoanimator.view.TextureViewCustom;

import java.io.IOException;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Video> videos;
    private onItemVideoClickListener listener;
    /**
     * Index into videos of the row that plays; -1 means no row plays.
     */
    private int play = -1;
    /**
     * The playing row's player, released when play moves or the row's surface goes.
     */
    private MediaPlayer mMediaPlayer;

    public VideoAdapter(Context context, ArrayList<Video> videos, onItemVideoClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    /**
     * play is left as it is, so it then points at the same index in the new list.
     */
    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * The old player is released before the rows rebind, so it stops before the newly chosen row
     * builds its own player.
     */
    public void setPlay(int play) {
        this.play = play;
        releasePlayer();
        notifyDataSetChanged();
    }

    public int getPlay() {
        return play;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.item_video, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // position equal to videos.size() is the extra row added by getItemCount, so it is shown
        // as an ad banner rather than a video.
        if (position == videos.size()) {
            holder.rclItemLayout.setVisibility(View.GONE);
            holder.adView.setVisibility(View.VISIBLE);
            AdmobController.adBanner(holder.adView, context.getResources().getString(R.string.app_id), context);
        } else {
            final String path = videos.get(position).getPath();
            holder.rclItemLayout.setVisibility(View.VISIBLE);
            holder.adView.setVisibility(View.GONE);
            holder.tvName.setText(videos.get(position).getName());
            // The playing row hides its play icon and thumbnail and shows the texture view that
            // the player draws into.
            if (play == position) {
                holder.imgPlay.setVisibility(View.GONE);
                holder.imgThumb.setVisibility(View.GONE);
                holder.textureView.setVisibility(View.VISIBLE);
                holder.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                        // The Surface wraps the texture so the MediaPlayer can render into it.
                        Surface surface = new Surface(surfaceTexture);
                        // A new MediaPlayer is made each time the surface becomes available.
                        mMediaPlayer = new MediaPlayer();
                        try {
                            mMediaPlayer.setDataSource(path);
                            mMediaPlayer.setSurface(surface);
                            // prepare runs synchronously. An IOException from setDataSource or
                            // prepare is only printed, and the player is then left unstarted.
                            mMediaPlayer.prepare();
                            mMediaPlayer.start();
                            mMediaPlayer.setLooping(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        releasePlayer();
                        // Returning false tells TextureView not to release the SurfaceTexture
                        // itself.
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                    }
                });
            } else {
                holder.imgPlay.setVisibility(View.VISIBLE);
                holder.imgThumb.setVisibility(View.VISIBLE);
                holder.textureView.setVisibility(View.GONE);
                // Non-playing rows load the file at path into the thumbnail view with Glide.
                Glide.with(context).load(path).into(holder.imgThumb);
            }
            holder.imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view, path, position);
                }
            });
            holder.imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Makes this row the playing one, which releases any current player and
                    // rebinds all rows.
                    setPlay(position);
                }
            });
        }
    }

    /**
     * The null check makes repeated calls harmless. Clearing the field lets the next surface
     * create a fresh player.
     */
    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the ad banner. With an empty list the count is 1, and only the banner
        // is shown.
        return videos.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextureViewCustom textureView;
        ImageView imgMore, imgPlay;
        TextView tvName;
        RelativeLayoutCustom rclItemLayout;
        AdView adView;
        ImageView imgThumb;

        public ViewHolder(View itemView) {
            super(itemView);
            textureView = (TextureViewCustom) itemView.findViewById(R.id.textureView);
            rclItemLayout = (RelativeLayoutCustom) itemView.findViewById(R.id.rclItemLayout);
            imgMore = (ImageView) itemView.findViewById(R.id.imgMore);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
            imgThumb = (ImageView) itemView.findViewById(R.id.imgThumb);
            adView = (AdView) itemView.findViewById(R.id.adView);
        }
    }

    /**
     * Each popup carries a listener bound to this row's path and position, so the chosen action
     * reports the row that opened it.
     */
    private void showPopupMenu(View view, String path, int position) {
        PopupMenu popup = new PopupMenu(context, view);

        // inflate menu
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_more, popup.getMenu());

        // set item click listener
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(path, position));

        // show
        popup.show();
    }

    /**
     * Share and delete go to the adapter's listener and return true as handled. Any other item
     * returns false.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private String path;
        private int position;

        public MyMenuItemClickListener(String path, int position) {
            this.path = path;
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share:
                    listener.onItemShareClick(path, position);
                    return true;
                case R.id.action_delete:
                    listener.onItemDeleteClick(path, position);
                    return true;
                default:
            }
            return false;
        }
    }

    public interface onItemVideoClickListener {
        void onItemShareClick(String path,int position);

        void onItemDeleteClick(String path,int position);
    }
}
