/*
 * Shows a full-screen no-internet message and, on any touch, checks the connection again. The host
 * activity must implement OnTouchScreenInternetListener, which onAttach casts it to. onTouch calls
 * that listener once Request.isOnline reports a connection; otherwise an alert dialog repeats the
 * no-connection message. The fonts are loaded in onCreate, before onCreateView applies them.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.utils.MyAlertDialog;
import com.bririlor.inshake.utils.Request;

public class NetDisabledFragment extends BaseFragment implements View.OnTouchListener {

    private OnTouchScreenInternetListener onTouchScreenInternetListener;
    private View rootView;
    private Typeface fontRR;
    private Typeface fontRSB;

    public interface OnTouchScreenInternetListener {
        void OnTouchScreenInternet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontRR = Typeface.createFromAsset(getActivity().getAssets(), "raleway_regular.ttf");
        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_net_disabled, container, false);

        TextView tvNoInternet = (TextView) rootView.findViewById(R.id.text_view_no_internet);
        TextView tvTryAgain = (TextView) rootView.findViewById(R.id.text_view_tap_to_try_again);
        tvNoInternet.setTypeface(fontRR);
        tvTryAgain.setTypeface(fontRSB);
        // Both labels are upper-cased from their string resources, and String.toUpperCase() uses
        // the default locale.
        tvNoInternet.setText(getActivity().getString(R.string.no_internet_connection).toUpperCase());
        tvTryAgain.setText(getActivity().getString(R.string.tap_to_try_again).toUpperCase());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on resume, after onCreateView has set rootView. setOnTouchListener replaces
        // any earlier listener, so repeated resumes still leave only one.
        rootView.setOnTouchListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onTouchScreenInternetListener = (OnTouchScreenInternetListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so a host without the interface fails
            // at attach time instead of on the first touch.
            throw new ClassCastException(activity.toString() + " must implement OnTouchScreenInternetListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onTouchScreenInternetListener = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for every touch event delivered, with no filter on the action, so one gesture can
        // check connectivity more than once.
        if (new Request().isOnline(getActivity())) {
            onTouchScreenInternetListener.OnTouchScreenInternet();
        } else {
            MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity());
            myAlertDialog.showAlertDialog(getString(R.string.no_internet_connection), getString(R.string.check_your_internet_connection));
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
