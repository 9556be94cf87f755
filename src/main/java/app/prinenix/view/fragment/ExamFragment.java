/*
 * Shows one page of a multiple-choice test inside the SingleTest pager. onCreateView fills the
 * question text, one media pane (video, image or none) and two to four answer cards from wordItems
 * at index page, then gives each of the first four cards a click listener. A click writes that
 * card's answer key into tempList at page and colors the card; 700 ms later, on the UI thread, it
 * either stores "true" or "false" in answerList at page and moves the pager to page + 1, or, on
 * the last page, counts answerList into truenum, falsenum and nonum and opens the ShowChart
 * dialog. ShowChart displays those counts and calls getshowReward, which POSTs every question's id
 * with its tempList choice. The Player task prepares and plays audio in mp, and onDestroy releases
 * that player.
 */
package app.prinenix.view.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Question;
import app.prinenix.universalvideoview.UniversalMediaController;
import app.prinenix.universalvideoview.UniversalVideoView;
import app.prinenix.view.activity.PasokhnameActivity;
import app.prinenix.view.activity.SingleTest;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.PieChart;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pager page for one question; all of its per-question data comes from constructor arguments,
 * not from a Bundle.
 */
public class ExamFragment extends Fragment {

    private static final String TAG = "ExamFragment";
    TextView vocabTitle;
    TextView wordtxt;
    TextView firstNum;
    TextView totalNum;
    TextView answer1Text;
    TextView answer2Text;
    TextView answer3Text;
    TextView answer4Text;
    TextView answer5Text;
    Toolbar toolbar;
    ImageView addTo;
    boolean checked;
    TextView answer1txt;
    TextView answer2txt;
    TextView answer3txt;
    TextView answer4txt;
    Timer nextTimer;
    ImageButton play;
    ImageButton stop;
    ImageButton next;
    ImageButton back;
    ProgressBar progressplay;
    ImageView btnPlay;
    SeekBar mSeekbar;
    private TextView totalDur;
    private TextView currentDur;
    CardView word;
    TextView describe;
    String describeTxt;
    String titleTxt;
    String fatitleTxt;
    String fadescribeTxt;
    TextView title;
    TextView fadescribe;
    TextView fatitle;
    boolean playicon = false;
    public ImageButton download;
    Typeface type;
    Typeface fatype;
    public String meaning;
    public MediaPlayer mp;
    URL url;
    URLConnection urlconnection;
    OutputStream outputstream;
    InputStream inputstream;
    int FileSize;
    ProgressDialog progressdialog;
    public static final int Progress_Dialog_Progress = 0;
    public static File file;

    byte[] dataArray = new byte[1024];
    long totalSize = 0;
    private Toolbar mToolbar;
    CardView answer1;
    CardView answer2;
    CardView answer3;
    CardView answer4;
    CardView answer5;
    RelativeLayout imageLayout;
    private ImageView vocabImage;
    RelativeLayout audioLayout;
    FrameLayout mVideoLayout;
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    public static boolean changing;
    /**
     * Becomes true on the first visible hint and never goes back, so the block in
     * setUserVisibleHint runs at most once per instance.
     */
    boolean _areLecturesLoaded = false;
    /**
     * Result tallies filled by the last page's answer handler and read by ShowChart.onCreate. Each
     * tally loop adds to the current values without resetting them first.
     */
    private int truenum = 0;
    private int falsenum = 0;
    private int nonum = 0;
    /**
     * Cancelled inside a try/catch on every answer click, so a null or finished timer does not
     * stop the click from being handled.
     */
    CountDownTimer countDownTimer;
    private Handler handler;
    private boolean isInternetPresent;
    private ConnectionDetector cd;
    private int count;
    private boolean isInLeitner;
    /**
     * Set false once Player has started playback, and set back to true by the completion listener
     * once the track has finished and mp has been reset.
     */
    private boolean intialStage = true;
    private boolean playPause = false;
    /**
     * Main-thread handler that reposts the once-a-second seek bar and elapsed-time update started
     * by Player.
     */
    private Handler mHandler = new Handler();
    private Runnable runnable;
    /**
     * Height in pixels for a 16:9 video area, computed from the measured layout width in
     * setVideoAreaSize.
     */
    private int cachedHeight;


    /**
     * Zero-based index of this fragment's question in wordItems, answerList and tempList; the
     * counter shows it plus one.
     */
    int page;
    public String wordsearched;
    private ArrayList<Question> wordItems;
    /**
     * When true, an answer ends the test with the result chart instead of moving the pager
     * forward.
     */
    private boolean lastpage = false;
    /**
     * One result string per question: "true" or "false" once answered; the tally counts any other
     * value as unanswered.
     */
    private ArrayList<String> answerList;
    String afterTitle;
    String afterDesc;
    String afterType;
    String afterUrl;
    String contentId;
    String practiceType;
    String practiceTime;
    /**
     * One entry per question holding the chosen answer key; getshowReward sends it as "choice", so
     * it needs at least wordItems.size() entries.
     */
    private ArrayList<String> tempList;
    Button seeAnswer;
    private String singleword;
    private String filePath;
    /**
     * Endpoint set by ShowChart.onCreate just before it calls getshowReward.
     */
    private String urll;
    private ArrayList<String> questionList;


