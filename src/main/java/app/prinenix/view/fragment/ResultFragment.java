/*
 * Hosts the results screen with two tabs, Future and Spot, each of which places a
 * ResultSpotSignalsFragment in the frame_container_signal_result container. onCreateView sets the
 * Spot tab's visibility and the header colour from preferences, then loads the Future tab at once.
 * Each tab click recolours both tabs and swaps in a fragment of its type through replaceFragment.
 * expandOrCollapse slides a target view in or out and shows or hides the soft keyboard, recording
 * the state in the static isChartSearchOpen flag.
 */
package app.prinenix.view.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ResultFragment extends Fragment {

    private Typeface fatype;

    /**
     * Static flags are shared by every instance and can be read from other classes without a
     * reference to the fragment.
     */
    public static boolean icCompareOpen = false;
    public LinearLayout futureResult, spotResult;
    public TextView spotText, futuresText;
    RelativeLayout priceheader2;
    private ProgressBar smallprogress;
    private RecyclerView recyclerSearch;
    private EditText searchEdittext;
    private String firstletter;
    private TextWatcher mTextEditorWatcher;
    private Timer timer2;
    /**
     * Set true when expandOrCollapse expands, and set false only once the collapse animation has
     * ended.
     */
    public static boolean isChartSearchOpen = false;

    public static ResultFragment newInstance() {
        ResultFragment f = new ResultFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Stores descTxt and isEnglish in the argument bundle of a new instance.
     */
    public static ResultFragment newInstance(String descTxt, boolean isEnglish) {
        ResultFragment f = new ResultFragment();
        Bundle args = new Bundle();
        args.putString("descTxt", descTxt);
        args.putBoolean("isEnglish", isEnglish);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mainresults, container, false);

        futureResult = view.findViewById(R.id.futureResult);
        spotResult = view.findViewById(R.id.spotsResult);
        spotText = view.findViewById(R.id.spotsResultText);
        futuresText = view.findViewById(R.id.futureResultText);
        priceheader2 = view.findViewById(R.id.priceheader2);

        // The Spot tab is shown only when the spot-signal preference is on; the Future tab stays
        // visible.
        if (AppController.getInstance().getPrefManger().getShowSpotSignal()) {
            spotResult.setVisibility(View.VISIBLE);
        } else {
            spotResult.setVisibility(View.GONE);
        }

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            priceheader2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            priceheader2.setBackgroundColor(getResources().getColor(R.color.whitee));
        }


        fatype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf");
        Typeface.createFromAsset(getContext().getAssets(),
                "fonts/proxima_reg.ttf");

        // The Future fragment is installed each time the view is created, and any exception is
        // ignored so the screen still appears.
        try {
            replaceFragment(ResultSpotSignalsFragment.newInstance("Future"), getActivity());
        } catch (Exception e){
        }

        // Selecting Future gives that tab the primary background with white text, gives Spot the
        // reverse, then replaces the container with a Future fragment.
        futureResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                futureResult.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                spotResult.setBackgroundColor(getResources().getColor(R.color.white));
                futuresText.setTextColor(getResources().getColor(R.color.white));
                spotText.setTextColor(getResources().getColor(R.color.colorPrimary));
                replaceFragment(ResultSpotSignalsFragment.newInstance("Future"), getActivity());
            }
        });


        // Mirror of the Future handler: Spot becomes highlighted and the container gets a Spot
        // fragment.
        spotResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spotResult.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                futureResult.setBackgroundColor(getResources().getColor(R.color.white));
                futuresText.setTextColor(getResources().getColor(R.color.colorPrimary));
                spotText.setTextColor(getResources().getColor(R.color.white));
                replaceFragment(ResultSpotSignalsFragment.newInstance("Spot"), getActivity());
            }
        });

        return view;
    }

    /**
     * In expand mode the target is made visible at once and slides down into place. Any other mode
     * slides it up by its own height and hides it only when the animation ends.
     */
    public void expandOrCollapse(final View target, String mode) {
        TranslateAnimation anim;
        if (mode.equals("expand")) {
            RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(400);
            rotate.setFillAfter(true);
            // Example: a target 120 px tall starts at y = -120 and moves to 0 over the 200 ms set
            // below.
            anim = new TranslateAnimation(0.0f, 0.0f, -target.getHeight(), 0.0f);
            target.setVisibility(View.VISIBLE);
            // The keyboard is toggled 500 ms later on a timer thread. The timer cancels itself,
            // and the toggle is skipped if the fragment has no activity by then.
            final Timer keyboardTimer = new Timer();
            keyboardTimer.schedule(new TimerTask() {
                public void run() {
                    keyboardTimer.cancel();
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }, 500);
            searchEdittext.requestFocus();
            isChartSearchOpen = true;
        } else {
            RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(400);
            rotate.setFillAfter(true);
            anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -target.getHeight());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                // Visibility, the keyboard and the flag change only after the slide finishes, so
                // the view stays visible while it moves.
                @Override
                public void onAnimationEnd(Animation animation) {
                    target.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdittext.getWindowToken(), 0);
                    isChartSearchOpen = false;
                }
            });

        }

        // Both directions share the 200 ms duration and a gentle accelerate curve.
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator(0.3f));
        target.startAnimation(anim);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator pairs = map.entrySet().iterator();
        while (pairs.hasNext()) {
            Map.Entry pair = (Map.Entry) pairs.next();
            if (pair.getValue() == null) {
                map.put(pair.getKey().toString(), "");
            }
        }
        return map;
    }

    /**
     * Static so it can be called without an instance. commitAllowingStateLoss lets the commit go
     * through even after the activity has saved its state. A null activity or any other exception
     * is caught and only logged.
     */
    public static void replaceFragment(Fragment fragment, FragmentActivity activity) {

        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.frame_container_signal_result, fragment);

            fragmentTransaction.commitAllowingStateLoss();

        } catch (Exception e) {
            Log.d("replace Error", e.toString());
        }
    }
}
