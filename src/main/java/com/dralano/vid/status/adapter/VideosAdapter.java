/*
 * Displays a paged list of video beans with a trailing footer row for a loading or error state,
 * relying on BaseAdapter for the item list and for dispatch to the create and bind hooks.
 * addFooter appends a placeholder bean and sets isFooterAdded, so getItemViewType reports that
 * last position, or any null entry past position 0, as a footer. The most recently bound footer
 * holder is kept so updateFooter can switch it between a progress view and an error view. The
 * error view's reload control reports taps to OnReloadClickListener. Item taps and long presses
 * are forwarded with the holder's current adapter position.
 */
package com.dralano.vid.status.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralano.vid.status.R;
import com.dralano.vid.status.models.VideoModel;
import com.bumptech.glide.Glide;

/**
 * Adapter that displays videos with a load-more footer.
 */
public class VideosAdapter extends BaseAdapter<VideoModel.DataBean> {


    /**
     * Last footer holder bound; while it is still null, updateFooter has no visible effect.
     */
    private FooterViewHolder footerViewHolder;

    @Override
    public int getItemViewType(int position) {
        VideoModel.DataBean item = getItem(position);
        // Position 0 is always an item, even when it holds the footer placeholder or null, so a
        // list holding only the footer shows it as an item row.
        if (position == 0) {
            return ITEM;
        } else if (isLastPosition(position) && isFooterAdded ||
                item == null) {
            // && binds tighter than ||, so FOOTER applies to the last position while isFooterAdded
            // is set, or to any null entry.
            return FOOTER;
        } else {
            return ITEM;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        final VideoViewHolder holder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cat_video, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the holder is recycled across rows;
                // -1 means the holder has no current adapter position, so no click is reported.
                int position = holder.getAdapterPosition();
                if (position != -1 && onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, holder.itemView);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != -1 && onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(position, holder.itemView);
                    return true;
                }
                // Returning false leaves the long press unconsumed, so a click follows.
                return false;
            }
        });
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        FooterViewHolder holder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_footer, parent, false));
        // The listener reads onReloadClickListener only when clicked, so a listener set after the
        // footer is created still gets the taps.
        holder.reloadButton.setOnClickListener(new ReloadClickListener());
        return holder;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoViewHolder videoHolder = (VideoViewHolder) holder;
        VideoModel.DataBean video = getItem(position);
        Log.e("aaa " + (video != null ? video.getTitle() : null), "" + position);
        // Only position 0 can deliver a null here, since getItemViewType sends other nulls to the
        // footer; binding is then skipped and the holder keeps its previous contents.
        if (video != null) {
            videoHolder.bind(video);
        }
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
        // Binding only records the holder; its visible state is set later through updateFooter.
        footerViewHolder = (FooterViewHolder) holder;
    }

    @Override
    protected void displayLoadMoreFooter() {
        if (footerViewHolder != null) {
            // Hiding one view before showing the other leaves exactly one of the two footer states
            // visible.
            footerViewHolder.errorRelativeLayout.setVisibility(View.GONE);
            footerViewHolder.loadingFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void displayErrorFooter() {
        if (footerViewHolder != null) {
            footerViewHolder.loadingFrameLayout.setVisibility(View.GONE);
            footerViewHolder.errorRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addFooter() {
        // The flag plus the appended bean make the new last position a FOOTER; removeFooter and
        // clear reset the flag.
        isFooterAdded = true;
        VideoModel.DataBean dataBean = new VideoModel.DataBean();
        // The placeholder is a non-null bean with video ID "0" and no likes or path, so it is
        // recognised by position and flag rather than by null.
        dataBean.setVideoID("0");
        add(dataBean);

    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbVideo;
        TextView txtLikes, txtVideoTitle, txtTags;

        public VideoViewHolder(View item) {
            super(item);
            imgThumbVideo = item.findViewById(R.id.imgThumbVideo);
            txtVideoTitle = item.findViewById(R.id.txtVideoTitle);
            txtLikes = item.findViewById(R.id.txtLikes);
            txtTags = item.findViewById(R.id.txtTags);
        }

        private void bind(VideoModel.DataBean video) {
            setUpTitle(txtVideoTitle, video);
            // Likes, tags, thumbnail and transition name are set only when both likes and video
            // path are present; otherwise a recycled holder's values are cleared, and the
            // placeholder footer bean shows none.
            if (video.getLikes() != null && video.getVideoPath() != null) {
                txtLikes.setText(video.getLikes());
                txtTags.setText(video.getTags());
                setUpVideoThumbnail(imgThumbVideo, video);
                // Including the adapter position makes each row's transition name distinct;
                // position 3 gives "myTransition3".
                ViewCompat.setTransitionName(txtVideoTitle, "myTransition" + getAdapterPosition());
            } else {
                txtLikes.setText(null);
                txtTags.setText(null);
                Glide.with(imgThumbVideo.getContext()).clear(imgThumbVideo);
            }
        }

        private void setUpTitle(TextView txtTitle, VideoModel.DataBean video) {
            String title = video.getTitle();
            // An empty title clears the recycled view's old text.
            if (!TextUtils.isEmpty(title)) {
                txtTitle.setText(title);
            } else {
                txtTitle.setText(null);
            }
        }

        private void setUpVideoThumbnail(ImageView thumb, VideoModel.DataBean video) {
            String imageUrl = video.getThumbImage();
            // An empty or null URL starts no Glide load, so the image view is left as it was.
            if (!TextUtils.isEmpty(imageUrl)) {
                // Use Glide to load the image
                Glide.with(thumb.getContext()).load(imageUrl).into(thumb);
            }
        }
    }

    /**
     * Footer holder with a loading frame and an error layout holding the reload control;
     * displayLoadMoreFooter and displayErrorFooter pick which one shows.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout loadingFrameLayout;
        RelativeLayout errorRelativeLayout;
        ProgressBar loadingProgressBar;
        TextView reloadButton;

        public FooterViewHolder(View item) {
            super(item);
            loadingFrameLayout = item.findViewById(R.id.loading_fl);
            errorRelativeLayout = item.findViewById(R.id.error_rl);
            loadingProgressBar = item.findViewById(R.id.loading_iv);
            reloadButton = item.findViewById(R.id.reload_btn);
        }
    }

    class ReloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (onReloadClickListener != null) {
                onReloadClickListener.onReloadClick();
            }
        }
    }
}
