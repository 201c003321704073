/*
 * Shows a full-screen error message picked by a position argument (0 for no recipes, 1 for no
 * categories) and forwards any touch on it to the host activity. newInstance stores the position
 * in the arguments, onCreate reads it back, and onCreateView sets the text. onAttach requires the
 * host to implement the touch callback, and onDetach clears that reference.
 */
package com.bririlor.inshake.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlor.inshake.R;

public class ErrorFragment extends BaseFragment implements View.OnTouchListener {
    private static final String ARG_POSITION = "position";
    private OnTouchScreenErrorListener onTouchScreenErrorListener;
    private View rootView;

    private Typeface fontRSB;

    private int position;

    /**
     * The position goes into the arguments bundle so it survives the fragment being recreated, and
     * onCreate reads it from there.
     */
    public static ErrorFragment newInstance(int position) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, position stays 0, so the no-recipes message is shown.
            position = getArguments().getInt(ARG_POSITION);
        }

        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_error, container, false);

        TextView tvError = (TextView)rootView.findViewById(R.id.text_view_error);
        tvError.setTypeface(fontRSB);

        // Positions other than 0 and 1 leave the layout's own text in place.
        switch (position){
            case 0:
                tvError.setText(getActivity().getString(R.string.have_not_recipes));
                break;
            case 1:
                tvError.setText(getActivity().getString(R.string.have_not_categories));
                break;
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The touch listener is attached on resume rather than when the view is built.
        rootView.setOnTouchListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time with a message
            // naming the context.
            onTouchScreenErrorListener = (OnTouchScreenErrorListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString()
                            + " must implement OnTouchScreenErrorListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onTouchScreenErrorListener = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onTouchScreenErrorListener.OnTouchScreenError();
        // Returning false leaves the touch unconsumed after the host has been notified.
        return false;
    }

    public interface OnTouchScreenErrorListener {
        void OnTouchScreenError();
    }
}
