/*
 * Shows a three-column grid of categories taken from a fixed list built in code. The adapter is
 * created over the list field while it is still empty; initList then fills that same list and
 * calls notifyDataSetChanged so the rows appear. The language entries pass 0 for the image and 1
 * as the last argument, and the others pass a drawable and 2. A span lookup gives every item whose
 * adapter view type is 2 or 3 all three columns and any other item one column.
 */
package com.dralano.vid.status.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralano.vid.status.R;
import com.dralano.vid.status.adapter.CategoryAdapter;
import com.dralano.vid.status.models.ModelCategories;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    /**
     * Given to the adapter as the same object; initList clears and refills it in place rather than
     * assigning a new list, so that reference stays valid.
     */
    ArrayList<ModelCategories> list = new ArrayList<>();

    RecyclerView recyclerViewCategories;
    private CategoryAdapter categoryAdapter;
    Button btnErrorRetry;
    ImageView imgError;
    TextView txtMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        btnErrorRetry = view.findViewById(R.id.btnErrorRetry);
        imgError = view.findViewById(R.id.imgError);
        recyclerViewCategories = view.findViewById(R.id.recyclerViewCategories);
        txtMessage = view.findViewById(R.id.txtMessage);

        // The list is still empty here; it is filled only by initList further down.
        categoryAdapter = new CategoryAdapter(getActivity(), list);
        recyclerViewCategories.setAdapter(categoryAdapter);

        // Three spans per row; the lookup below decides how many of them each item takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerViewCategories.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new CategorySpanSizeLookup());

        // Has to come after categoryAdapter is assigned, because initList calls
        // notifyDataSetChanged on it.
        initList();

        return view;
    }

    private void initList() {

        // The list is a field, so it outlives the view; clearing first stops a second onCreateView
        // on the same fragment from doubling the entries.
        list.clear();

        // The language entries have no drawable (0).
        list.add(new ModelCategories(0, "Hindi", 1));
        list.add(new ModelCategories(0, "Gujarati", 1));
        list.add(new ModelCategories(0, "Punjabi", 1));
        list.add(new ModelCategories(0, "English", 1));
        list.add(new ModelCategories(0, "Marathi", 1));
        list.add(new ModelCategories(0, "Tamil", 1));
        list.add(new ModelCategories(0, "Telugu", 1));
        list.add(new ModelCategories(0, "Kannada", 1));
        list.add(new ModelCategories(0, "Bengali", 1));
        // From here on, each entry carries a drawable resource.
        list.add(new ModelCategories(R.drawable.category_navratri, "Navratri", 2));
        list.add(new ModelCategories(R.drawable.category_diwali, "Diwali", 2));
        list.add(new ModelCategories(R.drawable.category_new_year, "Happy New Year", 2));
        list.add(new ModelCategories(R.drawable.category_christmas, "Christmas", 2));
        list.add(new ModelCategories(R.drawable.category_kites, "Makar Sankranti", 2));
        list.add(new ModelCategories(R.drawable.category_ganesha, "Ganesha", 2));
        list.add(new ModelCategories(R.drawable.category_romantic, "Romantic", 2));
        list.add(new ModelCategories(R.drawable.category_dance, "Dance", 2));
        list.add(new ModelCategories(R.drawable.category_sad, "Sad", 2));
        list.add(new ModelCategories(R.drawable.category_love, "Love", 2));
        list.add(new ModelCategories(R.drawable.category_party, "Party", 2));
        list.add(new ModelCategories(R.drawable.category_neha, "Neha Kakkar", 2));
        list.add(new ModelCategories(R.drawable.category_armn, "Armaan Malik", 2));
        list.add(new ModelCategories(R.drawable.category_arjt, "Arijit Singh", 2));
        list.add(new ModelCategories(R.drawable.category_shrk, "Shah Rukh Khan", 2));
        list.add(new ModelCategories(R.drawable.category_slmn, "Salman Khan", 2));

        categoryAdapter.notifyDataSetChanged();


    }

    class CategorySpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            // With three spans, three type-1 items share a row, while a type-2 or type-3 item
            // takes the whole row alone, so it starts and ends its own row.
            return (categoryAdapter.getItemViewType(position) == 2 || categoryAdapter.getItemViewType(position) == 3 ? 3 : 1);
        }
    }
}
