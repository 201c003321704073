/*
 * Shows one page of a four-page intro. The creating code passes an ObjectPosition to newInstance,
 * and onCreate reads it back from the arguments and loads two fonts. onCreateView then picks the
 * title and subtitle strings by the position's index. Because the position travels in the
 * arguments bundle, the system can rebuild the fragment through the empty constructor and it still
 * knows which page to show.
 */
package com.bririlor.inshake.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.models.ObjectPosition;

public class HomeFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the position and onCreate reads it back.
     */
    private static final String ARG_POSITION = "position";
    private ObjectPosition position;

    private Typeface fontRB, fontRSB;

    /**
     * Use this factory instead of the constructor. Keeping the position in the arguments bundle
     * rather than only in a field lets it survive the fragment being recreated.
     */
    public static HomeFragment newInstance(ObjectPosition position) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_POSITION, position);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = (ObjectPosition) getArguments().getSerializable(ARG_POSITION);
        }
        // The fonts are loaded here so they exist before onCreateView applies them to the title
        // and subtitle.
        fontRB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_bold.ttf");
        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        TextView textViewTitle = (TextView) rootView.findViewById(R.id.title_view_pager_home);
        TextView textViewSubtitle = (TextView) rootView.findViewById(R.id.subtitle_view_pager_home);
        textViewTitle.setTypeface(fontRB);
        textViewSubtitle.setTypeface(fontRSB);

        // Index 0 to 3 selects the welcome, explore, search or blend text; any other index leaves
        // whatever text the layout defines.
        switch (position.getIndex()) {
            case 0:
                textViewTitle.setText(getString(R.string.welcome));
                textViewSubtitle.setText(getString(R.string.welcome_text));
                break;
            case 1:
                textViewTitle.setText(getString(R.string.explore));
                textViewSubtitle.setText(getString(R.string.explore_text));
                break;
            case 2:
                textViewTitle.setText(getString(R.string.search));
                textViewSubtitle.setText(getString(R.string.search_text));
                break;
            case 3:
                textViewTitle.setText(getString(R.string.blend));
                textViewSubtitle.setText(getString(R.string.blend_text));
                break;
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