    /**
     * Leaves page at 0 and the lists null, and onCreateView dereferences wordItems and answerList
     * right away, so a page must be built with one of the argument constructors before its view is
     * created.
     */
    public ExamFragment() {

    }

    /**
     * Stores references to the caller's lists, not copies, so writes to answerList and tempList at
     * index page land in the caller's own lists.
     */
    public ExamFragment(int page, ArrayList<Question> wordItems, boolean lastpage, ArrayList<String> answerList, String afterTitle, String afterDesc, String afterType, String afterUrl, String contentId, String practiceType, String practiceTime, ArrayList<String> tempList) {
        this.page = page;
        this.wordItems = wordItems;
        this.lastpage = lastpage;
        this.answerList = answerList;
        this.afterTitle = afterTitle;
        this.afterDesc = afterDesc;
        this.afterType = afterType;
        this.afterUrl = afterUrl;
        this.contentId = contentId;
        this.practiceType = practiceType;
        this.practiceTime = practiceTime;
        this.tempList = tempList;
    }

    /**
     * Same as the other constructor, except that afterTitle, afterDesc, afterType and afterUrl
     * stay null.
     */
    public ExamFragment(int page, ArrayList<Question> wordItems, boolean lastpage, ArrayList<String> answerList, String contentId, String practiceType, String practiceTime, ArrayList<String> tempList) {
        this.page = page;
        this.wordItems = wordItems;
        this.lastpage = lastpage;
        this.answerList = answerList;
        this.contentId = contentId;
        this.practiceType = practiceType;
        this.practiceTime = practiceTime;
        this.tempList = tempList;

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * nextTimer is cancelled inside a try so that any exception, including one from a timer that
     * was never created, is ignored while pausing.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            nextTimer.cancel();
        } catch (Exception e) {

        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // Logs only the first time the page is reported visible; every later hint is ignored
        // because the flag stays set.
        if (isVisibleToUser && !_areLecturesLoaded) {
            Log.d("visible","neww");

            _areLecturesLoaded = true;

        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Every view lookup below depends on this layout, so a renamed id in fragment_exam fails
        // at the matching findViewById cast or first use.
        View v = inflater.inflate(R.layout.fragment_exam, container, false);
        type = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/isans.ttf");
        questionList = new ArrayList<>();

        answer1 = (CardView) v.findViewById(R.id.answer1);
        answer2 = (CardView) v.findViewById(R.id.answer2);
        answer3 = (CardView) v.findViewById(R.id.answer3);
        answer4 = (CardView) v.findViewById(R.id.answer4);
        answer5 = (CardView) v.findViewById(R.id.answer5);
        answer1Text = (TextView) v.findViewById(R.id.answer1Text);
        answer2Text = (TextView) v.findViewById(R.id.answer2Text);
        answer3Text = (TextView) v.findViewById(R.id.answer3Text);
        answer4Text = (TextView) v.findViewById(R.id.answer4Text);
        answer5Text = (TextView) v.findViewById(R.id.answer5Text);


        vocabImage = (ImageView) v.findViewById(R.id.vocabImage);
        imageLayout = (RelativeLayout) v.findViewById(R.id.imageLayout);

        audioLayout = (RelativeLayout) v.findViewById(R.id.audioLayout);
        mSeekbar = (SeekBar) v.findViewById(R.id.seekbar);
        totalDur = (TextView) v.findViewById(R.id.songTotalDurationLabel);
        currentDur = (TextView) v.findViewById(R.id.songCurrentDurationLabel);
        btnPlay = (ImageView) v.findViewById(R.id.playpause);
        progressplay = (ProgressBar) v.findViewById(R.id.progressplay);

        mVideoLayout = (FrameLayout) v.findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) v.findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) v.findViewById(R.id.media_controller);
        mVideoView.setMediaController(mMediaController);
        // Image box scales with screen width: 41% tall and 67% wide, truncated to int. With a
        // width of 1080 px, that gives 442 by 723 px.
        vocabImage.getLayoutParams().height = (int) (AppController.getInstance().getScreenWidth() * 0.41);
        vocabImage.getLayoutParams().width = (int) (AppController.getInstance().getScreenWidth() * 0.67);
        // Created for every page whatever its media type; onDestroy releases it, and Player sets
        // its data source.
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Video pane takes 30% and the audio pane 23% of screen height. With a height of 1920 px,
        // that gives 576 and 441 px.
        mVideoLayout.getLayoutParams().height = (int) (AppController.getInstance().getScreenHeight() * 0.3);
        audioLayout.getLayoutParams().height = (int) (AppController.getInstance().getScreenHeight() * 0.23);

        wordtxt = (TextView) v.findViewById(R.id.wordtxt);
        firstNum = (TextView) v.findViewById(R.id.firstNum);
        totalNum = (TextView) v.findViewById(R.id.totalNum);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        // page is zero-based, so the first question shows "1" beside the total wordItems.size().
        firstNum.setText("" + (page + 1));
        totalNum.setText("" + wordItems.size());
        firstNum.setTypeface(typeface);
        totalNum.setTypeface(typeface);
        Log.d("answer sized ", answerList.size() + " -");
        wordtxt.setText(wordItems.get(page).getQuestionText());
        // An exact match on the media type picks which single pane is visible. Any type other than
        // "video", "image" or "text" leaves the three panes at their layout defaults.
        if (wordItems.get(page).getQuestionMediaType().compareTo("video") == 0) {
            mVideoLayout.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            // Defers video setup until the layout has been measured; see setVideoAreaSize.
            setVideoAreaSize();
        } else if (wordItems.get(page).getQuestionMediaType().compareTo("image") == 0) {
            mVideoLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            // Glide first shows a 70%-size thumbnail of the same URL, then replaces it with the
            // full image.
            Glide.with(getContext())
                    .load(wordItems.get(page).getQuestionMediaurl())
                    .thumbnail(0.7f)
                    .into(vocabImage);
        } else if (wordItems.get(page).getQuestionMediaType().compareTo("text") == 0) {
            mVideoLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        }


