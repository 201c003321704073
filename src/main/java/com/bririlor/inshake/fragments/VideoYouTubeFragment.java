package com.bririlor.inshake.fragments;

import android.os.Bundle;

/**
 * Plays a recipe's YouTube video inside the app, in a WebView like VideoVimeoFragment.
 */
public class VideoYouTubeFragment extends VideoVimeoFragment {

    public VideoYouTubeFragment() {
        // Required empty public constructor
    }

    public static VideoYouTubeFragment newInstance(String url) {
        VideoYouTubeFragment fragment = new VideoYouTubeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }
}
