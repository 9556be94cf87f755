/*
 * Shows one ranking leaderboard, picked by a numeric period id: 1 is today, 2 is this week, 3 is
 * last week. onCreateView builds the whole screen in one pass from static lists and end times held
 * on RankingActivity. It sizes and colours the podium, fills the top three cards from entries 0 to
 * 2, and hands entries from index 3 onward to a RankingAdapter. For the two running periods it
 * starts a countdown through getCountdown and ToReadableString, whose finish restarts the host
 * activity, and onDestroyView cancels it. getData is a separate path that fills the same views
 * from the server's ranking endpoint, and logged-in users also get a panel with their own rank and
 * coins.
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

import androidx.annotation.Nullable;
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
import app.prinenix.view.activity.MainActivity;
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
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The period id must arrive through newInstance, because onCreateView reads it from the arguments.
 * A fragment made without arguments keeps id at 0, which matches none of the three branches. The
 * podium and list then stay unfilled while the content layout is still shown.
 */
public class RankingAlltimeFragment extends Fragment {
    private ConnectionDetector cd;
    private View view;
    /**
     * Period selector read from the argument "i": 1 for today, 2 for this week, 3 for last week.
     * It picks the static list and end time in onCreateView, the user-panel fields, and the
     * endpoint query in getData.
     */
    private int id;
    private JSONObject obj, allObj;
    private StringRequest dataReq;
    private ArrayList<Friend> memberList;
    private RankingAdapter rankingAdapter;
    private String contentTitle;
    /**
     * Holds the timer started by getCountdown so that onDestroyView can cancel it. Without the
     * cancel, onTick would keep writing to countdownText and onFinish would restart the activity
     * after this view is gone.
     */
    private CountDownTimer countDownTimer;
    ProgressBar progressBar;
    CircleImageView userImage, firstImage, secondImage, thirdImage;
    CardView card_morehealth, firstCard, secondCard, thirdCard;
    /**
     * The first, second and third views form the podium for list entries 0, 1 and 2. name, rank
     * and credit belong to the user panel, and countdownTitle and countdownText to the countdown
     * row.
     */
    TextView firstName, firstPoint, secondName, secondPoint, thirdName, thirdPoint, countdownText, name, rank, credit, nothing, countdownTitle;
    RecyclerView recyclerView;
    RelativeLayout contentLayout, userdetail, containerr;
    LinearLayout top3Layout, countdownLayout;
    /**
     * Stores actionId under the key "i", the same key onCreateView reads back into id. Passing it
     * through setArguments rather than a constructor lets the value survive when the framework
     * recreates the fragment from its arguments.
     */
    public static RankingAlltimeFragment newInstance(int actionId) {
        RankingAlltimeFragment fragment = new RankingAlltimeFragment();
        Bundle b = new Bundle();
        b.putInt("i", actionId);
        fragment.setArguments(b);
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ranking_fragment, container, false);
        if (view != null) {
            // The connection detector is used only by getData, to choose between queuing a request
            // and showing the offline toast.
            cd = new ConnectionDetector(getActivity());
            if (getArguments() != null) {
                id = getArguments().getInt("i");
            }
            contentLayout = view.findViewById(R.id.contentLayout);
            containerr = view.findViewById(R.id.container);
            userdetail = view.findViewById(R.id.userdetail);
            recyclerView = view.findViewById(R.id.recycler_view);
            progressBar = view.findViewById(R.id.progressbar);
            top3Layout = view.findViewById(R.id.top3_layout);
            countdownLayout = view.findViewById(R.id.countdown_layout);
            firstName = view.findViewById(R.id.first_username);
            nothing = view.findViewById(R.id.nothing);
            firstPoint = view.findViewById(R.id.first_point);
            secondName = view.findViewById(R.id.second_username);
            secondPoint = view.findViewById(R.id.second_point);
            thirdName = view.findViewById(R.id.third_username);
            thirdPoint = view.findViewById(R.id.third_point);
            countdownTitle = view.findViewById(R.id.countdownTitle);
            countdownText = view.findViewById(R.id.countdownText);
            name = view.findViewById(R.id.name);
            rank = view.findViewById(R.id.rank);
            credit = view.findViewById(R.id.credit);
            firstCard = view.findViewById(R.id.firstCard);
            secondCard = view.findViewById(R.id.secondCard);
            thirdCard = view.findViewById(R.id.thirdCard);
            card_morehealth = view.findViewById(R.id.card_morehealth);
            firstImage = view.findViewById(R.id.firstimage);
            secondImage = view.findViewById(R.id.secondimage);
            thirdImage = view.findViewById(R.id.thirdimage);
            userImage = view.findViewById(R.id.userimg);
            // One DIN Medium typeface is loaded from the app assets and shared by the three podium
            // names and, further down, the user's own name.
            Typeface dinMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINMedium.ttf");
            firstName.setTypeface(dinMedium);
            secondName.setTypeface(dinMedium);
            thirdName.setTypeface(dinMedium);

            // Podium sizes are set as fractions of the screen width so that three cards fit side
            // by side. On a tablet each card is 18% and each avatar a 12% square; otherwise they
            // are 26% and 18%. For example, a 1080 px wide phone gets cards of (int)(1080*0.26) =
            // 280 px and avatars of (int)(1080*0.18) = 194 px.
            if (((AppController) getActivity().getApplicationContext()).getIsTablet(getActivity())) {
                firstCard.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                secondCard.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                thirdCard.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                firstImage.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.12);
                firstImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.12);
                secondImage.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.12);
                secondImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.12);
                thirdImage.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.12);
                thirdImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.12);
            } else {
                firstCard.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.26);
                secondCard.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.26);
                thirdCard.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.26);
                firstImage.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                firstImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                secondImage.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                secondImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                thirdImage.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
                thirdImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
            }

            // Colours are chosen from the dark-mode preference only here, so they reflect its
            // value at the time this view is created. The dark branch uses colorPrimary cards on a
            // darkestGray background. The light branch uses white cards with purple podium names.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                containerr.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                userdetail.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                rank.setTextColor(getResources().getColor(R.color.whitee));
                name.setTextColor(getResources().getColor(R.color.white));
                credit.setTextColor(getResources().getColor(R.color.white));
                countdownTitle.setTextColor(getResources().getColor(R.color.whitee));
                countdownText.setTextColor(getResources().getColor(R.color.whitee));
                firstName.setTextColor(getResources().getColor(R.color.white));
                firstPoint.setTextColor(getResources().getColor(R.color.whitee));
                secondName.setTextColor(getResources().getColor(R.color.white));
                secondPoint.setTextColor(getResources().getColor(R.color.whitee));
                thirdName.setTextColor(getResources().getColor(R.color.white));
                thirdPoint.setTextColor(getResources().getColor(R.color.whitee));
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
                countdownTitle.setTextColor(getResources().getColor(R.color.grayText3));
                countdownText.setTextColor(getResources().getColor(R.color.grayText4));
                firstName.setTextColor(getResources().getColor(R.color.purple));
                firstPoint.setTextColor(getResources().getColor(R.color.grayText));
                secondName.setTextColor(getResources().getColor(R.color.purple));
                secondPoint.setTextColor(getResources().getColor(R.color.grayText));
                thirdName.setTextColor(getResources().getColor(R.color.purple));
                thirdPoint.setTextColor(getResources().getColor(R.color.grayText));
                card_morehealth.setCardBackgroundColor(getResources().getColor(R.color.white));
                firstCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                secondCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                thirdCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            }

            name.setTypeface(dinMedium);
            // The static lists are read synchronously below, so there is nothing to wait for and
            // the content is shown at once. Only getData shows the progress bar again.
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // Each period branch needs more than three entries, that is at least four, so the
            // podium gets indices 0–2 and the list gets at least one row. A list of three or fewer
            // hides contentLayout and shows the nothing view instead.
            if (id == 1) {// today

                if (RankingActivity.todayList.size() > 3) {

                    firstName.setText(RankingActivity.todayList.get(0).getName());

                    countdownLayout.setVisibility(View.VISIBLE);
                    // endDay is parsed as a UTC time with minute precision in the form
                    // yyyy-MM-dd'T'HH:mm, and the countdown length is that instant minus the
                    // current time. If the text does not match the pattern, the ParseException is
                    // only printed and no timer starts, so countdownText keeps its layout value.
                    countdownTitle.setText(getString(R.string.timeuntiltoday));
                    try {
                        String data_src = RankingActivity.endDay;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = sdf.parse(data_src);
                        long futureTime = date.getTime();
                        // A difference of zero or less, meaning the end has already passed, is
                        // ignored by getCountdown, so no timer runs and onFinish never triggers a
                        // restart.
                        getCountdown(futureTime - System.currentTimeMillis());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    try {
                        // Coins are formatted with US digit grouping followed by the coin label,
                        // e.g. 1234567 becomes "1,234,567 " plus the label. If the stored value
                        // cannot be formatted as a number, the catch shows it exactly as stored
                        // instead.
                        firstPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(RankingActivity.todayList.get(0).getCoin()) + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                        firstPoint.setText(RankingActivity.todayList.get(0).getCoin() + " " + getString(R.string.coin));
                    }
                    try {
                        secondPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(RankingActivity.todayList.get(1).getCoin()) + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                        secondPoint.setText(RankingActivity.todayList.get(1).getCoin() + " " + getString(R.string.coin));
                    }
                    try {
                        thirdPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(RankingActivity.todayList.get(2).getCoin()) + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                        thirdPoint.setText(RankingActivity.todayList.get(2).getCoin() + " " + getString(R.string.coin));
                    }
                    secondName.setText(RankingActivity.todayList.get(1).getName());
                    thirdName.setText(RankingActivity.todayList.get(2).getName());

                    // An avatar is loaded only when the image value is not the literal text
                    // "null", so that string is never handed to Glide as an address. When it is
                    // skipped, the image view keeps whatever the layout gives it.
                    if (RankingActivity.todayList.get(0).getImage().compareTo("null") != 0)
                        Glide.with(getContext()).load(RankingActivity.todayList.get(0).getImage()).thumbnail(1.0f).into(firstImage);
                    if (RankingActivity.todayList.get(1).getImage().compareTo("null") != 0)
                        Glide.with(getContext()).load(RankingActivity.todayList.get(1).getImage()).thumbnail(1.0f).into(secondImage);
                    if (RankingActivity.todayList.get(2).getImage().compareTo("null") != 0)
                        Glide.with(getContext()).load(RankingActivity.todayList.get(2).getImage()).thumbnail(1.0f).into(thirdImage);

                    // Each click handler looks the entry up again at tap time instead of capturing
                    // it, so it reads whatever todayList holds when tapped. It opens
                    // PublicProfileActivity with that entry's user id under the extra "userId".
                    firstCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), PublicProfileActivity.class);
                            i.putExtra("userId", RankingActivity.todayList.get(0).getUserId());
                            startActivity(i);
                        }
                    });

                    secondCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), PublicProfileActivity.class);
                            i.putExtra("userId", RankingActivity.todayList.get(1).getUserId());
                            startActivity(i);
                        }
                    });

                    thirdCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), PublicProfileActivity.class);
                            i.putExtra("userId", RankingActivity.todayList.get(2).getUserId());
                            startActivity(i);
                        }
                    });

                    // Entries from index 3 onward go to the RecyclerView, because indices 0–2
                    // already sit on the podium. With five entries, for example, the list shows
                    // two rows, for positions four and five.
                    ArrayList<Friend> list = new ArrayList<>();

                    for (int i = 3; i < RankingActivity.todayList.size(); i++) {
                        list.add(RankingActivity.todayList.get(i));
                    }


                    // Any exception while building or attaching the adapter is swallowed, leaving
                    // the RecyclerView empty while the podium above stays filled.
                    try {
                        rankingAdapter = new RankingAdapter(getActivity(), list);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setAdapter(rankingAdapter);
                    } catch (Exception ex) {
                    }

                } else {
                    contentLayout.setVisibility(View.GONE);
                    nothing.setVisibility(View.VISIBLE);
                }

            } else if (id == 2) {//week
                // Same steps as the today branch, but reading thisWeekList and counting down to
                // endWeek under the this-week title.
                if (RankingActivity.thisWeekList.size() > 3) {

                    firstName.setText(RankingActivity.thisWeekList.get(0).getName());

                    countdownLayout.setVisibility(View.VISIBLE);
                    countdownTitle.setText(getString(R.string.timeuntilthisweek));
                    try {
                        String data_src = RankingActivity.endWeek;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = sdf.parse(data_src);
                        long futureTime = date.getTime();
                        getCountdown(futureTime - System.currentTimeMillis());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    try {
                        firstPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(RankingActivity.thisWeekList.get(0).getCoin()) + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                        firstPoint.setText(RankingActivity.thisWeekList.get(0).getCoin() + " " + getString(R.string.coin));
                    }
                    try {
                        secondPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(RankingActivity.thisWeekList.get(1).getCoin()) + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                        secondPoint.setText(RankingActivity.thisWeekList.get(1).getCoin() + " " + getString(R.string.coin));
                    }
                    try {
                        thirdPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(RankingActivity.thisWeekList.get(2).getCoin()) + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                        thirdPoint.setText(RankingActivity.thisWeekList.get(2).getCoin() + " " + getString(R.string.coin));
                    }
                    secondName.setText(RankingActivity.thisWeekList.get(1).getName());
                    thirdName.setText(RankingActivity.thisWeekList.get(2).getName());

                    if (RankingActivity.thisWeekList.get(0).getImage().compareTo("null") != 0)
                        Glide.with(getContext()).load(RankingActivity.thisWeekList.get(0).getImage()).thumbnail(1.0f).into(firstImage);
                    if (RankingActivity.thisWeekList.get(1).getImage().compareTo("null") != 0)
                        Glide.with(getContext()).load(RankingActivity.thisWeekList.get(1).getImage()).thumbnail(1.0f).into(secondImage);
                    if (RankingActivity.thisWeekList.get(2).getImage().compareTo("null") != 0)
                        Glide.with(getContext()).load(RankingActivity.thisWeekList.get(2).getImage()).thumbnail(1.0f).into(thirdImage);


                    firstCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), PublicProfileActivity.class);
                            i.putExtra("userId", RankingActivity.thisWeekList.get(0).getUserId());
                            startActivity(i);
                        }
                    });

                    secondCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), PublicProfileActivity.class);
                            i.putExtra("userId", RankingActivity.thisWeekList.get(1).getUserId());
                            startActivity(i);
                        }
                    });

                    thirdCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), PublicProfileActivity.class);
                            i.putExtra("userId", RankingActivity.thisWeekList.get(2).getUserId());
                            startActivity(i);
                        }
                    });

                    ArrayList<Friend> list = new ArrayList<>();

                    for (int i = 3; i < RankingActivity.thisWeekList.size(); i++) {
                        list.add(RankingActivity.thisWeekList.get(i));
                    }


                    try {
                        rankingAdapter = new RankingAdapter(getActivity(), list);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setAdapter(rankingAdapter);
                    } catch (Exception ex) {
                    }

                } else {
                    contentLayout.setVisibility(View.GONE);
                    nothing.setVisibility(View.VISIBLE);
                }

            } else if (id == 3) {//lastweek

                // Same podium and list steps for lastWeekList, except that the countdown row is
                // hidden and no timer is started for this period.
                if (RankingActivity.lastWeekList.size() > 3) {

                    firstName.setText(RankingActivity.lastWeekList.get(0).getName());

                    countdownLayout.setVisibility(View.GONE);

                    try {
                        firstPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(RankingActivity.lastWeekList.get(0).getCoin()) + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                        firstPoint.setText(RankingActivity.lastWeekList.get(0).getCoin() + " " + getString(R.string.coin));
                    }
                    try {
                        secondPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(RankingActivity.lastWeekList.get(1).getCoin()) + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                        secondPoint.setText(RankingActivity.lastWeekList.get(1).getCoin() + " " + getString(R.string.coin));
                    }
                    try {
                        thirdPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(RankingActivity.lastWeekList.get(2).getCoin()) + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                        thirdPoint.setText(RankingActivity.lastWeekList.get(2).getCoin() + " " + getString(R.string.coin));
                    }
                    secondName.setText(RankingActivity.lastWeekList.get(1).getName());
                    thirdName.setText(RankingActivity.lastWeekList.get(2).getName());

                    if (RankingActivity.lastWeekList.get(0).getImage().compareTo("null") != 0)
                        Glide.with(getContext()).load(RankingActivity.lastWeekList.get(0).getImage()).thumbnail(1.0f).into(firstImage);
                    if (RankingActivity.lastWeekList.get(1).getImage().compareTo("null") != 0)
                        Glide.with(getContext()).load(RankingActivity.lastWeekList.get(1).getImage()).thumbnail(1.0f).into(secondImage);
                    if (RankingActivity.lastWeekList.get(2).getImage().compareTo("null") != 0)
                        Glide.with(getContext()).load(RankingActivity.lastWeekList.get(2).getImage()).thumbnail(1.0f).into(thirdImage);


                    firstCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), PublicProfileActivity.class);
                            i.putExtra("userId", RankingActivity.lastWeekList.get(0).getUserId());
                            startActivity(i);
                        }
                    });

                    secondCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), PublicProfileActivity.class);
                            i.putExtra("userId", RankingActivity.lastWeekList.get(1).getUserId());
                            startActivity(i);
                        }
                    });

                    thirdCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), PublicProfileActivity.class);
                            i.putExtra("userId", RankingActivity.lastWeekList.get(2).getUserId());
                            startActivity(i);
                        }
                    });

                    ArrayList<Friend> list = new ArrayList<>();

                    for (int i = 3; i < RankingActivity.lastWeekList.size(); i++) {
                        list.add(RankingActivity.lastWeekList.get(i));
                    }


                    try {
                        rankingAdapter = new RankingAdapter(getActivity(), list);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setAdapter(rankingAdapter);
                    } catch (Exception ex) {
                    }

                } else {
                    contentLayout.setVisibility(View.GONE);
                    nothing.setVisibility(View.VISIBLE);
                }
            }

            // show user rank

            if (AppController.getInstance().getPrefManger().getLogin()) {
                // Only a logged-in user gets the bottom panel. Tapping it opens their own public
                // profile with the user id kept in preferences.
                userdetail.setVisibility(View.VISIBLE);
                name.setText(AppController.getInstance().getPrefManger().getUserName());
                userdetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), PublicProfileActivity.class);
                        i.putExtra("userId", AppController.getInstance().getPrefManger().getUserId());
                        getActivity().startActivity(i);
                    }
                });

                // The user's avatar goes to Glide as returned by getUserImage, without the "null"
                // text check applied to podium entries.
                Glide.with(getActivity()).load(AppController.getInstance().getPrefManger().getUserImage()).thumbnail(1.0f).into(userImage);

                // The rank text comes from static fields on MainActivity and the coins from
                // preferences, matched to the same period id as the podium. The coin value is
                // shown raw, without the US grouping used on the podium. Any other id leaves rank
                // and credit as laid out.
                if (id == 1) { //today

                    rank.setText(MainActivity.userRankToday);
                    try {
                        credit.setText(AppController.getInstance().getPrefManger().getUserTodayCoin() + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                    }

                } else if (id == 2) { // this week
                    rank.setText(MainActivity.userRankThisWeek);
                    try {
                        credit.setText(AppController.getInstance().getPrefManger().getUserThisWeeekCoin() + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                    }

                } else if (id == 3) { // last week

                    rank.setText(MainActivity.userRankLastWeek);
                    try {
                        credit.setText(AppController.getInstance().getPrefManger().getUserLastWeekCoin() + " " + getString(R.string.coin));
                    } catch (Exception ex) {
                    }

                }

            } else {
                userdetail.setVisibility(View.GONE);
            }

        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before the view is released, so its callbacks do not touch the
        // detached countdownText or restart the activity after the fragment has left the screen.
        // Setting the field to null lets a later getCountdown start fresh.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Starts a countdown of milli milliseconds that ticks once per second and stores it in
     * countDownTimer. A value of zero or less starts nothing. The field keeps only the latest
     * timer, and onCreateView calls this at most once per view.
     */
    public void getCountdown(long milli) {

        Log.d("time ", System.currentTimeMillis() + " - " + milli);

        if (milli > 0)
            countDownTimer = new CountDownTimer(milli, 1000) {

                // Each tick rebuilds the text from the remaining time. For example, 3,725,000 ms
                // is 1 h 2 min 5 s and shows as "01 : 02 : 05".
                public void onTick(long millisUntilFinished) {
                    countdownText.setText(ToReadableString(new Period(millisUntilFinished)));

                }

                // When the period ends, the host activity is finished and relaunched with its
                // original intent. The catch absorbs the NullPointerException raised when
                // getActivity() returns null because the fragment is no longer attached.
                public void onFinish() {
                    try {
                        getActivity().finish();
                        getActivity().startActivity(getActivity().getIntent());
                    } catch (Exception ex) {

                    }
                }

            }.start();
    }

    /**
     * Builds a clock-style string from a Period made from a millisecond duration. Such a Period
     * carries only time fields, so whole days appear as hours above 24, and days and realHours
     * split them. For example, 90,061,000 ms is 25 hours, giving 1 day and realHours 1. That
     * renders as the day count and label, a line break, then "01 : 01 : 01".
     */
    private String ToReadableString(final Period period) {

        final int hours = period.get(DurationFieldType.hours());
        final int minute = period.getMinutes();
        final int second = period.getSeconds();
        final int days = hours / 24;
        final int realHours = hours % 24;

        final StringBuilder periodBuilder;

        periodBuilder = new StringBuilder();

        try {

            // The day count goes on its own line before the clock. The single space in the else
            // branch only pads the start, and trim removes it at the end.
            if (days > 0) {
                periodBuilder.append(" " + days + " " + getResources().getString(R.string.day) + "\n ");
            } else {
                periodBuilder.append(" ");
            }

            // Hours are written only when non-zero, so under an hour the text shrinks to minutes
            // and seconds. For example, 65,000 ms gives " 01 : 05", trimmed to "01 : 05".
            if (realHours > 0) {
                if (realHours < 10)
                    periodBuilder.append("0" + realHours + " : ");
                else
                    periodBuilder.append(realHours + " : ");
            }

            // Minutes are always written and padded to two digits, with "00 : " when there are
            // none left. A minute value is never dropped the way hours are.
            if (minute > 0) {
                if (minute < 10)
                    periodBuilder.append("0" + minute + " : ");
                else
                    periodBuilder.append(minute + " : ");
            } else {
                periodBuilder.append("00 : ");
            }

            // Positive seconds are padded to two digits. A zero second writes "0 " instead, so
            // 120,000 ms renders as "02 : 0" after trimming.
            if (second > 0) {
                if (second < 10)
                    periodBuilder.append("0" + second);
                else
                    periodBuilder.append(second + "");

            } else {
                periodBuilder.append("0 ");
            }

            // trim drops the leading pad space and the trailing space left by the zero-second
            // case. A trailing comma, if present, is cut by the check below.
            final String periodString = periodBuilder.toString().trim();

            return (periodString.endsWith(",")) ? periodString.substring(0, periodString.length() - 1) : periodString;
        } catch (final Exception e) {
            return "";
        }

    }

    /**
     * Loads the ranking for the current id from the server and fills the same views that
     * onCreateView fills from the static lists. It must run after onCreateView, because it uses
     * progressBar, cd and the view fields set there.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        String url = "";

        // Ids 1, 2 and 3 select the daily, weekly and past ranking queries on ServerUrls.URL. Any
        // other id leaves url as the empty string.
        if (id >= 1) {
            if (id == 1) {
                url = ServerUrls.URL + "ranking?daily";
            } else if (id == 2) {
                url = ServerUrls.URL + "ranking?weekly";
            } else if (id == 3) {
                url = ServerUrls.URL + "ranking?past";
            }


        }
        Log.d("viewurl", url);
        // Without a connection, no request is queued: the progress bar is hidden again and a short
        // toast is shown in the language Lang.t selects.
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject obj) {

                    Log.d("see response", " -- " + obj.toString());
                    // The response must hold an array under "content". If that key is missing or
                    // is not an array, the JSONException is only printed, and the content layout
                    // stays visible but unfilled.
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);

                    try {
                        JSONArray jsonData = obj.getJSONArray("content");
                        if (jsonData.toString().compareTo("0") == 0) {
                            nothing.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        } else {
                            // An empty array changes nothing further, so the content layout stays
                            // visible with whatever the views already show.
                            if (jsonData.length() > 0) {
                                Log.d("commm", jsonData.toString() + " -");

                                try {

                                    // All three coin values are read before any text is set. If
                                    // the array has only two entries, the exception on the third
                                    // leaves the whole podium unset and is swallowed. A later
                                    // failure on "userImage" stops only the avatars that come
                                    // after it.
                                    int first = jsonData.getJSONObject(0).getInt("coins");
                                    int second = jsonData.getJSONObject(1).getInt("coins");
                                    int third = jsonData.getJSONObject(2).getInt("coins");

                                    firstName.setText(jsonData.getJSONObject(0).getString("username"));
                                    firstPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(first) + " " + getString(R.string.coin));
                                    secondName.setText(jsonData.getJSONObject(1).getString("username"));
                                    secondPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(second) + " " + getString(R.string.coin));
                                    thirdName.setText(jsonData.getJSONObject(2).getString("username"));
                                    thirdPoint.setText(NumberFormat.getNumberInstance(Locale.US).format(third) + " " + getString(R.string.coin));

                                    if (jsonData.getJSONObject(0).getString("userImage").compareTo("null") != 0)
                                        Glide.with(getContext()).load(jsonData.getJSONObject(0).getString("userImage")).thumbnail(1.0f).into(firstImage);
                                    if (jsonData.getJSONObject(1).getString("userImage").compareTo("null") != 0)
                                        Glide.with(getContext()).load(jsonData.getJSONObject(1).getString("userImage")).thumbnail(1.0f).into(secondImage);
                                    if (jsonData.getJSONObject(2).getString("userImage").compareTo("null") != 0)
                                        Glide.with(getContext()).load(jsonData.getJSONObject(2).getString("userImage")).thumbnail(1.0f).into(thirdImage);

                                } catch (Exception ex) {
                                }

                                // Each entry from index 3 becomes a Friend for the list, with the
                                // server's "rank" stored through setId and the coins kept as the
                                // raw string. A malformed entry throws into the outer
                                // JSONException catch, so the adapter is then not set at all.
                                ArrayList<Friend> list = new ArrayList<>();

                                for (int i = 3; i < jsonData.length(); i++) {

                                    JSONObject result = jsonData.getJSONObject(i);

                                    Friend friend = new Friend();

                                    friend.setId(result.getString("rank"));

                                    friend.setCoin(result.getString("coins"));
                                    friend.setImage(result.getString("userImage"));
                                    friend.setName(result.getString("username"));
                                    list.add(friend);
                                }


                                try {
                                    rankingAdapter = new RankingAdapter(getActivity(), list);
                                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    recyclerView.setAdapter(rankingAdapter);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }


                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or HTTP error hides both the spinner and the content and shows
                    // the nothing view. The error message is written only to the Volley log.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    nothing.setVisibility(View.VISIBLE);

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            // The request is handed to the app-wide Volley queue. Volley delivers responses and
            // errors on the main thread, which is why both listeners change views directly.
            AppController.getInstance().addToRequestQueue(strReq);
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }


    }


}
