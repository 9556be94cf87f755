/*
 * Shows a leaderboard page for one of four ranking lists that RankingActivity keeps in static
 * fields, chosen by an integer passed through newInstance. onCreateView does all the work in one
 * pass. It binds the views, sizes the three podium cards from the screen width and applies dark or
 * light colours. It then fills the podium from list entries 0 to 2, hands entries from index 3
 * onward to a RankingAdapter, and fills the signed-in user's own row from stored preferences. For
 * the two current-week lists it also parses RankingActivity.endWeek and runs a CountDownTimer,
 * kept in a field so onDestroyView can cancel it; when the timer finishes, the host activity is
 * relaunched with its own intent. getData is a separate Volley path that fetches a ranking from
 * the server and fills the same views.
 */
package app.prinenix.view.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Friend;
import app.prinenix.view.activity.RankingActivity;
import app.prinenix.view.adapter.RankingAdapter;
import app.prinenix.view.profile.PublicProfileActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingPredictFragment extends Fragment {

    /**
     * Root of the inflated layout; onCreateView assigns it, binds every child view from it and
     * returns it.
     */
    private View view;
    /**
     * Created in onCreateView, so getData, which calls isConnectingToInternet on it, can only run
     * after the view has been created.
     */
    private ConnectionDetector cd;
    private StringRequest dataReq;
    private ArrayList<Friend> memberList;
    private JSONObject obj, allObj;

    /**
     * View references below are bound once in onCreateView and used by both the in-memory path and
     * getData; they belong to the current view only.
     */
    ProgressBar progressBar;
    RelativeLayout contentLayout, containerr, userdetail;
    RecyclerView recyclerView;
    private RankingAdapter rankingAdapter;
    LinearLayout top3Layout, countdownLayout;
    TextView firstName, firstPoint, secondName, secondPoint, thirdName, thirdPoint
            , firstPredict, secondPredict, thirdPredict, nothing, countdownTitle, countdownText, name, rank, credit, predict;

    CardView firstCard, secondCard, thirdCard, card_morehealth;
    CircleImageView firstImage, secondImage, thirdImage, userImage;
    /**
     * Copied from argument "i". Branch by branch, 1 reads thisWeekDailyList, 2 thisWeekHourlyList,
     * 3 lastWeekDailyList and 4 lastWeekHourlyList. Any other value, including 0 when there are no
     * arguments, fills no list but still leaves the content layout visible.
     */
    private int id;
    private String contentTitle;
    /**
     * Non-null only while a countdown started by getCountdown may still be running; onDestroyView
     * cancels it and sets it back to null.
     */
    private CountDownTimer countDownTimer;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the id
     * travels in the arguments bundle instead of a constructor parameter.
     */
    public RankingPredictFragment() {
    }

    /**
     * Stores the list selector under key "i" in the arguments bundle, which the framework restores
     * when it recreates the fragment; onCreateView reads it back with the same key.
     */
    public static RankingPredictFragment newInstance(int id) {
        RankingPredictFragment fragment = new RankingPredictFragment();
        Bundle args = new Bundle();
        args.putInt("i", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.rankingpredict_fragment, container, false);
        if (view != null) {
                // Kept in a field for getData's connectivity check.
                cd = new ConnectionDetector(getActivity());
                // Without arguments id stays 0, so none of the four list branches below runs.
                if (getArguments() != null) {
                    id = getArguments().getInt("i");
                }
                contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
                containerr = (RelativeLayout) view.findViewById(R.id.container);
                userdetail = (RelativeLayout) view.findViewById(R.id.userdetail);
                recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                top3Layout = (LinearLayout) view.findViewById(R.id.top3_layout);
                countdownLayout = (LinearLayout) view.findViewById(R.id.countdown_layout);
                firstName = (TextView) view.findViewById(R.id.first_username);
                nothing = (TextView) view.findViewById(R.id.nothing);
                firstPoint = (TextView) view.findViewById(R.id.first_point);
                firstPredict = (TextView) view.findViewById(R.id.first_predict);
                secondName = (TextView) view.findViewById(R.id.second_username);
                secondPoint = (TextView) view.findViewById(R.id.second_point);
                secondPredict = (TextView) view.findViewById(R.id.second_predict);
                thirdName = (TextView) view.findViewById(R.id.third_username);
                thirdPoint = (TextView) view.findViewById(R.id.third_point);
                thirdPredict = (TextView) view.findViewById(R.id.third_predict);
                countdownTitle = (TextView) view.findViewById(R.id.countdownTitle);
                countdownText = (TextView) view.findViewById(R.id.countdownText);
                name = (TextView) view.findViewById(R.id.name);
                rank = (TextView) view.findViewById(R.id.rank);
                credit = (TextView) view.findViewById(R.id.credit);
                predict = (TextView) view.findViewById(R.id.predict);
                firstCard = (CardView) view.findViewById(R.id.firstCard);
                secondCard = (CardView) view.findViewById(R.id.secondCard);
                thirdCard = (CardView) view.findViewById(R.id.thirdCard);
                card_morehealth = (CardView) view.findViewById(R.id.card_morehealth);
                firstImage = (CircleImageView) view.findViewById(R.id.firstimage);
                secondImage = (CircleImageView) view.findViewById(R.id.secondimage);
                thirdImage = (CircleImageView) view.findViewById(R.id.thirdimage);
                userImage = (CircleImageView) view.findViewById(R.id.userimg);

                // Loaded from the app assets each time the view is created; only the three podium
                // names and the user's own name use it.
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINMedium.ttf");

                firstName.setTypeface(typeface);
                secondName.setTypeface(typeface);
                thirdName.setTypeface(typeface);

                // Each card is 28% of the screen width, with the cast truncating. Example: on a
                // 1080-pixel screen, 1080 × 0.28 = 302.4, so each card is 302 pixels wide and the
                // three cards take about 84% of the width.
                firstCard.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.28);
                secondCard.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.28);
                thirdCard.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.28);

                // Avatars are square at 18% of the screen width. Example: on 1080 pixels, 1080 ×
                // 0.18 = 194.4, truncated to 194 for both width and height, which fits inside the
                // 302-pixel card.
                firstImage.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                firstImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                secondImage.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                secondImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                thirdImage.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                thirdImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);

                // The dark-mode flag is read once here, so a theme change only shows after the
                // view is created again.
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

                    // The dark branch uses colorPrimary card backgrounds with white text; the
                    // light branch uses white cards with grey and purple text. Both branches set
                    // the same set of views, so a view added to one branch needs a colour in the
                    // other too.
                    containerr.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                    userdetail.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                    rank.setTextColor(getResources().getColor(R.color.whitee));
                    name.setTextColor(getResources().getColor(R.color.white));
                    credit.setTextColor(getResources().getColor(R.color.white));
                    predict.setTextColor(getResources().getColor(R.color.white));
                    countdownTitle.setTextColor(getResources().getColor(R.color.whitee));
                    countdownText.setTextColor(getResources().getColor(R.color.whitee));
                    firstName.setTextColor(getResources().getColor(R.color.white));
                    firstPoint.setTextColor(getResources().getColor(R.color.whitee));
                    firstPredict.setTextColor(getResources().getColor(R.color.whitee));
                    secondName.setTextColor(getResources().getColor(R.color.white));
                    secondPoint.setTextColor(getResources().getColor(R.color.whitee));
                    secondPredict.setTextColor(getResources().getColor(R.color.whitee));
                    thirdName.setTextColor(getResources().getColor(R.color.white));
                    thirdPoint.setTextColor(getResources().getColor(R.color.whitee));
                    thirdPredict.setTextColor(getResources().getColor(R.color.whitee));
                    card_morehealth.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    firstCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    secondCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    thirdCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));


                } else {

                    containerr.setBackgroundColor(getResources().getColor(R.color.white));
                    userdetail.setBackgroundColor(getResources().getColor(R.color.white));
                    rank.setTextColor(getResources().getColor(R.color.grayText2));
                    name.setTextColor(getResources().getColor(R.color.grayText));
                    credit.setTextColor(getResources().getColor(R.color.grayText));
                    predict.setTextColor(getResources().getColor(R.color.grayText));
                    countdownTitle.setTextColor(getResources().getColor(R.color.grayText3));
                    countdownText.setTextColor(getResources().getColor(R.color.grayText4));
                    firstName.setTextColor(getResources().getColor(R.color.purple));
                    firstPoint.setTextColor(getResources().getColor(R.color.grayText));
                    firstPredict.setTextColor(getResources().getColor(R.color.grayText));
                    secondName.setTextColor(getResources().getColor(R.color.purple));
                    secondPoint.setTextColor(getResources().getColor(R.color.grayText));
                    secondPredict.setTextColor(getResources().getColor(R.color.grayText));
                    thirdName.setTextColor(getResources().getColor(R.color.purple));
                    thirdPoint.setTextColor(getResources().getColor(R.color.grayText));
                    thirdPredict.setTextColor(getResources().getColor(R.color.grayText));
                    card_morehealth.setCardBackgroundColor(getResources().getColor(R.color.white));
                    firstCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                    secondCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                    thirdCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                }
                // Applied after the colour branches because it is the same in both themes.
                name.setTypeface(typeface);

                // The ranking lists are read straight from RankingActivity's static fields, so
                // there is nothing to wait for and the spinner is hidden at once.
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // Each id branch repeats the same steps on a different list: podium text, avatars,
                // click targets, then the rest of the list in the recycler view.
                if (id==1) {
                    // The list needs strictly more than three entries. A list with exactly three
                    // entries, which would fill the podium, still shows the empty message and
                    // hides the content.
                    if (RankingActivity.thisWeekDailyList.size() > 3) {
                        firstName.setText(RankingActivity.thisWeekDailyList.get(0).getName());
                        countdownLayout.setVisibility(View.VISIBLE);
                        // Both current-week branches, 1 and 2, use the same title and the same end
                        // time from RankingActivity.endWeek.
                        countdownTitle.setText(getString(R.string.timeuntilthisweek));
                        try {
                            String timeStamp = RankingActivity.endWeek;
                            // The end time has minute precision and is read as UTC, so the
                            // remaining milliseconds do not depend on the device's time zone.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date = format.parse(timeStamp);

                            // Becomes zero or negative once the end time has passed; getCountdown
                            // then starts no timer and countdownText keeps whatever the layout
                            // gives it.
                            long millis = date.getTime() - System.currentTimeMillis();

                            getCountdown(millis);

                        } catch (ParseException e) {
                            // A timestamp that doesn't match the pattern is only logged, so the
                            // countdown row stays visible without a running timer.
                            e.printStackTrace();
                        }
                        try {
                            // US grouping is used whatever the device locale. Example: 1234567 is
                            // shown as "1,234,567" followed by a space and the coin string.
                            firstPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekDailyList.get(0).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            // If the coin value can't be formatted as a number, its raw text is
                            // shown instead, without digit grouping.
                            firstPoint.setText(RankingActivity.thisWeekDailyList.get(0).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            secondPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekDailyList.get(1).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            secondPoint.setText(RankingActivity.thisWeekDailyList.get(1).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            thirdPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekDailyList.get(2).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            thirdPoint.setText(RankingActivity.thisWeekDailyList.get(2).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            // The second line on each card shows the entry's total-won figure,
                            // formatted and falling back the same way as the coins above.
                            firstPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekDailyList.get(0).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            firstPredict.setText(RankingActivity.thisWeekDailyList.get(0).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        try {
                            secondPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekDailyList.get(1).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            secondPredict.setText(RankingActivity.thisWeekDailyList.get(1).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        try {
                            thirdPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekDailyList.get(2).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            thirdPredict.setText(RankingActivity.thisWeekDailyList.get(2).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        secondName.setText(RankingActivity.thisWeekDailyList.get(1).getName());
                        thirdName.setText(RankingActivity.thisWeekDailyList.get(2).getName());
                        // An image field holding the literal text "null" is skipped, so that card
                        // keeps the avatar set in the layout.
                        if (RankingActivity.thisWeekDailyList.get(0).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.thisWeekDailyList.get(0).getImage()).thumbnail(1.0f).into(firstImage);
                        }
                        if (RankingActivity.thisWeekDailyList.get(1).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.thisWeekDailyList.get(1).getImage()).thumbnail(1.0f).into(secondImage);
                        }
                        if (RankingActivity.thisWeekDailyList.get(2).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.thisWeekDailyList.get(2).getImage()).thumbnail(1.0f).into(thirdImage);
                        }

                        // The listener reads the static list when it is tapped, not when it is
                        // bound. If RankingActivity replaces the list in the meantime, the profile
                        // opened is for whoever is first in the list at tap time.
                        firstCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // PublicProfileActivity receives the tapped entry's user id under
                                // the "userId" extra, the same key the user's own row uses below.
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.thisWeekDailyList.get(0).getUserId());
                                startActivity(in);
                            }
                        });

                        secondCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.thisWeekDailyList.get(1).getUserId());
                                startActivity(in);
                            }
                        });

                        thirdCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.thisWeekDailyList.get(2).getUserId());
                                startActivity(in);
                            }
                        });
                        // Copies everything after the podium. Example: a list of 10 entries puts
                        // the entries at indices 3 to 9, seven in all, into the adapter.
                        ArrayList<Friend> finalList = new ArrayList<>();
                        for (int i = 3; i < RankingActivity.thisWeekDailyList.size(); i++) {
                            finalList.add(RankingActivity.thisWeekDailyList.get(i));
                        }

                        try {
                            // The adapter gets mode 2, while getData uses the two-argument
                            // constructor. Any exception here is swallowed, leaving the recycler
                            // view without an adapter while the podium stays filled.
                            rankingAdapter = new RankingAdapter(getActivity(), finalList, 2);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setAdapter(rankingAdapter);
                        } catch (Exception e) {
                        }
                    } else {
                        // Hides the whole content block, podium included, and shows only the
                        // empty-state text.
                        contentLayout.setVisibility(View.GONE);
                        nothing.setVisibility(View.VISIBLE);
                    }
                }
                else if (id==2) {
                    if (RankingActivity.thisWeekHourlyList.size() > 3) {
                        // Same steps as branch 1, applied to the this-week hourly list.
                        firstName.setText(RankingActivity.thisWeekHourlyList.get(0).getName());
                        countdownLayout.setVisibility(View.VISIBLE);
                        // Same title and same end time as the daily branch, so both current-week
                        // lists count down to one moment.
                        countdownTitle.setText(getString(R.string.timeuntilthisweek));
                        try {
                            String timeStamp = RankingActivity.endWeek;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date = format.parse(timeStamp);

                            // Negative once the end time has passed, in which case getCountdown
                            // does nothing.
                            long millis = date.getTime() - System.currentTimeMillis();

                            getCountdown(millis);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            firstPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekHourlyList.get(0).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            firstPoint.setText(RankingActivity.thisWeekHourlyList.get(0).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            secondPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekHourlyList.get(1).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            secondPoint.setText(RankingActivity.thisWeekHourlyList.get(1).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            thirdPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekHourlyList.get(2).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            thirdPoint.setText(RankingActivity.thisWeekHourlyList.get(2).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            firstPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekHourlyList.get(0).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            firstPredict.setText(RankingActivity.thisWeekHourlyList.get(0).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        try {
                            secondPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekHourlyList.get(1).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            secondPredict.setText(RankingActivity.thisWeekHourlyList.get(1).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        try {
                            thirdPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.thisWeekHourlyList.get(2).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            thirdPredict.setText(RankingActivity.thisWeekHourlyList.get(2).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        // Names for places two and three are set after the numbers, but all six
                        // podium text fields are filled before the avatars load.
                        secondName.setText(RankingActivity.thisWeekHourlyList.get(1).getName());
                        thirdName.setText(RankingActivity.thisWeekHourlyList.get(2).getName());
                        // The literal "null" image text leaves the layout's default avatar in
                        // place.
                        if (RankingActivity.thisWeekHourlyList.get(0).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.thisWeekHourlyList.get(0).getImage()).thumbnail(1.0f).into(firstImage);
                        }
                        if (RankingActivity.thisWeekHourlyList.get(1).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.thisWeekHourlyList.get(1).getImage()).thumbnail(1.0f).into(secondImage);
                        }
                        if (RankingActivity.thisWeekHourlyList.get(2).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.thisWeekHourlyList.get(2).getImage()).thumbnail(1.0f).into(thirdImage);
                        }

                        // The click targets read thisWeekHourlyList when tapped, so they follow
                        // any later change to that static list.
                        firstCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.thisWeekHourlyList.get(0).getUserId());
                                startActivity(in);
                            }
                        });

                        secondCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.thisWeekHourlyList.get(1).getUserId());
                                startActivity(in);
                            }
                        });

                        thirdCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.thisWeekHourlyList.get(2).getUserId());
                                startActivity(in);
                            }
                        });
                        // The podium entries are left out; rows start at the list's fourth entry.
                        ArrayList<Friend> finalList = new ArrayList<>();
                        for (int i = 3; i < RankingActivity.thisWeekHourlyList.size(); i++) {
                            finalList.add(RankingActivity.thisWeekHourlyList.get(i));
                        }

                        try {
                        // Failures while building the adapter are swallowed, so the podium can
                        // show while the list below stays empty.
                        rankingAdapter = new RankingAdapter(getActivity(), finalList, 2);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setAdapter(rankingAdapter);
                        } catch (Exception e) {
                        }
                    } else {
                        // Fewer than four hourly entries gives the empty state, the same rule as
                        // the other branches.
                        contentLayout.setVisibility(View.GONE);
                        nothing.setVisibility(View.VISIBLE);
                    }
                }
                else if (id==3) {
                    // Last week's daily list: same podium and list steps, but with no countdown
                    // because that week is over.
                    if (RankingActivity.lastWeekDailyList.size() > 3) {
                        firstName.setText(RankingActivity.lastWeekDailyList.get(0).getName());
                        // No timer is created in this branch, so countDownTimer stays null and
                        // onDestroyView has nothing to cancel.
                        countdownLayout.setVisibility(View.GONE);
                        try {
                            // Formatting failures fall back to the raw value, as in the
                            // current-week branches.
                            firstPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekDailyList.get(0).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            firstPoint.setText(RankingActivity.lastWeekDailyList.get(0).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            secondPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekDailyList.get(1).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            secondPoint.setText(RankingActivity.lastWeekDailyList.get(1).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            thirdPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekDailyList.get(2).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            thirdPoint.setText(RankingActivity.lastWeekDailyList.get(2).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            firstPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekDailyList.get(0).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            firstPredict.setText(RankingActivity.lastWeekDailyList.get(0).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        try {
                            secondPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekDailyList.get(1).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            secondPredict.setText(RankingActivity.lastWeekDailyList.get(1).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        try {
                            thirdPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekDailyList.get(2).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            thirdPredict.setText(RankingActivity.lastWeekDailyList.get(2).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        secondName.setText(RankingActivity.lastWeekDailyList.get(1).getName());
                        thirdName.setText(RankingActivity.lastWeekDailyList.get(2).getName());
                        // Only images whose text is not "null" are loaded.
                        if (RankingActivity.lastWeekDailyList.get(0).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.lastWeekDailyList.get(0).getImage()).thumbnail(1.0f).into(firstImage);
                        }
                        if (RankingActivity.lastWeekDailyList.get(1).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.lastWeekDailyList.get(1).getImage()).thumbnail(1.0f).into(secondImage);
                        }
                        if (RankingActivity.lastWeekDailyList.get(2).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.lastWeekDailyList.get(2).getImage()).thumbnail(1.0f).into(thirdImage);
                        }

                        // Like the other branches, the index is looked up when the card is tapped.
                        firstCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.lastWeekDailyList.get(0).getUserId());
                                startActivity(in);
                            }
                        });

                        secondCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.lastWeekDailyList.get(1).getUserId());
                                startActivity(in);
                            }
                        });

                        thirdCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.lastWeekDailyList.get(2).getUserId());
                                startActivity(in);
                            }
                        });
                        // Entries from index 3 on go to the adapter.
                        ArrayList<Friend> finalList = new ArrayList<>();
                        for (int i = 3; i < RankingActivity.lastWeekDailyList.size(); i++) {
                            finalList.add(RankingActivity.lastWeekDailyList.get(i));
                        }

                        try {
                        rankingAdapter = new RankingAdapter(getActivity(), finalList, 2);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setAdapter(rankingAdapter);
                        } catch (Exception e) {
                        }
                    } else {
                        // With three or fewer entries the user sees only the empty message.
                        contentLayout.setVisibility(View.GONE);
                        nothing.setVisibility(View.VISIBLE);
                    }
                }
                else if (id==4) {
                    // Last week's hourly list: same handling as branch 3.
                    if (RankingActivity.lastWeekHourlyList.size() > 3) {
                        firstName.setText(RankingActivity.lastWeekHourlyList.get(0).getName());
                        // As in branch 3, the countdown row is hidden and no timer runs.
                        countdownLayout.setVisibility(View.GONE);
                        try {
                            firstPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekHourlyList.get(0).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            firstPoint.setText(RankingActivity.lastWeekHourlyList.get(0).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            secondPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekHourlyList.get(1).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            secondPoint.setText(RankingActivity.lastWeekHourlyList.get(1).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            thirdPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekHourlyList.get(2).getCoin()) + " " + getString(R.string.coin));
                        } catch (Exception e) {
                            thirdPoint.setText(RankingActivity.lastWeekHourlyList.get(2).getCoin() + " " + getString(R.string.coin));
                        }
                        try {
                            firstPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekHourlyList.get(0).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            firstPredict.setText(RankingActivity.lastWeekHourlyList.get(0).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        try {
                            secondPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekHourlyList.get(1).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            secondPredict.setText(RankingActivity.lastWeekHourlyList.get(1).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        try {
                            thirdPredict.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(
                                    RankingActivity.lastWeekHourlyList.get(2).getTotalWon()) + " " + getString(R.string.totalwon));
                        } catch (Exception e) {
                            thirdPredict.setText(RankingActivity.lastWeekHourlyList.get(2).getTotalWon() + " " + getString(R.string.totalwon));
                        }
                        secondName.setText(RankingActivity.lastWeekHourlyList.get(1).getName());
                        thirdName.setText(RankingActivity.lastWeekHourlyList.get(2).getName());
                        // Same "null" text check on the image field before loading with Glide.
                        if (RankingActivity.lastWeekHourlyList.get(0).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.lastWeekHourlyList.get(0).getImage()).thumbnail(1.0f).into(firstImage);
                        }
                        if (RankingActivity.lastWeekHourlyList.get(1).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.lastWeekHourlyList.get(1).getImage()).thumbnail(1.0f).into(secondImage);
                        }
                        if (RankingActivity.lastWeekHourlyList.get(2).getImage().compareTo("null") != 0) {
                            Glide.with(getContext()).load(RankingActivity.lastWeekHourlyList.get(2).getImage()).thumbnail(1.0f).into(thirdImage);
                        }

                        // Taps open the profile of the entry that is at index 0 when tapped.
                        firstCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.lastWeekHourlyList.get(0).getUserId());
                                startActivity(in);
                            }
                        });

                        secondCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.lastWeekHourlyList.get(1).getUserId());
                                startActivity(in);
                            }
                        });

                        thirdCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                                in.putExtra("userId", RankingActivity.lastWeekHourlyList.get(2).getUserId());
                                startActivity(in);
                            }
                        });
                        // The rows below the podium are copied in order from the fourth entry.
                        ArrayList<Friend> finalList = new ArrayList<>();
                        for (int i = 3; i < RankingActivity.lastWeekHourlyList.size(); i++) {
                            finalList.add(RankingActivity.lastWeekHourlyList.get(i));
                        }

                        try {
                        // The adapter is built with mode 2, the same as the other three list
                        // branches.
                        rankingAdapter = new RankingAdapter(getActivity(), finalList, 2);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setAdapter(rankingAdapter);
                        } catch (Exception e) {
                        }
                    } else {
                        // Empty state for this branch; the user's own row below is still handled
                        // separately.
                        contentLayout.setVisibility(View.GONE);
                        nothing.setVisibility(View.VISIBLE);
                    }
                }
                // The user's own row runs for every id after the list branch, even when the list
                // showed the empty message.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    userdetail.setVisibility(View.VISIBLE);
                    name.setText(AppController.getInstance().getPrefManger().getUserName());
                    // Tapping the row opens the signed-in user's own public profile, using the id
                    // stored in preferences.
                    userdetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent in = new Intent(getActivity(), PublicProfileActivity.class);
                            in.putExtra("userId", AppController.getInstance().getPrefManger().getUserId());
                            // Started through the activity, while the podium cards call the
                            // fragment's startActivity; both open the same screen.
                            getActivity().startActivity(in);
                        }
                    });
                    // Unlike the podium avatars, there is no "null" text check here; whatever
                    // image value is stored is handed to Glide.
                    Glide.with(getActivity()).load(AppController.getInstance().getPrefManger().getUserImage()).thumbnail(1.0f).into(userImage);
                    // A single try wraps all four id branches, so an exception in one getter
                    // leaves the remaining fields of that row unset.
                    try {
                        if (id==1){
                        // The stored values are strings. An empty string blanks the field instead
                        // of showing just the unit suffix; otherwise the suffix is appended to the
                        // stored text without number formatting.
                        if (AppController.getInstance().getPrefManger().getUserThisWeekDailyPredictCoin().compareTo("") == 0) {
                            credit.setText("");
                        } else {
                            credit.setText(AppController.getInstance().getPrefManger().getUserThisWeekDailyPredictCoin() + " " + getString(R.string.coin));
                        }
                        if (AppController.getInstance().getPrefManger().getUserThisWeekDailyPredictTotalWon().compareTo("") == 0) {
                            predict.setText("");
                        } else {
                            predict.setText(AppController.getInstance().getPrefManger().getUserThisWeekDailyPredictTotalWon() + " " + getString(R.string.totalwon));
                        }
                        // The rank is shown as stored, with no suffix.
                        if (AppController.getInstance().getPrefManger().getUserThisWeekDailyPredictRank().compareTo("") == 0) {
                            rank.setText("");
                        } else {
                            rank.setText(AppController.getInstance().getPrefManger().getUserThisWeekDailyPredictRank());
                        }
                    }
                        else if (id==2){
                            // Same three fields as id 1, read from the this-week hourly preference
                            // values.
                            if (AppController.getInstance().getPrefManger().getUserThisWeekHourlyPredictCoin().compareTo("") == 0) {
                                credit.setText("");
                            } else {
                                credit.setText(AppController.getInstance().getPrefManger().getUserThisWeekHourlyPredictCoin() + " " + getString(R.string.coin));
                            }
                            if (AppController.getInstance().getPrefManger().getUserThisWeekHourlyPredictTotalWon().compareTo("") == 0) {
                                predict.setText("");
                            } else {
                                predict.setText(AppController.getInstance().getPrefManger().getUserThisWeekHourlyPredictTotalWon() + " " + getString(R.string.totalwon));
                            }
                            if (AppController.getInstance().getPrefManger().getUserThisWeekHourlyPredictRank().compareTo("") == 0) {
                                rank.setText("");
                            } else {
                                rank.setText(AppController.getInstance().getPrefManger().getUserThisWeekHourlyPredictRank());
                            }
                        }
                        else if (id==3){
                            // Last-week daily values for credit, total won and rank.
                            if (AppController.getInstance().getPrefManger().getUserLastWeekDailyPredictCoin().compareTo("") == 0) {
                                credit.setText("");
                            } else {
                                credit.setText(AppController.getInstance().getPrefManger().getUserLastWeekDailyPredictCoin() + " " + getString(R.string.coin));
                            }
                            if (AppController.getInstance().getPrefManger().getUserLastWeekDailyPredictTotalWon().compareTo("") == 0) {
                                predict.setText("");
                            } else {
                                predict.setText(AppController.getInstance().getPrefManger().getUserLastWeekDailyPredictTotalWon() + " " + getString(R.string.totalwon));
                            }
                            if (AppController.getInstance().getPrefManger().getUserLastWeekDailyPredictRank().compareTo("") == 0) {
                                rank.setText("");
                            } else {
                                rank.setText(AppController.getInstance().getPrefManger().getUserLastWeekDailyPredictRank());
                            }
                        }
                        else if (id==4){
                            // Last-week hourly values; any other id leaves all three fields as the
                            // layout set them.
                            if (AppController.getInstance().getPrefManger().getUserLastWeekHourlyPredictCoin().compareTo("") == 0) {
                                credit.setText("");
                            } else {
                                credit.setText(AppController.getInstance().getPrefManger().getUserLastWeekHourlyPredictCoin() + " " + getString(R.string.coin));
                            }
                            if (AppController.getInstance().getPrefManger().getUserLastWeekHourlyPredictTotalWon().compareTo("") == 0) {
                                predict.setText("");
                            } else {
                                predict.setText(AppController.getInstance().getPrefManger().getUserLastWeekHourlyPredictTotalWon() + " " + getString(R.string.totalwon));
                            }
                            if (AppController.getInstance().getPrefManger().getUserLastWeekHourlyPredictRank().compareTo("") == 0) {
                                rank.setText("");
                            } else {
                                rank.setText(AppController.getInstance().getPrefManger().getUserLastWeekHourlyPredictRank());
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Signed-out users see only the podium and the list, without their own row.
                    userdetail.setVisibility(View.GONE);
                }
        }
        // The returned view is also kept in the view field.
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view goes away so onTick stops writing to countdownText and
        // onFinish does not relaunch the activity from a screen that is already gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Starts a one-second countdown to the end of the current period. A remaining time of zero or
     * less starts nothing. The timer is cancelled when this fragment's view is destroyed.
     */
    public void getCountdown(final long countdownTimerMS) {
        // Logs the current clock next to the remaining milliseconds.
        Log.d("time ", System.currentTimeMillis() + " - " + countdownTimerMS);
        if (countdownTimerMS > 0) {
            // Ticks every 1000 ms and gets the remaining time from the framework, so the text is
            // recomputed from millisUntilFinished each tick instead of counted down by hand.
            countDownTimer = new CountDownTimer(countdownTimerMS, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The remaining milliseconds are wrapped in a Joda Period and formatted by
                    // ToReadableString.
                    countdownText.setText(ToReadableString(new Period(millisUntilFinished)));
                }

                @Override
                public void onFinish() {
                    // Finishing and restarting the host activity with its original intent reloads
                    // the rankings once the period ends. The try swallows failures such as the
                    // fragment no longer being attached, where getActivity returns null.
                    try {
                        getActivity().finish();
                        getActivity().startActivity(getActivity().getIntent());
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    /**
     * Formats a Period as an optional day line followed by "HH : MM : SS", dropping the hours part
     * when it is zero. The day string comes from resources, so the text follows the app language.
     */
    private String ToReadableString(Period span) {
        // A Period built from a millisecond duration fills only the time fields, so the hour count
        // can go past 23; days are derived from it below.
        int hours = span.get(DurationFieldType.hours());
        int minutes = span.getMinutes();
        int seconds = span.getSeconds();

        // Example: 90,061,000 ms gives 25 hours, 1 minute and 1 second, so days = 1, hours = 1,
        // and the result is "1 <day>\n 01 : 01 : 01".
        int days = hours / 24;
        hours = hours % 24;
        StringBuilder sb = new StringBuilder();
        try {
            if (days > 0) {
                // The day count goes on its own line, and the leading space of the next line is
                // kept because trim only strips the ends of the whole string.
                sb.append(" " + days + " " + getString(R.string.day) + "\n ");
            } else {
                // This leading space is removed by the trim at the end.
                sb.append(" ");
            }

            // Zero hours adds nothing, so under one hour the text is "MM : SS". Example: 3,545,000
            // ms is 59 minutes 5 seconds, giving "59 : 05".
            if (hours > 0) {
                // Single digits get a leading zero, so 7 hours prints as "07".
                if (hours < 10) {
                    sb.append("0" + hours + " : ");
                } else {
                    sb.append(hours + " : ");
                }
            }

            // Minutes are always shown, even when hours are shown and minutes are zero; for
            // example 2 hours and 5 seconds prints "02 : 00 : 05".
            if (minutes > 0) {
                if (minutes < 10) {
                    sb.append("0" + minutes + " : ");
                } else {
                    sb.append(minutes + " : ");
                }
            } else
                sb.append("00 : ");

            // Seconds are always shown, zero-padded. Zero seconds print as "00".
            if (seconds > 0) {
                if (seconds < 10) {
                    sb.append("0" + seconds);
                } else {
                    sb.append(seconds + "");
                }
            } else
                sb.append("00");
            // trim removes the leading space written when there are no days and the trailing space
            // before a day line's continuation.
            String result = sb.toString().trim();

            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Fetches a ranking from the server with Volley and fills the podium and list from the JSON
     * response instead of RankingActivity's lists. It must run after onCreateView, since it uses
     * cd and the bound views.
     */
    private void getData() {

        // The query is chosen by id: 1 is daily, 2 weekly and 3 past.
        String url = "";
        progressBar.setVisibility(View.VISIBLE);
        if (id == 1) {
            url = ServerUrls.URL + "ranking?daily";
        } else if (id == 2) {
            url = ServerUrls.URL + "ranking?weekly";
        } else if (id == 3) {
            url = ServerUrls.URL + "ranking?past";
        }
        Log.d("viewurl", url);
        // Offline, no request is sent; the spinner is hidden and a short toast is shown, and the
        // content visibility is left as it was.
        if (cd.isConnectingToInternet()) {
            // The GET has no body. Volley calls both listeners on the main thread, so they can
            // touch the views directly.
            JsonObjectRequest srl = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see response", " -- " + response.toString());
                    // Any successful response first shows the content; it is hidden again only if
                    // the array turns out to be empty.
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    try {
                        // A response without a "content" array throws JSONException, which the
                        // outer catch only logs, leaving the content layout visible.
                        JSONArray array = response.getJSONArray("content");
                        if (array.toString().compareTo("0") == 0) {
                            nothing.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        } else if (array.length() > 0) {
                            Log.d("commm", array.toString() + " -");
                            try {
                                // Coins are read as ints here so NumberFormat can group them, for
                                // example 15000 becomes "15,000".
                                int f1 = array.getJSONObject(0).getInt("coins");
                                int s1 = array.getJSONObject(1).getInt("coins");
                                int t1 = array.getJSONObject(2).getInt("coins");
                                firstName.setText(array.getJSONObject(0).getString("username"));
                                firstPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(f1) + " " + getString(R.string.coin));
                                secondName.setText(array.getJSONObject(1).getString("username"));
                                secondPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(s1) + " " + getString(R.string.coin));
                                thirdName.setText(array.getJSONObject(2).getString("username"));
                                thirdPoint.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(t1) + " " + getString(R.string.coin));
                                // JSONObject.getString returns the text "null" for a JSON null,
                                // which is the case skipped here so the default avatar stays.
                                if (array.getJSONObject(0).getString("userImage").compareTo("null") != 0) {
                                    Glide.with(getContext()).load(array.getJSONObject(0).getString("userImage")).thumbnail(1.0f).into(firstImage);
                                }
                                if (array.getJSONObject(1).getString("userImage").compareTo("null") != 0) {
                                    Glide.with(getContext()).load(array.getJSONObject(1).getString("userImage")).thumbnail(1.0f).into(secondImage);
                                }
                                if (array.getJSONObject(2).getString("userImage").compareTo("null") != 0) {
                                    Glide.with(getContext()).load(array.getJSONObject(2).getString("userImage")).thumbnail(1.0f).into(thirdImage);
                                }
                            } catch (Exception e) {
                            }
                            // Rows after the podium become Friend objects, with coins kept as
                            // strings.
                            ArrayList<Friend> list = new ArrayList<Friend>();
                            for (int i = 3; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);

                                Friend p = new Friend();
                                // The server's rank value is stored in the Friend id field.
                                p.setId(obj.getString("rank"));
                                p.setCoin(obj.getString("coins"));
                                p.setImage(obj.getString("userImage"));
                                p.setName(obj.getString("username"));
                                list.add(p);
                            }

                            try {
                                // Built with the two-argument constructor, unlike the in-memory
                                // path, which passes mode 2.
                                rankingAdapter = new RankingAdapter(getActivity(), list);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setAdapter(rankingAdapter);
                            } catch (Exception e) {
                            }
                        }
                    } catch (JSONException e) {
                        // A missing key in any row from index 3 on ends the loop and skips the
                        // adapter setup, leaving only the podium filled.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On any network or HTTP error the spinner is hidden and only the empty-state
                    // text is shown.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    nothing.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // A signed-in user sends their own token as a Bearer credential; otherwise the
                    // app-level token from preferences is sent.
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                        Log.d("authuser", "using user token");
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    // The app language goes in a "local" header.
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            // The request is queued on the application-wide Volley queue; nothing keeps a handle
            // to it for cancelling.
            AppController.getInstance().addToRequestQueue(srl);
        } else {
            // The spinner is hidden so the screen does not keep waiting on a request that was
            // never sent.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }
    }
}
