/*
 * Lists a recipe's ingredients. newInstance stores the list in the arguments, and onCreate reads
 * it back and loads two fonts. onCreateView then inflates one row per ingredient into the layout,
 * with alternating background colours. A null list leaves only the header.
 */
package com.bririlor.inshake.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.models.Ingredient;

import java.util.ArrayList;

public class IngredientsFragment extends BaseFragment {

    /**
     * Arguments key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";

    private ArrayList<Ingredient> mParam1;
    private Typeface fontRM, fontRSB;

    public static IngredientsFragment newInstance(ArrayList<Ingredient> param1) {
        IngredientsFragment fragment = new IngredientsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public IngredientsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            //noinspection unchecked
            mParam1 = (ArrayList<Ingredient>) getArguments().getSerializable(ARG_PARAM1);
        }
        // Loaded before onCreateView, which applies them to the header and to each row.
        fontRM = Typeface.createFromAsset(getActivity().getAssets(), "raleway_medium.ttf");
        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ingredients, container, false);
        TextView textHeader = (TextView) rootView.findViewById(R.id.ingredients_header);
        textHeader.setTypeface(fontRSB);

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_ingredients);

        if (mParam1 != null) {
            for (Ingredient ingredient : mParam1) {
                // The row is inflated without being attached, so it can be filled in first;
                // addView then adds it to the list layout rather than to container.
                View item = inflater.inflate(R.layout.item_ingredients, container, false);
                TextView itemName = (TextView) item.findViewById(R.id.item_ingredient_name);
                // A null description leaves the row's text and font as the layout defines them.
                if (ingredient.getDescription() != null) {
                    itemName.setTypeface(fontRM);
                    itemName.setText(ingredient.getDescription());
                }

                // The colour follows the ingredient's own position value, not its place in the
                // list: positions 1, 2 and 3 give odd, even and odd colours.
                if (ingredient.getPosition() % 2 == 0) {
                    item.setBackgroundColor(getResources().getColor(R.color.evenItemColor));
                } else {
                    item.setBackgroundColor(getResources().getColor(R.color.oddItemColor));
                }

                linearLayout.addView(item);
            }
        }
        return rootView;
    }

}