        // Text shrinks to fit its box: the question steps from 24 dp down to 12 dp in 2 dp steps,
        // and each answer from 20 dp down to 11 dp in 1 dp steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(wordtxt, 12, 24, 2, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer1Text, 11, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer2Text, 11, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer3Text, 11, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer4Text, 11, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer5Text, 11, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
        // The number of cards comes from whether answer3 and answer4 are empty: both set gives
        // four cards at 6% of screen height each, answer3 only gives three at 7.5%, and an empty
        // answer3 gives two at 10%. With a height of 2000 px, that is 120, 150 or 200 px. answer5
        // is always hidden here, and answer4 is only checked when answer3 is non-empty.
        if (wordItems.get(page).getAnswer3().compareTo("") != 0) {
            answer3.setVisibility(View.VISIBLE);
            if (wordItems.get(page).getAnswer4().compareTo("") != 0) {
                answer4.setVisibility(View.VISIBLE);
                answer5.setVisibility(View.GONE);
                answer1Text.getLayoutParams().height = (int) (AppController.getInstance().getScreenHeight() * 0.06);
                answer2Text.getLayoutParams().height = (int) (AppController.getInstance().getScreenHeight() * 0.06);
                answer3Text.getLayoutParams().height = (int) (AppController.getInstance().getScreenHeight() * 0.06);
                answer4Text.getLayoutParams().height = (int) (AppController.getInstance().getScreenHeight() * 0.06);
            } else {
                answer4.setVisibility(View.GONE);
                answer5.setVisibility(View.GONE);

                answer1Text.getLayoutParams().height = (int) (AppController.getInstance().getScreenHeight() * 0.075);
                answer2Text.getLayoutParams().height = (int) (AppController.getInstance().getScreenHeight() * 0.075);
                answer3Text.getLayoutParams().height = (int) (AppController.getInstance().getScreenHeight() * 0.075);

            }
        } else {
            answer3.setVisibility(View.GONE);
            answer4.setVisibility(View.GONE);
            answer5.setVisibility(View.GONE);
            answer1Text.getLayoutParams().height = (int) (AppController.getInstance().getScreenHeight() * 0.1);
            answer2Text.getLayoutParams().height = (int) (AppController.getInstance().getScreenHeight() * 0.1);
        }
        answer1Text.setText(wordItems.get(page).getAnswer1());
        answer2Text.setText(wordItems.get(page).getAnswer2());
        // Text is set only for non-null answers; cards hidden above still receive text when their
        // value is an empty string.
        if (wordItems.get(page).getAnswer3() != null) {
            answer3Text.setText(wordItems.get(page).getAnswer3());
        }
        if (wordItems.get(page).getAnswer4() != null) {
            answer4Text.setText(wordItems.get(page).getAnswer4());
        }

        // The four listeners follow the same steps and differ only in which card and answer key
        // they use; this one is for the first answer.
        answer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks all four visible cards so that a second tap cannot overwrite the recorded
                // choice; nothing in this fragment makes them clickable again.
                answer1.setClickable(false);
                answer2.setClickable(false);
                answer3.setClickable(false);
                answer4.setClickable(false);
                // Resets every card to the neutral color first; see defaultColor for how this
                // overlaps with the answer color started below.
                defaultColor(answer1, answer1Text);
                defaultColor(answer2, answer2Text);
                defaultColor(answer3, answer3Text);
                defaultColor(answer4, answer4Text);
                defaultColor(answer5, answer5Text);

                // The choice is recorded before correctness is judged, so tempList holds the
                // tapped key whether it is right or wrong.
                tempList.set(page, wordItems.get(page).getAnswer1Key());
                try {
                    countDownTimer.cancel();
                } catch (Exception e) {

                }

