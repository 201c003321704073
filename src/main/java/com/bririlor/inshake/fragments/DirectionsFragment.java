/*
 * Shows a recipe's preparation steps as rows added to a vertical layout, each with the step number
 * and its description. The steps arrive as a serialized list in the arguments Bundle; onCreate
 * reads them and loads the fonts, and onCreateView inflates one row per non-null step.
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
import com.bririlor.inshake.models.Direction;

import java.util.ArrayList;

public class DirectionsFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Steps in display order; each one supplies its own position number, which sets both the row
     * label and the row colour.
     */
    private ArrayList<Direction> mParam1;

    private Typeface fontRSB;
    private Typeface fontRM;
    private Typeface fontBB;

    public DirectionsFragment() {
        // Required empty public constructor
    }

    public static DirectionsFragment newInstance(ArrayList<Direction> param1) {
        DirectionsFragment fragment = new DirectionsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = (ArrayList<Direction>) getArguments().getSerializable(ARG_PARAM1);
        }
        // The fonts load whether or not arguments exist, so the header and row fonts are always
        // set.
        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");
        fontRM = Typeface.createFromAsset(getActivity().getAssets(), "raleway_medium.ttf");
        fontBB = Typeface.createFromAsset(getActivity().getAssets(), "bitter_bold.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_directions, container, false);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_preparation);
        TextView textHeader = (TextView) rootView.findViewById(R.id.preparation_header);
        textHeader.setTypeface(fontRSB);
        if (mParam1 != null) {
            for (Direction direction : mParam1) {
                // Null entries are skipped, so they add no row.
                if (direction != null) {
                    View item = inflater.inflate(R.layout.item_directions, container, false);
                    TextView itemPosition = (TextView) item.findViewById(R.id.item_direction_position);
                    TextView itemName = (TextView) item.findViewById(R.id.item_direction_name);
                    // A position of 0 leaves the number label as the layout defines it.
                    if (direction.getPosition() != 0) {
                        itemPosition.setTypeface(fontBB);
                        itemPosition.setText(String.valueOf(direction.getPosition()));
                    }
                    if (direction.getDescription() != null) {
                        itemName.setTypeface(fontRM);
                        itemName.setText(direction.getDescription());
                    }
                    // Colour follows the step's own number, not its row index. Positions 1, 2, 3
                    // give odd, even, odd, and position 0 counts as even.
                    if (direction.getPosition() % 2 == 0) {
                        item.setBackgroundColor(getResources().getColor(R.color.evenItemColor));
                    } else {
                        item.setBackgroundColor(getResources().getColor(R.color.oddItemColor));
                    }
                    linearLayout.addView(item);
                }
            }
        }
        return rootView;
    }
}
