/*
 * Lets the user pick one of four recipe sort orders on a picker wheel and reports the choice to
 * the host activity. The picker is filled in onCreateView and preset from the "position" argument.
 * Save and Cancel are wired in onResume, and both report through the single onFragmentInteraction
 * callback: Save with the picked index 0 to 3, Cancel with -1.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.views.MyNumberPicker;

/**
 * Fragment to select the type of sort to apply to a list of recipes.
 */
public class SortFragment extends BaseFragment {

    private TextView textViewSave;
    private TextView textViewCancel;
    private MyNumberPicker numberPicker;

    private Typeface fontRB;
    private Typeface fontRR;

    /**
     * The host activity, set in onAttach and cleared in onDetach; both buttons report through it.
     */
    private OnFragmentInteractionListener mListener;

    public SortFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontRB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_bold.ttf");
        fontRR = Typeface.createFromAsset(getActivity().getAssets(), "raleway_regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sort, container, false);

        RelativeLayout relativeBar = (RelativeLayout) rootView.findViewById(R.id.relative_bar);
        relativeBar.setBackgroundColor(getResources().getColor(R.color.coralAppColor));

        // TextViews (Action bar)
        textViewCancel = (TextView) rootView.findViewById(R.id.text_view_cancel_sort_fragment);
        TextView textViewSort = (TextView) rootView.findViewById(R.id.text_view_sort_sort_fragment);
        textViewSave = (TextView) rootView.findViewById(R.id.text_view_save_sort_fragment);
        textViewSort.setTypeface(fontRB);
        textViewSave.setTypeface(fontRR);
        textViewCancel.setTypeface(fontRR);

        numberPicker = (MyNumberPicker) rootView.findViewById(R.id.number_picker_select_filter);

        // Values to show
        numberPicker.setMinValue(0);
        // Indices 0 to 3 line up in order with the four labels: 0 recently added, 1 title A to Z,
        // 2 title Z to A, 3 oldest first. When adding a sort order, the range and the array must
        // grow together.
        numberPicker.setMaxValue(3);
        numberPicker.setDisplayedValues(new String[]{getString(R.string.recently_added),
                getString(R.string.title_from_a_to_z), getString(R.string.title_from_z_to_a),
                getString(R.string.oldest_first)});
        numberPicker.setFocusable(false);
        numberPicker.setFocusableInTouchMode(false);

        // Arguments must be set before the view is made, since they are read with no null check. A
        // missing or negative position keeps the picker's own starting value; position 2 opens the
        // wheel on title Z to A.
        if (getArguments().getInt("position", -1) >= 0)
            numberPicker.setValue(getArguments().getInt("position"));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 lies outside the picker's 0 to 3 range, so the host can tell a cancel from
                // any choice.
                mListener.onFragmentInteraction(-1);
            }
        });

        textViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getValue is read at tap time, so the host gets whatever index the wheel shows
                // when Save is pressed.
                mListener.onFragmentInteraction(numberPicker.getValue());
                trackEvent("SortRecipes");
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTouchScreenInternetListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int position);
    }
}