                // The answer is correct when this card's key string equals the question's true key
                // exactly.
                if (wordItems.get(page).getTrueAnswerKey().compareTo(wordItems.get(page).getAnswer1Key()) == 0) {

                    answer1.setEnabled(false);
                    Timer timer = new Timer();
                    // Practice types "3" and "4" show gold whether or not the choice is right, so
                    // the color does not reveal correctness; other types show the green or red
                    // animation.
                    if (practiceType.compareTo("3") == 0 || practiceType.compareTo("4") == 0) {
                        yellowColor(answer1, answer1Text);
                    } else {
                        greenColor(answer1, answer1Text);
                    }
                    // The 700 ms delay lets the color animation play before the page changes.
                    // TimerTask runs on a background thread, so the work hops to the UI thread,
                    // and it stops if the fragment has already detached from its activity.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // On the last page, this answer is stored first so that it is
                                    // counted. With answerList ["true","false","true",""], the
                                    // loop gives truenum 2, falsenum 1 and nonum 1, and the chart
                                    // shows 4 in all.
                                    if (lastpage) {
                                        answerList.set(page, "true");
                                        for (int i = 0; i < answerList.size(); i++) {
                                            Log.d("num" + i, answerList.get(i) + "- \n");
                                            if (answerList.get(i).compareTo("true") == 0) {
                                                truenum++;
                                            } else if (answerList.get(i).compareTo("false") == 0) {
                                                falsenum++;
                                            } else {
                                                nonum++;
                                            }
                                        }

                                        // The dialog cannot be dismissed by an outside touch, and
                                        // only its own back handling and buttons close it.
                                        ShowChart cdd = new ShowChart(getActivity());
                                        cdd.setCanceledOnTouchOutside(false);
                                        cdd.setCancelable(false);
                                        cdd.show();
                                    } else {
                                        answer1.setEnabled(true);

                                        // The pager is moved before the result is stored, but both
                                        // steps run in the same UI-thread runnable, so no other
                                        // code runs in between.
                                        SingleTest.mPager.setCurrentItem(page + 1);

                                        answerList.set(page, "true");
                                        Log.d("answer", answerList.get(page) + "-" + page);

                                    }
                                }
                            });

                        }
                    }, 700);
                } else {

                    // Wrong-answer branch: the same delayed flow as the correct branch, but it
                    // records "false" and, outside practice types "3" and "4", animates to red.
                    answer1.setEnabled(false);
                    Timer timer = new Timer();
                    if (practiceType.compareTo("3") == 0 || practiceType.compareTo("4") == 0) {
                        yellowColor(answer1, answer1Text);
                    } else {
                        redColor(answer1, answer1Text);
                    }
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (lastpage) {
                                        answerList.set(page, "false");
                                        for (int i = 0; i < answerList.size(); i++) {
                                            Log.d("num" + i, answerList.get(i) + "- \n");
                                            if (answerList.get(i).compareTo("true") == 0) {
                                                truenum++;
                                            } else if (answerList.get(i).compareTo("false") == 0) {
                                                falsenum++;
                                            } else {
                                                nonum++;
                                            }
                                        }

                                        ShowChart cdd = new ShowChart(getActivity());
                                        cdd.setCanceledOnTouchOutside(false);
                                        cdd.setCancelable(false);
                                        cdd.show();
                                    } else {
                                        answer1.setEnabled(true);

                                        SingleTest.mPager.setCurrentItem(page + 1);

                                        answerList.set(page, "false");
                                        Log.d("answer", answerList.get(page) + "-" + page);

                                    }
                                }
                            });

                        }
                    }, 700);
                }
            }
        });

        // Same flow as the first card, using answer2 and getAnswer2Key.
        answer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer1.setClickable(false);
                answer2.setClickable(false);
                answer3.setClickable(false);
                answer4.setClickable(false);
                defaultColor(answer1, answer1Text);
                defaultColor(answer2, answer2Text);
                defaultColor(answer3, answer3Text);
                defaultColor(answer4, answer4Text);
                defaultColor(answer5, answer5Text);
                tempList.set(page, wordItems.get(page).getAnswer2Key());
                try {
                    countDownTimer.cancel();
                } catch (Exception e) {

                }

                if (wordItems.get(page).getTrueAnswerKey().compareTo(wordItems.get(page).getAnswer2Key()) == 0) {

                    answer2.setEnabled(false);
                    Timer timer = new Timer();
                    if (practiceType.compareTo("3") == 0 || practiceType.compareTo("4") == 0) {
                        yellowColor(answer2, answer2Text);
                    } else {
                        greenColor(answer2, answer2Text);
                    }
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (lastpage) {
                                        answerList.set(page, "true");
                                        for (int i = 0; i < answerList.size(); i++) {
                                            Log.d("num" + i, answerList.get(i) + "- \n");
                                            if (answerList.get(i).compareTo("true") == 0) {
                                                truenum++;
                                            } else if (answerList.get(i).compareTo("false") == 0) {
                                                falsenum++;
                                            } else {
                                                nonum++;
                                            }
                                        }

                                        ShowChart cdd = new ShowChart(getActivity());
                                        cdd.setCanceledOnTouchOutside(false);
                                        cdd.setCancelable(false);
                                        cdd.show();
                                    } else {
                                        answer2.setEnabled(true);
                                        SingleTest.mPager.setCurrentItem(page + 1);

                                        answerList.set(page, "true");
                                        Log.d("answer", answerList.get(page) + "-" + page);

                                    }
                                }
                            });

                        }
                    }, 700);
                } else {

                    answer2.setEnabled(false);
                    Timer timer = new Timer();
                    if (practiceType.compareTo("3") == 0 || practiceType.compareTo("4") == 0) {
                        yellowColor(answer2, answer2Text);
                    } else {
                        redColor(answer2, answer2Text);
                    }
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (lastpage) {
                                        answerList.set(page, "false");
                                        for (int i = 0; i < answerList.size(); i++) {
                                            Log.d("num" + i, answerList.get(i) + "- \n");
                                            if (answerList.get(i).compareTo("true") == 0) {
                                                truenum++;
                                            } else if (answerList.get(i).compareTo("false") == 0) {
                                                falsenum++;
                                            } else {
                                                nonum++;
                                            }
                                        }

                                        ShowChart cdd = new ShowChart(getActivity());
                                        cdd.setCanceledOnTouchOutside(false);
                                        cdd.setCancelable(false);
                                        cdd.show();
                                    } else {
                                        answer2.setEnabled(true);

                                        SingleTest.mPager.setCurrentItem(page + 1);

                                        answerList.set(page, "false");
                                        Log.d("answer", answerList.get(page) + "-" + page);

                                    }
                                }
                            });

                        }
                    }, 700);
                }

            }
        });
        // Same flow as the first card, using answer3 and getAnswer3Key; the card is only visible
        // when answer3 is non-empty.
        answer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer1.setClickable(false);
                answer2.setClickable(false);
                answer3.setClickable(false);
                answer4.setClickable(false);
                defaultColor(answer1, answer1Text);
                defaultColor(answer2, answer2Text);
                defaultColor(answer3, answer3Text);
                defaultColor(answer4, answer4Text);
                defaultColor(answer5, answer5Text);
                tempList.set(page, wordItems.get(page).getAnswer3Key());
                try {
                    countDownTimer.cancel();
                } catch (Exception e) {

                }

                if (wordItems.get(page).getTrueAnswerKey().compareTo(wordItems.get(page).getAnswer3Key()) == 0) {

                    answer3.setEnabled(false);
                    Timer timer = new Timer();
                    if (practiceType.compareTo("3") == 0 || practiceType.compareTo("4") == 0) {
                        yellowColor(answer3, answer3Text);
                    } else {
                        greenColor(answer3, answer3Text);
                    }
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (lastpage) {
                                        answerList.set(page, "true");
                                        for (int i = 0; i < answerList.size(); i++) {
                                            Log.d("num" + i, answerList.get(i) + "- \n");
                                            if (answerList.get(i).compareTo("true") == 0) {
                                                truenum++;
                                            } else if (answerList.get(i).compareTo("false") == 0) {
                                                falsenum++;
                                            } else {
                                                nonum++;
                                            }
                                        }

                                        ShowChart cdd = new ShowChart(getActivity());
                                        cdd.setCanceledOnTouchOutside(false);
                                        cdd.setCancelable(false);
                                        cdd.show();
                                    } else {
                                        answer3.setEnabled(true);
                                        SingleTest.mPager.setCurrentItem(page + 1);

                                        answerList.set(page, "true");
                                        Log.d("answer", answerList.get(page) + "-" + page);

                                    }
                                }
                            });

                        }
                    }, 700);
                } else {

                    answer3.setEnabled(false);
                    Timer timer = new Timer();
                    if (practiceType.compareTo("3") == 0 || practiceType.compareTo("4") == 0) {
                        yellowColor(answer3, answer3Text);
                    } else {
                        redColor(answer3, answer3Text);
                    }
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (lastpage) {
                                        answerList.set(page, "false");
                                        for (int i = 0; i < answerList.size(); i++) {
                                            Log.d("num" + i, answerList.get(i) + "- \n");
                                            if (answerList.get(i).compareTo("true") == 0) {
                                                truenum++;
                                            } else if (answerList.get(i).compareTo("false") == 0) {
                                                falsenum++;
                                            } else {
                                                nonum++;
                                            }
                                        }

                                        ShowChart cdd = new ShowChart(getActivity());
                                        cdd.setCanceledOnTouchOutside(false);
                                        cdd.setCancelable(false);
                                        cdd.show();
                                    } else {
                                        answer3.setEnabled(true);

                                        SingleTest.mPager.setCurrentItem(page + 1);

                                        answerList.set(page, "false");
                                        Log.d("answer", answerList.get(page) + "-" + page);

                                    }
                                }
                            });

                        }
                    }, 700);
                }

            }
        });
        // Same flow as the first card, using answer4 and getAnswer4Key; the card is only visible
        // when both answer3 and answer4 are non-empty.
        answer4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer1.setClickable(false);
                answer2.setClickable(false);
                answer3.setClickable(false);
                answer4.setClickable(false);
                defaultColor(answer1, answer1Text);
                defaultColor(answer2, answer2Text);
                defaultColor(answer3, answer3Text);
                defaultColor(answer4, answer4Text);
                defaultColor(answer5, answer5Text);
                tempList.set(page, wordItems.get(page).getAnswer4Key());
                try {
                    countDownTimer.cancel();
                } catch (Exception e) {
                }
                if (wordItems.get(page).getTrueAnswerKey().compareTo(wordItems.get(page).getAnswer4Key()) == 0) {

                    answer4.setEnabled(false);
                    Timer timer = new Timer();
                    if (practiceType.compareTo("3") == 0 || practiceType.compareTo("4") == 0) {
                        yellowColor(answer4, answer4Text);
                    } else {
                        greenColor(answer4, answer4Text);
                    }
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (lastpage) {
                                        answerList.set(page, "true");
                                        for (int i = 0; i < answerList.size(); i++) {
                                            Log.d("num" + i, answerList.get(i) + "- \n");
                                            if (answerList.get(i).compareTo("true") == 0) {
                                                truenum++;
                                            } else if (answerList.get(i).compareTo("false") == 0) {
                                                falsenum++;
                                            } else {
                                                nonum++;
                                            }
                                        }

                                        ShowChart cdd = new ShowChart(getActivity());
                                        cdd.setCanceledOnTouchOutside(false);
                                        cdd.setCancelable(false);
                                        cdd.show();
                                    } else {
                                        answer4.setEnabled(true);
                                        SingleTest.mPager.setCurrentItem(page + 1);

                                        answerList.set(page, "true");
                                        Log.d("answer", answerList.get(page) + "-" + page);

                                    }
                                }
                            });

                        }
                    }, 700);
                } else {

                    answer4.setEnabled(false);
                    Timer timer = new Timer();
                    if (practiceType.compareTo("3") == 0 || practiceType.compareTo("4") == 0) {
                        yellowColor(answer4, answer4Text);
                    } else {
                        redColor(answer4, answer4Text);
                    }
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (lastpage) {
                                        answerList.set(page, "false");
                                        for (int i = 0; i < answerList.size(); i++) {
                                            Log.d("num" + i, answerList.get(i) + "- \n");
                                            if (answerList.get(i).compareTo("true") == 0) {
                                                truenum++;
                                            } else if (answerList.get(i).compareTo("false") == 0) {
                                                falsenum++;
                                            } else {
                                                nonum++;
                                            }
                                        }

                                        ShowChart cdd = new ShowChart(getActivity());
                                        cdd.setCanceledOnTouchOutside(false);
                                        cdd.setCancelable(false);
                                        cdd.show();
                                    } else {
                                        answer4.setEnabled(true);

                                        SingleTest.mPager.setCurrentItem(page + 1);

                                        answerList.set(page, "false");
                                        Log.d("answer", answerList.get(page) + "-" + page);

                                    }
                                }
                            });

                        }
                    }, 700);
                }

            }
        });
        return v;
    }

    /**
     * When the page stops being the pager's current item, this pauses its playing media so that it
     * does not keep running off-screen.
     */
    @Override
    public void setMenuVisibility(boolean visible) {

        super.setMenuVisibility(visible);
        if (!visible) {
            // The pager can call this before onCreateView has bound mVideoView, so any resulting
            // exception is swallowed here.
            try {

                if (wordItems.get(page).getQuestionMediaType().compareTo("video") == 0) {
                    mVideoView.pause();
                } else if (wordItems.get(page).getQuestionMediaType().compareTo("2") == 0) {
                    btnPlay.setImageResource(R.drawable.playbutton);
                    if (mp.isPlaying()) {
                        mp.pause();
                    }
                    playPause = false;
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Posting to the layout defers the work until after measurement, when getWidth returns the
     * real width instead of 0.
     */
    private void setVideoAreaSize() {
        try {
            mVideoLayout.post(new Runnable() {
                public void run() {
                    int width = mVideoLayout.getWidth();
                    // Scales the measured width to a 16:9 height. A width of 1080 px gives 1080 ×
                    // 405 / 720 = 607.5, truncated to 607.
                    cachedHeight = (int) (width * 405f / 720f);
                    try {
                        // A bad video path only prints a stack trace; focus is still requested, so
                        // the page stays usable.
                        mVideoView.setVideoPath(wordItems.get(page).getQuestionMediaurl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mVideoView.requestFocus();
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Animates the card background from white to goodred3 over 300 ms. Each frame also sets the
     * text to white, so it stays readable on the darker fill.
     */
    public void redColor(final CardView card, final TextView txt) {


        int colorFrom = getResources().getColor(R.color.white);
        final int colorTo = getResources().getColor(R.color.goodred3);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(300); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                card.setCardBackgroundColor((int) animator.getAnimatedValue());
                txt.setTextColor(getResources().getColor(R.color.white));
            }
        });
        colorAnimation.start();
    }

    /**
     * Same animation as redColor, ending on lightbluedark; used for correct answers outside
     * practice types "3" and "4".
     */
    public void greenColor(final CardView card, final TextView txt) {


        int colorFrom = getResources().getColor(R.color.white);
        final int colorTo = getResources().getColor(R.color.lightbluedark);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(300); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                card.setCardBackgroundColor((int) animator.getAnimatedValue());
                txt.setTextColor(getResources().getColor(R.color.white));
            }
        });
        colorAnimation.start();
    }
    /**
     * Same animation as redColor, ending on gold; used for every choice in practice types "3" and
     * "4".
     */
    public void yellowColor(final CardView card, final TextView txt) {


        int colorFrom = getResources().getColor(R.color.white);
        final int colorTo = getResources().getColor(R.color.gold);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(300); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                card.setCardBackgroundColor((int) animator.getAnimatedValue());
                txt.setTextColor(getResources().getColor(R.color.white));
            }
        });
        colorAnimation.start();
    }

    /**
     * Start and end colors are both notactiveDot, so every frame sets that same color and
     * grayText. On the tapped card, a 300 ms color animation starts in the same click; this 100 ms
     * one ends first, so the card finishes on the answer color with white text.
     */
    public void defaultColor(final CardView card, final TextView txt) {


        int colorFrom = getResources().getColor(R.color.notactiveDot);
        final int colorTo = getResources().getColor(R.color.notactiveDot);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(100); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                card.setCardBackgroundColor((int) animator.getAnimatedValue());
                txt.setTextColor(getResources().getColor(R.color.grayText));
            }
        });
        colorAnimation.start();
    }

    /**
     * POSTs every question's chosen key to requestUrl. Status "400" shows notDone, and "200" shows the
     * bookmark message, using a resource string for "fa" and fixed English text otherwise. Any
     * other status shows nothing, and parse errors are only logged.
     */
    public void getshowReward(final String requestUrl) {
        StringRequest sr = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());
                // The response can arrive after the user has left, and the toasts need a live
                // activity, so the response is dropped once the fragment has detached.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // The status is read as a string, so a numeric 200 in the JSON still matches
                    // after getString converts it.
                    if (jsonObj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(getActivity(), R.string.notDone, Toast.LENGTH_LONG).show();
                    } else if (jsonObj.getString("status").compareTo("200") == 0) {
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            Toasty.success(getActivity(), R.string.addToBookmark).show();
                        } else
                            Toasty.success(getActivity(), "This news added to your bookmark list successfully.").show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                // For server errors, the body is decoded with the charset from the response
                // headers, or UTF-8 when none is given, and is only logged.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res + " -");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                if (getActivity() == null) {
                    return;
                }
                // Every failure, whether a network or server error, ends in the same generic error
                // toast once the fragment is still attached.
                Toast.makeText(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The user token is sent as a Bearer credential, and the app language goes in a
                // header named "local".
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();

                // The id field is always the fixed string "1"; only the answers value changes with
                // the test.
                map.put("id", "1");
                JSONArray filterArray = new JSONArray();
                // Builds one object per question by pairing wordItems and tempList at the same
                // index. Two questions with choices "b" and "c" give
                // [{"questionId":<id0>,"choice":"b"},{"questionId":<id1>,"choice":"c"}]. A
                // tempList shorter than wordItems throws on get.
                for (int i = 0; i < wordItems.size(); i++) {
                    JSONObject item = new JSONObject();
                    try {
                        item.put("questionId", wordItems.get(i).getId());
                        item.put("choice", tempList.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    filterArray.put(item);
                }
                Log.d("answerss", filterArray.toString());
                map.put("answers", filterArray.toString());
                return checkParams(map);
            }
        };
        AppController.getInstance().addToRequestQueue(sr);
    }

    /**
     * Replaces null values with "" in place so that every key is still sent. Using put on an
     * existing key does not change the HashMap's structure, so the live iterator does not throw
     * ConcurrentModificationException.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * An inner, non-static dialog, so it reads the enclosing fragment's tallies and calls its
     * getshowReward and getActivity directly.
     */
    @SuppressWarnings("unused")
    public class ShowChart extends Dialog {

        public Activity c;
        public Dialog d;
        PieChart mChart;
        ImageView play;
        CardView pasokhname, goback;
        TextView allQuestions;
        TextView correctAnswer, wrongAnswer, notAnswer, gobackText;
        private String[] xData;
        private float[] yData;
        ImageView addto;
        private TextToSpeech textToSpeech;

        public ShowChart(Activity a) {
            super(a);

            this.c = a;
        }

        /**
         * Callers make this dialog non-cancelable, so super does not close it on back; the
         * explicit dismiss still closes it and leaves the host activity open.
         */
        @Override
        public void onBackPressed() {
            super.onBackPressed();
            this.dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_showchart);
            // The answers are submitted every time the dialog is created, before its views are
            // bound; the counts shown below do not depend on that response.
            urll = ServerUrls.URL + "training/package/video";
            getshowReward(urll);
            goback = (CardView) findViewById(R.id.gobackCard);
            pasokhname = (CardView) findViewById(R.id.pasokhname);
            gobackText = (TextView) findViewById(R.id.goback);
            allQuestions = (TextView) findViewById(R.id.allQuestions);
            correctAnswer = (TextView) findViewById(R.id.correctAnswer);
            wrongAnswer = (TextView) findViewById(R.id.wrongAnswer);
            notAnswer = (TextView) findViewById(R.id.notAnswer);
            // The total is the sum of the three tallies. With truenum 2, falsenum 1 and nonum 1,
            // all is 4.
            int all = truenum + falsenum + nonum;
            allQuestions.setText("" + all);
            correctAnswer.setText("" + truenum);
            wrongAnswer.setText("" + falsenum);
            notAnswer.setText("" + nonum);
            pasokhname.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens PasokhnameActivity from the fragment while the dialog stays on screen
                    // underneath.
                    Intent i = new Intent(getActivity(), PasokhnameActivity.class);
                    startActivity(i);
                }
            });

            goback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Dismisses the dialog before finishing the host activity, so the dialog is
                    // not left attached to a finishing window.
                    dismiss();
                    getActivity().finish();
                }
            });

        }

    }

    /**
     * Shows an HTML-formatted message with a single OK button whose handler does nothing beyond
     * the default close.
     */
    public void showDialog(String message) {
        AlertDialog d = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
        // The dialog's views exist only after show(), which is why the colors, size and font are
        // applied after the builder call.
        TextView textView = (TextView) d.findViewById(android.R.id.message);
        Button btn1 = (Button) d.findViewById(android.R.id.button1);
        Button btn2 = (Button) d.findViewById(android.R.id.button2);
        btn1.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        btn2.setTextColor(getResources().getColor(R.color.colorPrimary));
        btn1.setTextSize(19);
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans.ttf"));

    }

    /**
     * Prepares mp off the UI thread and then starts playback along with a seek bar and time
     * labels. mp must be idle when this runs, because setDataSource is only accepted before
     * prepare; the completion listener resets it back to idle for the next run.
     */
    class Player extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progress;

        public Player() {
            progress = new ProgressDialog(getContext());
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Any of the four caught exceptions leaves prepared false; the value is then only
            // logged in onPostExecute.
            Boolean prepared = false;
            try {
                mp.setDataSource(params[0]);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On completion, the state flags and icon are reset, and stop followed by
                        // reset returns mp to idle so that a later Player can call setDataSource
                        // again.
                        intialStage = true;
                        playPause = false;
                        btnPlay.setImageResource(R.drawable.playbutton);
                        mp.stop();
                        mp.reset();
                    }
                });
                // prepare blocks until the source is ready, such as while a stream buffers, which
                // is why it runs in doInBackground and not on the UI thread.
                mp.prepare();
                prepared = true;

            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }
            return prepared;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A spinner replaces the play button while the source is preparing, and onPostExecute
            // swaps them back.
            progressplay.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progress.isShowing()) {
                progress.cancel();
            }


            progressplay.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
            btnPlay.setImageResource(R.drawable.pausebutton);
            Log.d("Prepared", "//" + result);
            mp.start();
            // Make sure you update Seekbar on UI thread

            mSeekbar.setMax(mp.getDuration());
            intialStage = false;
            // This runnable updates the seek bar and elapsed-time label, then reposts itself
            // through mHandler every 1000 ms; once onDestroy has set mp to null, the update is
            // skipped but the reposting continues.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mp != null) {
                        // The seek bar works in milliseconds, and the label uses whole seconds
                        // with hours dropped by % 3600. E.g. 75000 ms shows "01 : 15", 5000 ms
                        // shows "0 : 05", and 0 shows "0 : 00".
                        int mCurrentPosition = mp.getCurrentPosition() / 1000;
                        mSeekbar.setProgress(mp.getCurrentPosition());

                        StringBuilder reportBuilder1 = new StringBuilder();
                        int secsRemainder1 = mCurrentPosition % 3600;
                        int minutes1 = secsRemainder1 / 60;
                        int seconds1 = secsRemainder1 % 60;
                        if (minutes1 > 0) {
                            if (minutes1 < 10) {
                                reportBuilder1.append("0" + minutes1 + " : ");
                            } else {
                                reportBuilder1.append(minutes1 + " : ");
                            }
                        } else {
                            reportBuilder1.append("0 : ");
                        }
                        if (seconds1 > 0) {
                            if (seconds1 < 10) {
                                reportBuilder1.append("0" + seconds1);
                            } else {
                                reportBuilder1.append("" + seconds1);
                            }
                        } else {
                            reportBuilder1.append("00");
                        }

                        currentDur.setText(reportBuilder1);
                    }
                    mHandler.postDelayed(this, 1000);
                }
            });
            StringBuilder reportBuilder = new StringBuilder();
            // The total label drops hours and does not pad minutes, unlike the elapsed label.
            // 185000 ms gives 185 s, which is 3 min 5 s and shows "3 : 05"; 120000 ms shows "2 :
            // 00".
            int secsRemainder = (mp.getDuration() / 1000) % 3600;
            int minutes = secsRemainder / 60;
            int seconds = secsRemainder % 60;
            reportBuilder.append(minutes + " : ");
            if (seconds > 0) {
                if (seconds < 10) {
                    reportBuilder.append("0" + seconds);
                } else {
                    reportBuilder.append("" + seconds);
                }
            } else {
                reportBuilder.append("00");
            }
            totalDur.setText(reportBuilder);
        }
    }

    /**
     * Formats a Joda period for display, folding whole days out of the hours field. Zero hours and
     * zero minutes are left out entirely, and zero seconds becomes "0". For example, 26 h 5 min 0
     * s gives days 1 and hours 2, and after trimming the result is the day count and day string, a
     * line break, then "02 : 05 : 0"; 45 s alone gives "45".
     */
    private String ToReadableString(Period period) {
        int hours = period.get(DurationFieldType.hours());
        int minutes = period.getMinutes();
        int seconds = period.getSeconds();

        int days = hours / 24;
        hours = hours % 24;
        StringBuilder reportBuilder = new StringBuilder();
        if (days > 0) {
            reportBuilder.append("  " + days + getString(R.string.day) + "\n ");
        } else {
            reportBuilder.append(" ");
        }
        if (hours > 0) {
            if (hours < 10) {
                reportBuilder.append("0" + hours + " : ");
            } else {
                reportBuilder.append(hours + " : ");
            }
        }
        if (minutes > 0) {
            if (minutes < 10) {
                reportBuilder.append("0" + minutes + " : ");
            } else {
                reportBuilder.append(minutes + " : ");
            }
        }
        if (seconds > 0) {
            if (seconds < 10) {
                reportBuilder.append("0" + seconds);
            } else {
                reportBuilder.append("" + seconds);
            }
        } else {
            reportBuilder.append("0 ");
        }
        // Trimming removes the leading space added when there are no days and the trailing space
        // after a zero-seconds "0".
        String reportString = reportBuilder.toString().trim();

        if (reportString.endsWith(",")) {
            reportString = reportString.substring(0, reportString.length() - 1);
        }
        return reportString;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the native player resources and nulls the field, which the seek bar ticker
        // checks before each update.
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

}
