/*
 * Hosts the signals screen, where a header with three tabs (result, futures, spot) swaps the child
 * fragment shown in frame_container_signal. onCreateView binds the tab views into static fields
 * and applies the stored spot-signal and dark-mode preferences. It then loads a
 * SpotSignalsFragment built with "Future" as the first content. Each tab's click handler recolors
 * all three tabs and toggles the two divider lines before it calls replaceFragment, so the
 * highlighted tab and the shown child change together. expandOrCollapse slides a given view in or
 * out from above, opens or hides the soft keyboard, and tracks the state in the static
 * isChartSearchOpen flag.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;

import com.developer.spoti.vspoti.VSpotView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SignalFragment extends Fragment {
    /**
     * Set to true as soon as an expand starts, but set back to false only when the collapse
     * animation ends, so it stays true for the whole 200 ms slide-out.
     */
    public static boolean isChartSearchOpen = false;
    private EditText searchEdittext;
    private RecyclerView recyclerSearch;
    private ProgressBar smallprogress;
    private String firstletter;
    public static RelativeLayout searchBox;
    public static boolean icCompareOpen = false;
    private TextWatcher mTextEditorWatcher;
    public RelativeLayout headerLayout;

    /**
     * These views are static and reassigned on every onCreateView call, so they always point at
     * the views of the most recently created instance and can be read from other classes.
     */
    public static LinearLayout result, futures, spot;
    public static View futuresLine, spotLine;
    private Typeface fatype;
    RelativeLayout priceheader;
    public static TextView resultText, futuresText, spotText;

    public SignalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mainsignals, container, false);
        result = (LinearLayout) root.findViewById(R.id.result);
        futures = (LinearLayout) root.findViewById(R.id.futures);
        spot = (LinearLayout) root.findViewById(R.id.spot);
        headerLayout = (RelativeLayout) root.findViewById(R.id.headerLayout);
        spotText = (TextView) root.findViewById(R.id.spotText);
        futuresText = (TextView) root.findViewById(R.id.futuresText);
        resultText = (TextView) root.findViewById(R.id.resultText);
        futuresLine = (View) root.findViewById(R.id.futuresLine);
        spotLine = (View) root.findViewById(R.id.spotLine);

        // The futures tab and its divider are shown only when the getShowSpotSignal preference is
        // true. Otherwise both are GONE and only the result and spot tabs remain.
        if (AppController.getInstance().getPrefManger().getShowSpotSignal()) {
            futuresLine.setVisibility(View.VISIBLE);
            futures.setVisibility(View.VISIBLE);
        } else {
            futuresLine.setVisibility(View.GONE);
            futures.setVisibility(View.GONE);
        }
        Log.d("isVipMember", AppController.getInstance().getPrefManger().getVipMember() + "-");
        Log.d("isClubMember", AppController.getInstance().getPrefManger().getClubMember() + "-");

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
        } else {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.whitee));
        }

        // fatype is read later by showPriceHelp for both title and content, so showPriceHelp needs
        // onCreateView to have run first.
        fatype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf");
        Typeface.createFromAsset(getContext().getAssets(), "fonts/proxima_reg.ttf");

        // The first child is loaded without recoloring any tab, so the starting highlight comes
        // from the layout itself.
        replaceFragment(SpotSignalsFragment.newInstance("Future"), getActivity());


        // Every tab handler sets all three backgrounds and text colors. The chosen tab gets
        // colorAccent with colorPrimaryDark text, and the other two get white with colorPrimary
        // text. Choosing futures hides both divider lines and loads the child built with "Spot".
        futures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                futures.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                spot.setBackgroundColor(getResources().getColor(R.color.white));
                result.setBackgroundColor(getResources().getColor(R.color.white));
                futuresText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                resultText.setTextColor(getResources().getColor(R.color.colorPrimary));
                spotText.setTextColor(getResources().getColor(R.color.colorPrimary));
                spotLine.setVisibility(View.GONE);
                futuresLine.setVisibility(View.GONE);
                replaceFragment(SpotSignalsFragment.newInstance("Spot"), getActivity());

            }
        });


        // Choosing spot shows futuresLine, hides spotLine, and loads the child built with
        // "Future", the same child loaded at startup.
        spot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                futures.setBackgroundColor(getResources().getColor(R.color.white));
                spot.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                result.setBackgroundColor(getResources().getColor(R.color.white));
                futuresText.setTextColor(getResources().getColor(R.color.colorPrimary));
                resultText.setTextColor(getResources().getColor(R.color.colorPrimary));
                spotText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                spotLine.setVisibility(View.GONE);
                futuresLine.setVisibility(View.VISIBLE);
                replaceFragment(SpotSignalsFragment.newInstance("Future"), getActivity());
            }
        });


        // Choosing result shows spotLine, hides futuresLine, and loads a ResultFragment in place
        // of the signals list.
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                futures.setBackgroundColor(getResources().getColor(R.color.white));
                spot.setBackgroundColor(getResources().getColor(R.color.white));
                result.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                futuresText.setTextColor(getResources().getColor(R.color.colorPrimary));
                resultText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                spotText.setTextColor(getResources().getColor(R.color.colorPrimary));
                spotLine.setVisibility(View.VISIBLE);
                futuresLine.setVisibility(View.GONE);
                replaceFragment(ResultFragment.newInstance(), getActivity());
            }
        });

        return root;
    }

    /**
     * Only the exact string "expand" takes the opening branch; any other value, including
     * "Expand", collapses the view. A null argument throws NullPointerException from equals.
     */
    public void expandOrCollapse(final View v, String exp_or_colpse) {
        TranslateAnimation anim = null;
        if (exp_or_colpse.equals("expand")) {
            RotateAnimation rotate1;
            rotate1 = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate1.setDuration(400);
            rotate1.setFillAfter(true);
            // The view is made visible first and then slides down from one full height above its
            // place to its place. The height is read at call time, so a view that has not been
            // laid out yet (height 0) appears with no visible slide.
            anim = new TranslateAnimation(0.0f, 0.0f, -v.getHeight(), 0.0f);
            v.setVisibility(View.VISIBLE);


            // The single-shot timer fires after 500 ms, when the 200 ms slide has finished, and
            // then forces the keyboard open. It runs on the Timer's own thread, and cancel ends
            // that thread after this one run. The activity check covers the fragment being
            // detached during the wait.
            final Timer keyboardTimer = new Timer();
            keyboardTimer.schedule(new TimerTask() {
                @Override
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
            // Focus is requested right away so the keyboard opened later has an input field to
            // attach to.
            if (searchEdittext != null) {
                searchEdittext.requestFocus();
            }

            isChartSearchOpen = true;
        } else {
            RotateAnimation rotate2;
            rotate2 = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate2.setDuration(400);
            rotate2.setFillAfter(true);
            // The collapse slides from the view's place up by one full height. The view stays
            // visible during the slide and is set to GONE only in onAnimationEnd, where the
            // keyboard is also hidden using searchEdittext's window token.
            anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -v.getHeight());
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdittext.getWindowToken(), 0);

                    isChartSearchOpen = false;
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });

        }

        // Both directions share a 200 ms duration and an AccelerateInterpolator with factor 0.3,
        // which gives a slight speed-up toward the end.
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator(0.3f));

        v.startAnimation(anim);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }


    /**
     * Shows a spotlight hint anchored on spotLine with localized title and text from Lang.t,
     * dismissed by a touch anywhere. It uses fatype, so it must run after onCreateView.
     */
    public void showPriceHelp() {
        new VSpotView.Builder(getActivity())
                .setTitle(Lang.t("تنظیمات", "Settings"))
                .setContentText(Lang.t("از این قسمت میتونی تنظیمات ارزها رو تغییر بدی \n مثلا می تونی قیمت رو بر اساس تومن تنظیم کنی.", "Change your coin settings here — for instance, show prices in toman."))
                .setGravity(VSpotView.Gravity.center)
                .setDismissType(VSpotView.DismissType.anywhere)
                .setTargetView(spotLine)
                .setVSpotListener(new VSpotView.VSpotListener() {
                    @Override
                    public void onDismiss(View view) {

                    }
                })
                .setContentTextSize(14)
                .setTitleTextSize(16)
                .setContentTypeFace(fatype)
                .setTitleTypeFace(fatype)
                .build().show();
    }

    /**
     * Replaces whatever is in frame_container_signal of the given activity.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state, though such a change may be lost on restore. Any exception, such as the
     * NullPointerException from a null activity when the fragment is detached, is logged under
     * "replace Error" and swallowed, so callers never see a failure.
     */
    public static void replaceFragment(Fragment fragment, FragmentActivity activity) {
        try {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_container_signal, fragment);
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.d("replace Error", ex.toString());
        }

    }
}
