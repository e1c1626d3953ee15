/*
 * Shows related videos as fixed-size cards in a RecyclerView, each with a Glide-loaded thumbnail
 * and a title. Card size comes from the screen width, computed once in the constructor. Taps are
 * reported by adapter position to the listener set through setOnClickListenerItem, and nothing is
 * reported while no listener is set.
 */
package com.dralano.vid.status.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralano.vid.status.R;
import com.dralano.vid.status.models.VideoDetailModel;
import com.dralano.vid.status.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AdapterRelated extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<VideoDetailModel.RelatedBean> list;
    /**
     * Card width in pixels shared by every bound holder: the screen width minus
     * Utils.convertDpToPixel(16), divided by 2.7 and truncated. For example, if that call returns
     * 48 on a 1080px screen, (1080 - 48) / 2.7 = 382.2, giving 382.
     */
    int width;

    public AdapterRelated(Context context, ArrayList<VideoDetailModel.RelatedBean> list) {
        this.context = context;
        this.list = list;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = (int) ((displayMetrics.widthPixels - (Utils.convertDpToPixel(16, context))) / 2.7);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imgThumbVideoReleased;
        TextView txtVideoTitleReleased;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imgThumbVideoReleased = itemView.findViewById(R.id.imgThumbVideoReleased);
            txtVideoTitleReleased = itemView.findViewById(R.id.txtVideoTitleReleased);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickListenerItem != null) {
                        // The position is read at click time, so a recycled holder reports the row
                        // it currently shows.
                        onClickListenerItem.onClickedItem(getAdapterPosition());
                    }
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {

            ItemViewHolder mHolder = (ItemViewHolder) holder;

            // The thumbnail's parent must be a FrameLayout for this cast. Height is width / 1.5, a
            // 3:2 frame; a width of 382 gives 254.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mHolder.imgThumbVideoReleased.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = ((int) (width / 1.5));

            // The title is held to the thumbnail width so long titles wrap inside the card; its
            // parent must be a LinearLayout.
            LinearLayout.LayoutParams layoutParamsTitle = (LinearLayout.LayoutParams) mHolder.txtVideoTitleReleased.getLayoutParams();
            layoutParamsTitle.width = width;


            VideoDetailModel.RelatedBean data = list.get(position);

            // Placeholder and error both show the launcher icon; centerCrop fills the 3:2 frame
            // and dontAnimate shows the image without a transition.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.ic_launcher);
            requestOptions.error(R.drawable.ic_launcher);
            requestOptions.centerCrop().dontAnimate();

            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(data.getThumbImage())
                    .into(mHolder.imgThumbVideoReleased);

            mHolder.txtVideoTitleReleased.setText(data.getTitle());
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_related, parent, false));
    }

    /**
     * Null until setOnClickListenerItem is called, which is why the click handler checks it.
     */
    private OnClickListenerItem onClickListenerItem;

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    public interface OnClickListenerItem {
        void onClickedItem(int position);
    }

}
