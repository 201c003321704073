/*
 * Shows one recipe step: its text, a label for moving on, and either a still image or a looping
 * video. newInstance stores the Direction and the finish flag as arguments, and onCreate reads
 * them back. onCreateView builds the view and lets configureView choose between image and video,
 * based on two stored preferences, the network type and whether the step has a video. On the video
 * path, the code looks for a saved copy in the Download folder and otherwise falls back to an
 * AsyncTask that saves the file there; the static videoname holds the file name last looked up. A
 * countdown timer can delay that lookup by four seconds and is cancelled in onDestroyView.
 */
package com.bririlor.inshake.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.models.Direction;
import com.bririlor.inshake.utils.Constants;
import com.bririlor.inshake.utils.NetworkConnection;
import com.bririlor.inshake.utils.SPHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fragment that shows one direction of a recipe, with its image or video.
 */
public class StartCookFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance and onCreate; both sides must use the same keys.
     */
    private static final String ARG_DIRECTION = "direction";
    private static final String SHOW_BUTTON = "show_button";

    private ImageView containerPhoto;
    private VideoView containerVideo;
    private TextView tvNext;
    private Direction direction;
    /**
     * Set from the SHOW_BUTTON argument: true labels tvNext as the finished step, false as the
     * next step.
     */
    public boolean isShowButtonFinish;
    /**
     * The countdown before the video switch, cancelled with the view it changes.
     */
    private CountDownTimer countDownTimer;

    /**
     * Static, so it is shared by every instance and overwritten by each configureDownload call. It
     * holds the last path segment of the most recent video URL.
     */
    static String videoname;

    public StartCookFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment StartCookFragment.
     */
    public static StartCookFragment newInstance(Direction direction, boolean showButtonFinish) {
        StartCookFragment fragment = new StartCookFragment();
        Bundle args = new Bundle();
        // Direction goes in as a Serializable, so it must stay serializable for the arguments to
        // hold it.
        args.putSerializable(ARG_DIRECTION, direction);
        args.putBoolean(SHOW_BUTTON, showButtonFinish);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, direction stays null, and onCreateView needs it, so instances should
        // come from newInstance.
        if (getArguments() != null) {
            direction = (Direction) getArguments().getSerializable(ARG_DIRECTION);
            isShowButtonFinish = getArguments().getBoolean(SHOW_BUTTON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start_cook, container, false);

        // Container that holds the image
        containerPhoto = (ImageView) rootView.findViewById(R.id.startcook_fragment_imageview);

        // Container that holds the video
        containerVideo = (VideoView) rootView.findViewById(R.id.startcook_fragment_videoview);

        // Container that holds a direction
        TextView textView = (TextView) rootView.findViewById(R.id.text_view_start_cook);
        textView.setText(direction.getDescription());

        tvNext = (TextView) rootView.findViewById(R.id.tv_next);
        Typeface fontRSB =
                Typeface.createFromAsset(getContext().getAssets(),
                        "raleway_semi_bold.ttf");

        tvNext.setTypeface(fontRSB);
        textView.setTypeface(fontRSB);

        // Called only after both containers are found, since configureView touches each of them.
        configureView();

        if (isShowButtonFinish) {
            tvNext.setText(getString(R.string.next_step_finished));
        } else {
            tvNext.setText(getString(R.string.next_step));
        }

        return rootView;
    }

    /**
     * Shows the image of the direction, or its video when one can be played
     *
     * @return always <b>true</b>
     */
    private boolean configureView() {
        // The image is shown when the step has no video, or when video downloads are off in
        // preferences and the connection is not Wi-Fi. Downloads off on mobile data gives the
        // image. Downloads off on Wi-Fi, or downloads on with any connection, plays the video when
        // there is one.
        if ((!SPHelper.read(getContext(), "SharedPreferencesHelper_default", "sp_download_video", false)
                && NetworkConnection.haveNetworkConnection(getContext()) != Constants.HAS_NETWORK_WIFI)
                || direction.getVideo() == null) {
            loadImage();
        } else {
            // The photo stays visible while the video starts streaming from its URL. It is hidden
            // only when the countdown ends, or straight away in the branch below.
            containerPhoto.setVisibility(View.VISIBLE);
            containerVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is set once the player is prepared, so the step's clip repeats.
                    mp.setLooping(true);
                }
            });
            containerVideo.setVideoURI(Uri.parse(direction.getVideo()));
            containerVideo.requestFocus();
            containerVideo.start();


            if (SPHelper.read(getContext(), "SharedPreferencesHelper_default", "sp_show_countdown", false)) {
                // playing local video
                countDownTimer = new CountDownTimer(4000, 1000) {
                    @SuppressLint({"SetTextI18n", "DefaultLocale"})
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        configureDownload(direction.getVideo());
                        containerVideo.setVisibility(View.VISIBLE);
                        containerPhoto.setVisibility(View.GONE);
                        // Clearing the preference means only the first step shown after it was set
                        // waits for the countdown; later steps switch at once.
                        SPHelper.write(getContext(), "SharedPreferencesHelper_default", "sp_show_countdown", false);
                    }

                }.start();
            } else {
                configureDownload(direction.getVideo());
                containerVideo.setVisibility(View.VISIBLE);
                containerPhoto.setVisibility(View.GONE);
            }
        }

        return true;
    }

    private void loadImage() {
        if (direction.getImage() != null) {

            Picasso.with(getContext())
                    .load(direction.getImage())
                    .placeholder(R.drawable.fondo)
                    .into(containerPhoto);

        }
    }

    private void configureDownload(String url) {
        Downloadasync downloadasync = new Downloadasync();
        // The file name is the URL's last path segment, so a URL ending in /videos/step1.mp4 is
        // looked up as Download/step1.mp4 under external storage. Two URLs with the same last
        // segment share one file.
        videoname = Uri.parse(url).getLastPathSegment();
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/" + videoname);

        // A saved copy replaces the streamed URI with the local file. Otherwise the stream keeps
        // playing and a new Downloadasync fetches the file; a new one is needed each time because
        // an AsyncTask runs only once.
        if (file.exists()) {
            containerVideo.setVisibility(View.VISIBLE);
            containerPhoto.setVisibility(View.GONE);
            Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/Download/" + videoname);
            containerVideo.setVideoURI(uri);
            containerVideo.requestFocus();
            containerVideo.start();
        } else {
            Log.e("Download", "File doesn't exist under SD Card, downloading  from Internet");
            downloadasync.execute(url);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when configureView took the image path or skipped the countdown.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fetches the URL given to execute into the public Downloads folder on a background thread,
     * and returns whether the finished file was put in place.
     */
    class Downloadasync extends AsyncTask<String, Integer, Boolean> {
        private int counter = 0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Download the file
            boolean downloadComplete = false;
            URL url;
            HttpURLConnection urlconnection = null;
            InputStream inputStream = null;
            FileOutputStream out = null;
            try {
                // Only params[0] is read. A bad URL or any I/O error is printed and leaves
                // downloadComplete false.
                url = new URL(params[0]);
                urlconnection = (HttpURLConnection) url.openConnection();
                inputStream = urlconnection.getInputStream();
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + Uri.parse(params[0]).getLastPathSegment());
                // Written under a temporary name and renamed once whole, so a broken download
                // never leaves a file that configureDownload would take for the video.
                File part = new File(file.getPath() + ".part");
                out = new FileOutputStream(part);
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    // counter is cumulative: after three full 1024-byte reads it is 3072, and each
                    // value is passed to publishProgress.
                    counter += length;
                    // Update progress of the download
                    publishProgress(counter);
                }
                // The result is the rename's success, so it is true only when the loop reached the
                // end of the stream and the .part file got its final name.
                downloadComplete = part.renameTo(file);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection and both streams are released whether or not the copy succeeded;
                // a failing close is printed, not rethrown.
                if (urlconnection != null) {
                    urlconnection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return downloadComplete;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the main thread whatever the result, and resumes the VideoView with the
            // source it already has.
            containerVideo.start();
        }
    }
}
