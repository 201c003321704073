/*
 * Shows a recipe's comments as rows added one by one to a vertical layout: author name, star
 * rating, body and alternating background. The comment list and an active flag come from the
 * arguments Bundle and are read in onCreate; onCreateView builds the rows. onResume then walks the
 * rows in the same order as the list. Each row's swipe-to-delete is enabled only when the fragment
 * is active and the signed-in user wrote that comment. The delete button hands the comment id to
 * the host activity.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.CommentController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.models.Comment;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.Preferences;

import java.util.ArrayList;

public class CommentsFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_ACTIVE = "active";

    /**
     * Comments in display order; row i in linearLayout is built from element i, and onResume
     * depends on that match.
     */
    private ArrayList<Comment> mParam1;
    private Typeface fontRSB;
    private Typeface fontRR;
    private LinearLayout linearLayout;
    /**
     * When false, no row can be swiped, whoever wrote it.
     */
    private boolean active;
    private CommentController mCommentController;
    private UserController mUserController;
    /**
     * These five fields are reassigned for every row before starValoration runs, so they always
     * point at the row most recently inflated.
     */
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private OnCommentDeletedListener mCallBackDelete;

    public CommentsFragment() {
        // Required empty public constructor
    }

    public static CommentsFragment newInstance(ArrayList<Comment> param1, boolean active) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putBoolean(ARG_ACTIVE, active);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast of the serialized list that newInstance put into the Bundle.
            mParam1 = (ArrayList<Comment>) getArguments().getSerializable(ARG_PARAM1);
            active = getArguments().getBoolean(ARG_ACTIVE);
            // The fonts are loaded only when arguments exist; otherwise both typefaces stay null
            // when onCreateView applies them.
            fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");
            fontRR = Typeface.createFromAsset(getActivity().getAssets(), "raleway_regular.ttf");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comments, container, false);
        TextView textHeader = (TextView) rootView.findViewById(R.id.comments_header);
        textHeader.setTypeface(fontRSB);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_comments);
        if (mParam1 != null) {
            // One row per comment. With a null list no rows are added, and the loop in onResume
            // then does nothing.
            for (int i = 0; i < mParam1.size(); i++) {
                View item = inflater.inflate(R.layout.item_comments, container, false);
                TextView itemAuthor = (TextView) item.findViewById(R.id.item_name_comment);
                itemAuthor.setTypeface(fontRSB);
                LinearLayout itemRating = (LinearLayout) item.findViewById(R.id.item_valoration_comment);
                star1 = (ImageView) item.findViewById(R.id.star1_comment);
                star2 = (ImageView) item.findViewById(R.id.star2_comment);
                star3 = (ImageView) item.findViewById(R.id.star3_comment);
                star4 = (ImageView) item.findViewById(R.id.star4_comment);
                star5 = (ImageView) item.findViewById(R.id.star5_comment);
                TextView itemDescription = (TextView) item.findViewById(R.id.item_description_comment);
                itemDescription.setTypeface(fontRR);
                if (mParam1.get(i).getAuthor() != null && mParam1.get(i).getAuthor().getDisplayName() != null) {
                    itemAuthor.setText(mParam1.get(i).getAuthor().getDisplayName());
                }
                // A rating of 0 hides the whole star row instead of showing five empty stars.
                if (mParam1.get(i).getRating() != 0) {
                    // Must run right after the star fields are assigned for this row, or it would
                    // paint another row's stars.
                    starValoration(mParam1.get(i).getRating());
                } else {
                    itemRating.setVisibility(View.GONE);
                }
                if (mParam1.get(i).getBody() != null) {
                    itemDescription.setText(mParam1.get(i).getBody());
                }
                // Colour depends on the list index: index 0 gets oddItemColor, index 1
                // evenItemColor, index 2 oddItemColor again.
                if (i % 2 == 0) {
                    item.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.oddItemColor));
                } else {
                    item.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.evenItemColor));
                }
                linearLayout.addView(item);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mUserController = new UserController();
        mCommentController = new CommentController();
        Preferences preferences = new Preferences();
        preferences.initPreferences(getActivity());
        // Row i of the layout is matched to comment i of mParam1, which holds because onCreateView
        // added them in list order.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            final int finalI = i;
            final SwipeLayout swipeLayout = (SwipeLayout) linearLayout.getChildAt(i).findViewById(R.id.swipe_layout);
            if (!active) {
                swipeLayout.setSwipeEnabled(false);
            } else {
                // Enabled SwipeLayout and assign Delete Button
                User profile = mUserController.getUserProfile();
                // Swipe stays off when there is no saved token, no user profile, or the stored
                // comment looked up by id has no author.
                if (preferences.loadStringPreferences("token") == null || profile == null || mCommentController.getCommentById(mParam1.get(finalI).getId()).getAuthor() == null) {
                    swipeLayout.setSwipeEnabled(false);
                } else {
                    // Only the comment's author, matched by comparing the profile id with the
                    // stored comment's author id, can swipe to reveal the delete button.
                    if (profile.getId().equals(mCommentController.getCommentById(mParam1.get(finalI).getId()).getAuthor().getId())) {
                        swipeLayout.setSwipeEnabled(true);
                        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                        Button btnDelete = (Button) swipeLayout.findViewById(R.id.btn_delete_comment);
                        LinearLayout contentButton = (LinearLayout) swipeLayout.findViewById(R.id.bottom_wrapper);
                        // 50 on the 0–255 alpha scale, so the button area's background is mostly
                        // transparent.
                        contentButton.getBackground().setAlpha(50);
                        btnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                swipeLayout.close();
                                // The swipe closes before the host is told which comment id to
                                // delete; this fragment does not remove the row itself.
                                mCallBackDelete.onCommentDeleted(mParam1.get(finalI).getId());
                            }
                        });
                    } else {
                        swipeLayout.setSwipeEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Fills the first rating stars with rating_g and the rest with rating_line_g. For example, 3
     * gives three filled stars and two outlined ones.
     */
    private void starValoration(int rating) {
        switch (rating) {
            case 1:
                star1.setImageResource(R.drawable.rating_g);
                star2.setImageResource(R.drawable.rating_line_g);
                star3.setImageResource(R.drawable.rating_line_g);
                star4.setImageResource(R.drawable.rating_line_g);
                star5.setImageResource(R.drawable.rating_line_g);
                break;
            case 2:
                star1.setImageResource(R.drawable.rating_g);
                star2.setImageResource(R.drawable.rating_g);
                star3.setImageResource(R.drawable.rating_line_g);
                star4.setImageResource(R.drawable.rating_line_g);
                star5.setImageResource(R.drawable.rating_line_g);
                break;
            case 3:
                star1.setImageResource(R.drawable.rating_g);
                star2.setImageResource(R.drawable.rating_g);
                star3.setImageResource(R.drawable.rating_g);
                star4.setImageResource(R.drawable.rating_line_g);
                star5.setImageResource(R.drawable.rating_line_g);
                break;
            case 4:
                star1.setImageResource(R.drawable.rating_g);
                star2.setImageResource(R.drawable.rating_g);
                star3.setImageResource(R.drawable.rating_g);
                star4.setImageResource(R.drawable.rating_g);
                star5.setImageResource(R.drawable.rating_line_g);
                break;
            case 5:
                star1.setImageResource(R.drawable.rating_g);
                star2.setImageResource(R.drawable.rating_g);
                star3.setImageResource(R.drawable.rating_g);
                star4.setImageResource(R.drawable.rating_g);
                star5.setImageResource(R.drawable.rating_g);
                break;
            // Any rating other than 0 through 5 leaves the stars as the layout drew them, with the
            // star row still visible.
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallBackDelete = (OnCommentDeletedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCommentDeletedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBackDelete = null;
    }

    /**
     * Container Activity must implement this interface
     */
    public interface OnCommentDeletedListener {
        void onCommentDeleted(String id);
    }

}
