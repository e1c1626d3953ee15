/*
 * Lists categories in three layouts chosen by each ModelCategories entry's viewType: 1 gives a
 * text-only grid cell, 2 a row with icon and text, and any other value a banner. Row and grid
 * cells show the category name upper-cased. When tapped, they start SearchResultActivity with the
 * category under the "search" extra. Banner holders are inflated, but onBindViewHolder binds no
 * data to them.
 */
package com.dralano.vid.status.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralano.vid.status.R;
import com.dralano.vid.status.SearchResultActivity;
import com.dralano.vid.status.models.ModelCategories;
import com.dralano.vid.status.utils.Utils;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ModelCategories> list;

    public CategoryAdapter(Context context, ArrayList<ModelCategories> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Holder for viewType 2: an icon, a label and a separate view that takes the clicks.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCategory;
        TextView txtCategory;
        View viewClickCategory;

        public MyViewHolder(View itemView) {
            super(itemView);

            imgCategory = itemView.findViewById(R.id.imgCategory);
            txtCategory = itemView.findViewById(R.id.txtCategory);
            viewClickCategory = itemView.findViewById(R.id.viewClickCategory);

        }
    }

    /**
     * Holder for viewType 1, the same as MyViewHolder without the icon.
     */
    private class MyViewHolderGrid extends RecyclerView.ViewHolder {
        TextView txtCategory;
        View viewClickCategory;

        public MyViewHolderGrid(View itemView) {
            super(itemView);

            txtCategory = itemView.findViewById(R.id.txtCategory);
            viewClickCategory = itemView.findViewById(R.id.viewClickCategory);

        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holder for every viewType other than 1 and 2; onBindViewHolder leaves its views as inflated.
     */
    private class MyViewHolderBanner extends RecyclerView.ViewHolder {
        ImageView imgBanner;
        View layoutBntPlayBg;

        MyViewHolderBanner(View view) {
            super(view);
            imgBanner = view.findViewById(R.id.imgBanner);
            layoutBntPlayBg = view.findViewById(R.id.layoutBntPlayBg);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the data, so the list itself decides which holder
        // onCreateViewHolder builds for each position.
        return list.get(position).viewType;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {

            MyViewHolder mHolder = (MyViewHolder) holder;

            final ModelCategories data = list.get(position);

            // toUpperCase uses the default locale, and data.category must be non-null or binding
            // throws.
            mHolder.txtCategory.setText(data.category.toUpperCase());
            mHolder.imgCategory.setImageResource(data.imgRes);
            // The background from Utils.getClickableBG goes on the same view that receives the
            // click, not on the whole item.
            mHolder.viewClickCategory.setBackgroundResource(Utils.getClickableBG(context));

            mHolder.viewClickCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category is sent as given, not upper-cased as displayed.
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("search", data.category);
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof MyViewHolderGrid) {

            MyViewHolderGrid mHolder = (MyViewHolderGrid) holder;

            final ModelCategories data = list.get(position);

            mHolder.txtCategory.setText(data.category.toUpperCase());
            mHolder.viewClickCategory.setBackgroundResource(Utils.getClickableBG(context));

            mHolder.viewClickCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("search", data.category);
                    context.startActivity(intent);
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than 1 or 2, for example 0, falls through to the banner layout.
        if (viewType == 1) {
            return new MyViewHolderGrid(LayoutInflater.from(context).inflate(R.layout.list_item_categories_grid, parent, false));
        } else if (viewType == 2)
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_categories, parent, false));
        else {
            return new MyViewHolderBanner(LayoutInflater.from(context).inflate(R.layout.list_item_header_banner, parent, false));
        }
    }
}
