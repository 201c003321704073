/*
 * Builds one page of the unlock pager from a position argument: newInstance stores the position in
 * the fragment's arguments, and onCreateView reads it back to choose the texts and image. Position
 * 1 shows the no-ads page and 2 the unlock-all page. A missing argument counts as 1, and any other
 * number leaves the layout's own texts and image.
 */
package com.bririlor.inshake.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlor.inshake.R;

public class UnlockFragment extends BaseFragment
{
	/**
	 * Bundle key shared by newInstance and onCreateView; both must use it for the position to
	 * arrive.
	 */
	private static final String ARG_POSITION = "position";
	private TextView tvDiscount;
	private TextView tvDiscountPercent;
	private TextView tvTitle;
	private TextView tvSubTitle;
	private ImageView imageView;

	private Typeface fontRobotoBold;
	private Typeface fontRobotoRegular;

	/**
	 * The framework keeps arguments when it recreates a fragment, so the position survives where a
	 * value set through a constructor would not.
	 */
	public static UnlockFragment newInstance(int position)
	{
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		UnlockFragment fragment = new UnlockFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fontRobotoBold = Typeface.createFromAsset(getActivity().getAssets(), "roboto_bold.ttf");
		fontRobotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "roboto_regular.ttf");

		View v = inflater.inflate(R.layout.fragment_unlock, container, false);

		tvDiscount = (TextView) v.findViewById(R.id.textView_discount);
		tvDiscountPercent = (TextView) v.findViewById(R.id.textView_discountPercent);
		tvTitle = (TextView) v.findViewById(R.id.textView_title);
		tvSubTitle = (TextView) v.findViewById(R.id.textView_subTitle);
		imageView = (ImageView) v.findViewById(R.id.imageView);

		tvDiscount.setTypeface(fontRobotoBold);
		tvDiscountPercent.setTypeface(fontRobotoBold);
		tvTitle.setTypeface(fontRobotoBold);
		tvSubTitle.setTypeface(fontRobotoRegular);

		// The default of 1 means a fragment created without newInstance still shows the no-ads
		// page.
		switch (getArguments().getInt(ARG_POSITION, 1))
		{
			case 1:
			{
				tvTitle.setText(R.string.no_more_ads);
				tvSubTitle.setText(R.string.no_more_ads_complete);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_ad));
			}
			break;

			case 2:
			{
				tvTitle.setText(R.string.unlock_all);
				tvSubTitle.setText(R.string.unblock_all_complete);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.shake_premium));
			}
			break;
		}

		return v;
	}
}
