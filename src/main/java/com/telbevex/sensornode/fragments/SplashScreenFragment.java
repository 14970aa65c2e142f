/*
 * Splash screen with a slide control. Opening the slide plays a short signal animation and then
 * shows the drawer indicator and a skip button that leads to node selection; closing it cancels
 * and resets everything. The animation steps through frames 1 to 3 at 100 ms intervals on a
 * Handler created in onCreate, sharing counter and snOpen with the slide listener. The host
 * activity must implement IControlCallback, which onAttach checks.
 */
package com.telbevex.sensornode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.sensornode.R;
import com.telbevex.sensornode.custom.SlideToReveal;
import com.telbevex.sensornode.utils.MediaHelper;

public class SplashScreenFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String FRAGMENT_TAG = "Splash Screen";

    ImageView animRssiImage;
    TextView mSkipBtn;
    IControlCallback mControlCallback;
    private String mParam1;
    private String mParam2;
    SlideToReveal slideToReveal;
    Handler mHandler;
    private boolean snOpen = false;
    int counter = 0;

    public SplashScreenFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SplashScreenFragment.
     */
    public static SplashScreenFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle so they survive the fragment being recreated; onCreate reads
        // them back.
        SplashScreenFragment fragment = new SplashScreenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is restored when returning to this screen.
        mControlCallback.setActionbarTitle("Example Sensor Node");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Created once per instance on the thread running onCreate, and used by the slide listener
        // to post animation steps.
        if(mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without IControlCallback fails at attach time with a RuntimeException naming the
        // context.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        slideToReveal = v.findViewById(R.id.sensor_node_slide);
        mSkipBtn = v.findViewById(R.id.skip_button);
        animRssiImage = v.findViewById(R.id.anim_signal);
        // Frame 0 is the closed state; resetting counter here lets a new view start its animation
        // from frame 1.
        animRssiImage.setImageResource(MediaHelper.getAnimImageResource(0));
        counter = 0;
        slideToReveal.setEventListener(new SlideToReveal.EventListener() {
            @Override
            public void onOpen() {
                // After the animation finishes, snOpen is true and further onOpen calls start
                // nothing.
                if(!snOpen) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Example: the first run at about 100 ms sets counter to 1; runs at
                            // about 200 and 300 ms show frames 2 and 3. The run at about 400 ms
                            // reaches 4, stops reposting, and reveals the controls.
                            counter++;
                            if (counter <= 3) {
                                animRssiImage.setImageResource(MediaHelper.getAnimImageResource(counter));
                                mHandler.postDelayed(this, 100);
                            } else {
                                mControlCallback.setShowDrawerIndicator(true);
                                mSkipBtn.setVisibility(View.VISIBLE);
                                snOpen = true;
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onClose() {
                // Stops a pending animation, goes back to frame 0 and hides the controls that the
                // finished animation revealed.
                mHandler.removeCallbacksAndMessages(null);
                counter = 0;
                animRssiImage.setImageResource(MediaHelper.getAnimImageResource(counter));
                mControlCallback.setShowDrawerIndicator(false);
                mControlCallback.setHomeBackIndicator(false);
                mSkipBtn.setVisibility(View.INVISIBLE);
                snOpen = false;
            }
        });

        // The skip button stays hidden until the animation completes, though it still takes up
        // layout space.
        mSkipBtn.setVisibility(View.INVISIBLE);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mControlCallback.showSelectNodes();
            }
        });
        // A fresh view starts closed, matching frame 0 and the hidden skip button.
        snOpen = false;
        return v;
    }
}
