/*
 * Drives the account screen. onCreateView picks a Persian or English layout, binds its views and
 * colors them for dark or light mode. It then fills either a login card or a wallet card from
 * values kept in AppController's preference manager. Password login posts a form in checkLogin
 * and, on success, stores the tokens and account data in those preferences before replacing the
 * host activity with MainActivity; setUserVisibleHint and getUserLastInfo later refresh coins,
 * gems and subscription days from the server whenever the page is reported visible. getIpFrom
 * asynchronously sets isInIr and the language controls, which ChooseLangDialog reads afterwards,
 * and inner dialogs handle the daily reminder alarm, contact links, language choice and a
 * portfolio reset request.
 */
package app.prinenix.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.GoogleAuthHelper;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ReminderAlarmService;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.AboutActivity;
import app.prinenix.view.activity.BookmarkList;
import app.prinenix.view.activity.ChangeImage;
import app.prinenix.view.activity.ForgetPasswordActivity;
import app.prinenix.view.activity.GemsActivity;
import app.prinenix.view.activity.InviteFriends;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.MyReviews;
import app.prinenix.view.activity.PaymentsActivity;
import app.prinenix.view.activity.RankingActivity;
import app.prinenix.view.activity.RulesActivity;
import app.prinenix.view.activity.Signup;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.activity.Splash;
import app.prinenix.view.activity.WithdrawActivity;
import app.prinenix.view.dialog.AddRefferalCodeDialog;
import app.prinenix.view.dialog.DarkModeDialog;
import app.prinenix.view.dialog.JoinVipDialog;
import app.prinenix.view.dialog.LoginDialog;
import app.prinenix.view.dialog.LogoutDialog;
import app.prinenix.view.profile.PublicProfileActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * Request code passed with the image chooser in pickFromGallery. Because the chooser is
     * started through getActivity(), the result is delivered to the host activity's result
     * callback, not to this fragment.
     */
    private static final int REQUEST_SELECT_PICTURE = 1010;
    /**
     * Request codes handed to requestPermission; pickFromGallery passes the read code. The grant
     * result arrives at the host activity, because ActivityCompat.requestPermissions is called on
     * the activity rather than on the fragment.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    LinearLayout profileLayout, logout, contact, vipLayout, darkmode;
    LinearLayout rules, bookmarknews, uploadImg, reviews, clubLayout, payment, referral, about, faq, reminder, resetportfo, feedback, changelang;
    LinearLayout invite, bookmark, ranking, login_with_google;
    CardView cardWallet, cardLogin, cardInfo, cardBuy, cardGem;
    private AlertDialog mAlertDialog;
    /**
     * Static, so it holds whichever image view the most recent onCreateView of any instance bound;
     * the Glide callbacks in setUserVisibleHint and getUserLastInfo write the loaded bitmap
     * through this field.
     */
    public static CircleImageView imguser;
    private TextInputLayout inputLayoutEmail, inputLayoutPassword;
    private EditText inputUsername, inputPassword;
    TextView coinAmount, coinDollar, mojoodi, username, uploadImgText, logoutText, aboutText, changelangText,
            rankingText, rulesText, darkmodeText, faqText, resetportfoText, subscribeText, daysText, contactText,
            daysAmount, paymentText, btnSignup, btnForget, inviteText, bookmarkText, gemAmount,
            reviewsText, reminderText, bookmarkNewsText;
    /**
     * Set only by the getIpFrom response: true when the app language is not fa and the lookup
     * reports country code IR, false for any other reported country. ChooseLangDialog reads it to
     * decide whether the Persian row appears, so before that response arrives it is still false.
     */
    boolean isInIr = false;
    Configuration newConfig;
    Resources res;
    Locale locale;
    Button login;
    ImageView editProfile, langImg;
    NestedScrollView main_container;
    // Progress dialog
    private ProgressDialog pDialog;
    /**
     * Regular Persian-script font loaded in onCreateView; the validators apply it to their
     * TextInputLayout when they show an error, and the time-picker buttons use it as well.
     */
    private Typeface fatype;
    /**
     * Created in onCreateView only after the Google button listener is attached; the listener
     * reads it on a later click, and its null check covers a click before assignment.
     */
    ConnectionDetector cd;
    private String version;
    /**
     * Numeric app version taken from PackageInfo, or 0 when the lookup fails; checkLogin sends it
     * as the app_version form field.
     */
    int versionCode;
    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created; registering later, for example inside a click listener,
     * throws. The callback drops the result when the fragment is no longer attached, and otherwise
     * hands the returned intent to GoogleAuthHelper.
     */
    private final ActivityResultLauncher<Intent> googleSignInLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        FragmentActivity activity = getActivity();
                        if (activity == null || !isAdded()) {
                            return;
                        }
                        GoogleAuthHelper.handleSignInResult(activity, result.getData());
                    });

    /**
     * Builds the screen each time the view is created. Order matters in places: every view the
     * asynchronous getIpFrom callback touches is bound before that request is queued, and pDialog
     * must exist before a login click can reach checkLogin. All visibility choices read
     * preferences once here, so a preference changed while the screen is open takes effect only
     * after the view is rebuilt or setUserVisibleHint runs.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        // The exact code fa selects the Persian layout; any other value falls to the English
        // layout. Both layouts must define every id looked up below that is used without a null
        // check, or the later calls on those views throw.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        } else
            rootView = inflater.inflate(R.layout.fragment_profile_en, container, false);

        fatype = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans.ttf");
        profileLayout = rootView.findViewById(R.id.profileLayout);
        uploadImg = rootView.findViewById(R.id.uploadImg);
        logout = rootView.findViewById(R.id.logout);
        invite = rootView.findViewById(R.id.invite);
        referral = rootView.findViewById(R.id.referral);
        bookmark = rootView.findViewById(R.id.bookmark);
        feedback = rootView.findViewById(R.id.feedback);
        changelang = rootView.findViewById(R.id.changelang);
        ranking = rootView.findViewById(R.id.ranking);
        reviews = rootView.findViewById(R.id.reviews);
        reminder = rootView.findViewById(R.id.reminder);
        payment = rootView.findViewById(R.id.payment);
        contact = rootView.findViewById(R.id.contact);
        resetportfo = rootView.findViewById(R.id.resetportfo);
        about = rootView.findViewById(R.id.about);
        faq = rootView.findViewById(R.id.faq);
        bookmarknews = rootView.findViewById(R.id.bookmarknews);
        imguser = rootView.findViewById(R.id.store_image);
        btnSignup = rootView.findViewById(R.id.btnSignup);
        btnForget = rootView.findViewById(R.id.btnForget);
        cardInfo = rootView.findViewById(R.id.card_info);
        cardLogin = rootView.findViewById(R.id.card_login);
        cardWallet = rootView.findViewById(R.id.card_wallet);
        cardBuy = rootView.findViewById(R.id.cardBuy);
        cardGem = rootView.findViewById(R.id.cardGem);
        rules = rootView.findViewById(R.id.rules);
        vipLayout = rootView.findViewById(R.id.vipLayout);
        login_with_google = rootView.findViewById(R.id.login_google);
        clubLayout = rootView.findViewById(R.id.clubLayout);
        darkmode = rootView.findViewById(R.id.darkmode);
        inputUsername = rootView.findViewById(R.id.username);
        inputPassword = rootView.findViewById(R.id.password);
        username = rootView.findViewById(R.id.usernamewallet);
        coinAmount = rootView.findViewById(R.id.coinAmount);
        gemAmount = rootView.findViewById(R.id.gemAmount);
        coinDollar = rootView.findViewById(R.id.coinDollar);
        faqText = rootView.findViewById(R.id.faqText);
        bookmarkNewsText = rootView.findViewById(R.id.bookmarkNewsText);
        mojoodi = rootView.findViewById(R.id.mojoodi);
        daysAmount = rootView.findViewById(R.id.daysAmount);
        daysText = rootView.findViewById(R.id.daysText);
        subscribeText = rootView.findViewById(R.id.subscribeText);
        changelangText = rootView.findViewById(R.id.changelangText);
        paymentText = rootView.findViewById(R.id.paymentText);
        contactText = rootView.findViewById(R.id.contactText);
        resetportfoText = rootView.findViewById(R.id.resetportfoText);
        langImg = rootView.findViewById(R.id.langImg);
        editProfile = rootView.findViewById(R.id.editProfile);
        // Contact and FAQ rows exist only for the fa language; for any other language GONE removes
        // them so they take no space in the list.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            contact.setVisibility(View.VISIBLE);
            faq.setVisibility(View.VISIBLE);
        } else {
            contact.setVisibility(View.GONE);
            faq.setVisibility(View.GONE);
        }
        // Queued only after changelang and langImg are bound, because its response writes to both.
        // Volley delivers the response on the main thread later, so the remaining lookups and
        // listeners below finish first.
        getIpFrom();
        darkmodeText = rootView.findViewById(R.id.darkmodeText);
        rankingText = rootView.findViewById(R.id.rankingText);
        rulesText = rootView.findViewById(R.id.rulesText);
        aboutText = rootView.findViewById(R.id.aboutText);
        logoutText = rootView.findViewById(R.id.logoutText);
        uploadImgText = rootView.findViewById(R.id.uploadImgText);
        reminderText = rootView.findViewById(R.id.reminderText);
        reviewsText = rootView.findViewById(R.id.reviewsText);
        bookmarkText = rootView.findViewById(R.id.bookmarkText);
        inviteText = rootView.findViewById(R.id.inviteText);
        main_container = rootView.findViewById(R.id.main_container);

        login = rootView.findViewById(R.id.login);

        // Any exception while attaching this listener is swallowed, and the rest of onCreateView
        // continues.
        try {
            editProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), ChangeImage.class);
                    startActivity(i);

                }
            });
        } catch (Exception e) {

        }

        // Only under the fa language is the Google button removed, and only when the remote flag
        // equals the string 0; in English it keeps its layout visibility. The null check allows a
        // layout without the button.
        if (login_with_google != null && AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            if (AppController.getInstance().getPrefManger().getShowGoogleLoginInFa().compareTo("0") == 0) {
                login_with_google.setVisibility(View.GONE);
            }
        }

        // VIP entry points need both conditions. Example: flag on with language fa shows vipLayout
        // and cardBuy; flag on with en hides both; flag off hides both whatever the language.
        if (AppController.getInstance().getPrefManger().getShowSignalButtonBottombar()) {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                vipLayout.setVisibility(View.VISIBLE);
                cardBuy.setVisibility(View.VISIBLE);
            } else {
                vipLayout.setVisibility(View.GONE);
                cardBuy.setVisibility(View.GONE);
            }
        } else {
            vipLayout.setVisibility(View.GONE);
            cardBuy.setVisibility(View.GONE);
        }

        // The listener checks attachment first because a click can arrive while the fragment is
        // detaching. Without a connection it stops with a toast instead of starting the Google
        // flow.
        if (login_with_google != null) {
            login_with_google.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentActivity activity = getActivity();
                    if (activity == null || !isAdded()) {
                        return;
                    }
                    if (cd != null && !cd.isConnectingToInternet()) {
                        Toast.makeText(activity, R.string.nonet, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    GoogleAuthHelper.startSignIn(activity, googleSignInLauncher);
                }
            });
        }

        cd = new ConnectionDetector(getActivity());

        Typeface DinBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINBold.ttf");
        Typeface IsansBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        // If the package lookup fails, version falls back to an empty name and code 0, so
        // checkLogin still has values to send.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = (packageInfo != null) ? packageInfo.versionName : "";
        versionCode = (packageInfo != null) ? packageInfo.versionCode : 0;
        coinAmount.setTypeface(DinBold);
        gemAmount.setTypeface(DinBold);
        coinDollar.setTypeface(DinBold);
        username.setTypeface(DinBold);
        btnSignup.setTypeface(IsansBold);
        mojoodi.setTypeface(IsansBold);

        daysText.setTypeface(IsansBold);
        daysAmount.setTypeface(IsansBold);

        // Masks the characters on screen only; checkLogin reads the unmasked text from the field.
        inputPassword.setTransformationMethod(new PasswordTransformationMethod());

        // Each watcher re-runs its field's validator after every edit, so the error shows as soon
        // as a field becomes blank and clears once it has text again.
        inputUsername.addTextChangedListener(new MyTextWatcher(inputUsername));
        inputPassword.addTextChangedListener(new MyTextWatcher(inputPassword));

        inputLayoutEmail = (TextInputLayout) rootView.findViewById(R.id.input_user);
        inputLayoutPassword = (TextInputLayout) rootView.findViewById(R.id.input_password);

        inputPassword.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans.ttf"));
        inputLayoutPassword.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans.ttf"));

        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        // The dialog is created once per view and reused by checkLogin, which shows it and swaps
        // this message for the sending text.
        pDialog.setMessage(getString(R.string.gettingdata));

        // Club layout visibility follows a single preference flag, independent of language.
        if (AppController.getInstance().getPrefManger().getShowClubLayout()) {
            clubLayout.setVisibility(View.VISIBLE);
        } else {
            clubLayout.setVisibility(View.GONE);
        }

        // Dark mode swaps the screen background, the info card and the color of every menu label;
        // a label added to the layout needs an entry in both branches or it keeps one theme's
        // color.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            cardInfo.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            inviteText.setTextColor(getResources().getColor(R.color.white));
            bookmarkText.setTextColor(getResources().getColor(R.color.white));
            reviewsText.setTextColor(getResources().getColor(R.color.white));
            reminderText.setTextColor(getResources().getColor(R.color.white));
            uploadImgText.setTextColor(getResources().getColor(R.color.white));
            logoutText.setTextColor(getResources().getColor(R.color.white));
            aboutText.setTextColor(getResources().getColor(R.color.white));
            rulesText.setTextColor(getResources().getColor(R.color.white));
            rankingText.setTextColor(getResources().getColor(R.color.white));
            darkmodeText.setTextColor(getResources().getColor(R.color.white));
            bookmarkNewsText.setTextColor(getResources().getColor(R.color.white));
            changelangText.setTextColor(getResources().getColor(R.color.white));
            paymentText.setTextColor(getResources().getColor(R.color.white));
            contactText.setTextColor(getResources().getColor(R.color.white));
            faqText.setTextColor(getResources().getColor(R.color.white));
            resetportfoText.setTextColor(getResources().getColor(R.color.white));
        } else {
            main_container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            cardInfo.setCardBackgroundColor(getResources().getColor(R.color.white));
            inviteText.setTextColor(getResources().getColor(R.color.grayText));
            bookmarkText.setTextColor(getResources().getColor(R.color.grayText));
            reviewsText.setTextColor(getResources().getColor(R.color.grayText));
            reminderText.setTextColor(getResources().getColor(R.color.grayText));
            uploadImgText.setTextColor(getResources().getColor(R.color.grayText));
            logoutText.setTextColor(getResources().getColor(R.color.grayText));
            aboutText.setTextColor(getResources().getColor(R.color.grayText));
            rulesText.setTextColor(getResources().getColor(R.color.grayText));
            rankingText.setTextColor(getResources().getColor(R.color.grayText));
            darkmodeText.setTextColor(getResources().getColor(R.color.grayText));
            bookmarkNewsText.setTextColor(getResources().getColor(R.color.grayText));
            changelangText.setTextColor(getResources().getColor(R.color.grayText));
            paymentText.setTextColor(getResources().getColor(R.color.grayText));
            contactText.setTextColor(getResources().getColor(R.color.grayText));
            faqText.setTextColor(getResources().getColor(R.color.grayText));
            resetportfoText.setTextColor(getResources().getColor(R.color.grayText));
        }

        // Opens the single article screen with a fixed item id passed as a string extra under the
        // key id.
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SingleNews.class);
                i.putExtra("id", "2517");
                startActivity(i);
            }
        });

        // Wallet card leads to withdrawal; users only see it when logged in, since the logged-out
        // branch below removes the card.
        cardWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), WithdrawActivity.class);
                startActivity(i);
            }
        });

        // Gem card opens the gems screen; like the wallet card it sits inside content hidden when
        // logged out.
        cardGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), GemsActivity.class);
                startActivity(i);
            }
        });

        // Only reachable when the VIP conditions above left cardBuy visible.
        cardBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new JoinVipDialog(getActivity()).show();
            }
        });

        // Dark mode is changed inside the dialog; this screen's colors were chosen earlier in
        // onCreateView and are not reapplied here.
        darkmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DarkModeDialog(getActivity()).show();
            }
        });

        rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), RulesActivity.class);
                startActivity(i);
            }
        });

        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), PaymentsActivity.class);
                startActivity(i);
            }
        });

        // Sign-up link sits on the login card, so it is only visible to logged-out users.
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent go = new Intent(getActivity(), Signup.class);
                startActivity(go);
            }
        });

        ranking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), RankingActivity.class);
                startActivity(i);
            }
        });

        bookmarknews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), BookmarkList.class);
                startActivity(i);
            }
        });

        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent go = new Intent(getActivity(), InviteFriends.class);
                startActivity(go);
            }
        });
        reviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent go = new Intent(getActivity(), MyReviews.class);
                startActivity(go);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ContactDialog(getActivity()).show();
            }
        });

        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ReminderDialog(getActivity()).show();

            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AboutActivity.class);
                startActivity(i);
            }
        });

        // Switches the main bottom navigation to its third page, index 2, entirely through static
        // fields of MainActivity, so the pager, its adapter and the bottom bar must already exist
        // there. The flag is raised before the pager moves, so it is already set when that page
        // becomes current.
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.isBookmark = true;

                MainActivity.mBottomNavigationViewPager.setCurrentItem(2, true);
                MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                MainActivity.bottomBar.selectTabAtPosition(2);

            }
        });

        // Referral code entry is handed to its own dialog; nothing on this screen changes
        // afterwards.
        referral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AddRefferalCodeDialog(getActivity()).show();
            }
        });

        // Logout is delegated to LogoutDialog; this fragment does not clear any preference itself.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LogoutDialog(getActivity()).show();

            }
        });

        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent go = new Intent(getActivity(), ForgetPasswordActivity.class);
                startActivity(go);
            }
        });

        // Passes an empty id, so the reset request carries no coin field; see getParams in
        // DeleteDialog.
        resetportfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeleteDialog(getActivity(), "").show();
            }
        });

        // The menu row and the language icon both open the same dialog; their visibility is set
        // later by the getIpFrom response.
        changelang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChooseLangDialog(getActivity()).show();
            }
        });

        langImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChooseLangDialog(getActivity()).show();
            }
        });

        // The validators run in order and the first failure stops the login. validateEmail only
        // rejects blank text, so a username or a phone number passes as well.
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Check for a valid email address.
                if (!validateEmail()) {
                    return;
                }

                // Check for a valid password.
                if (!validatePassword()) {
                    return;
                }

                checkLogin(ServerUrls.URL + "oauth/token");
            }
        });

        // Submits on the keyboard's search or done action, or on a hardware Enter key-down.
        // Returning true consumes the event; with Shift held it returns false so the editor
        // handles the key itself.
        inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {


                    if (event != null && event.isShiftPressed()) {
                        return false;
                    } else {


                        checkLogin(ServerUrls.URL + "oauth/token");


                        return true;
                    }
                }
                return false;

            }
        });

        // Any tap on the profile header opens the login dialog, whatever the stored login state.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new LoginDialog(getActivity()).show();
            }
        });

        uploadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ChangeImage.class);
                startActivity(i);
            }
        });

        // Fills the wallet card from stored values only; fresh numbers arrive later through
        // getUserLastInfo when setUserVisibleHint reports the page visible. Example: stored coins
        // 1500 and 3.2 in USD display as 1500 and ~ $3.2.
        if (AppController.getInstance().getPrefManger().getLogin()) {
            username.setText(AppController.getInstance().getPrefManger().getUserName());
            cardLogin.setVisibility(View.GONE);
            editProfile.setVisibility(View.VISIBLE);
            cardWallet.setVisibility(View.VISIBLE);
            cardInfo.setVisibility(View.VISIBLE);
            coinAmount.setText("" + AppController.getInstance().getPrefManger().getUserCoins());
            coinDollar.setText("~ $" + AppController.getInstance().getPrefManger().getUserCoinsInUsd());
            gemAmount.setText("" + AppController.getInstance().getPrefManger().getUserGems());
            Log.d("userImg", AppController.getInstance().getPrefManger().getUserImage() + " --");
            // An empty stored image URL skips Glide, leaving the layout's default picture in
            // place.
            if (AppController.getInstance().getPrefManger().getUserImage().compareTo("") != 0) {
                Glide.with(getActivity()).load(AppController.getInstance().getPrefManger().getUserImage()).thumbnail(1.0f).into(imguser);
            }

            // The avatar opens the public profile of the stored user id; the listener is only
            // attached in the logged-in branch.
            imguser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), PublicProfileActivity.class);
                    i.putExtra("userId", AppController.getInstance().getPrefManger().getUserId());
                    startActivity(i);

                }
            });

        } else {
            // Logged-out users see only the login card; the edit button, wallet and info cards are
            // removed from layout.
            editProfile.setVisibility(View.GONE);
            cardLogin.setVisibility(View.VISIBLE);
            cardWallet.setVisibility(View.GONE);
            cardInfo.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Delegates to HomeNavigator with the league key; the View parameter gives the method a click
     * handler's shape and is not read.
     */
    private void openLeague(View v) {
        HomeNavigator.open(getActivity(), "league");
    }

    /**
     * The target is named by a class-name string, so no compile-time reference to it is needed.
     * When the installed build declares no such activity, startActivity throws, and the catch
     * shows a toast with the text Lang.t returns instead of crashing.
     */
    private void openMarketPulseDebug(View v) {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "app.prinenix.view.pulse.MarketPulseActivity");
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), Lang.t("فقط در بیلد دیباگ", "Debug builds only"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as openMarketPulseDebug, for the gems screen class named in the string below.
     */
    private void openGemsV2(View v) {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "app.prinenix.view.gems.GemsV2Activity");
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), Lang.t("فقط در بیلد دیباگ", "Debug builds only"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as openMarketPulseDebug, for the wheel screen class named below.
     */
    private void openWheelV2(View v) {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "app.prinenix.view.wheel.WheelV2Activity");
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), Lang.t("فقط در بیلد دیباگ", "Debug builds only"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as openMarketPulseDebug, for the referral screen class named below.
     */
    private void openReferralV2(View v) {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "app.prinenix.view.referral.ReferralV2Activity");
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), Lang.t("فقط در بیلد دیباگ", "Debug builds only"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as openMarketPulseDebug, for the withdrawal screen class named below.
     */
    private void openWithdrawalV2(View v) {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "app.prinenix.view.withdrawal.WithdrawalV2Activity");
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), Lang.t("فقط در بیلد دیباگ", "Debug builds only"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as openMarketPulseDebug, for the leaderboard screen class named below.
     */
    private void openLeaderboardV2(View v) {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "app.prinenix.view.leaderboard.LeaderboardV2Activity");
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), Lang.t("فقط در بیلد دیباگ", "Debug builds only"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as openMarketPulseDebug, for the profile screen class named below.
     */
    private void openProfileV2(View v) {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "app.prinenix.view.profile.ProfileV2Activity");
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), Lang.t("فقط در بیلد دیباگ", "Debug builds only"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the login form to the given URL and handles the outcome asynchronously on the main
     * thread. The progress dialog is shown before the request is queued; the response path
     * dismisses it and the error path hides it. Volley calls getParams when it sends the request,
     * so the input fields are read at that moment, not when checkLogin is called.
     */
    public void checkLogin(String URL) {
        pDialog.show();
        pDialog.setMessage(getString(R.string.senddata));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see login", response.toString());

                try {
                    // A body that is not JSON throws here and skips to the catch, leaving all
                    // preferences unchanged.
                    JSONObject resp = new JSONObject(response);
                    if (resp.has("access_token")) {
                        // login_info is read before anything is stored, so a body with a token but
                        // no login_info changes no preference.
                        JSONObject userInfo = resp.getJSONObject("login_info");
                        // Marks the session logged in, then stores both tokens and the account
                        // fields. Every getString here is required, while userImage and gems are
                        // optional and checked with has first.
                        AppController.getInstance().getPrefManger().setLogin();
                        AppController.getInstance().getPrefManger().setUserToken(resp.getString("access_token"));
                        AppController.getInstance().getPrefManger().setRefreshToken(resp.getString("refresh_token"));
                        AppController.getInstance().getPrefManger().setUserId(userInfo.getString("userId"));
                        AppController.getInstance().getPrefManger().setUserName(userInfo.getString("username"));
                        AppController.getInstance().getPrefManger().setEmail(userInfo.getString("email"));
                        AppController.getInstance().getPrefManger().setMobile(userInfo.getString("mobile"));

                        if (userInfo.has("userImage"))
                            AppController.getInstance().getPrefManger().setUserImage(userInfo.getString("userImage"));
                        AppController.getInstance().getPrefManger().setUserDaysInRows(userInfo.getString("userDaysInRows"));
                        AppController.getInstance().getPrefManger().setUserCoins(userInfo.getString("coins"));
                        if (userInfo.has("gems"))
                            AppController.getInstance().getPrefManger().setUserGems(userInfo.getString("gems"));
                        AppController.getInstance().getPrefManger().setUserCoinsInUsd(userInfo.getString("coinsInUsd"));
                        // The account's own referral code is set to its username.
                        AppController.getInstance().getPrefManger().setUserOwnRefCode(userInfo.getString("username"));
                        // Android's org.json getString turns a JSON null into the text null, so
                        // this comparison skips storing a referral code the server sent as null.
                        if (userInfo.getString("referralCode").compareTo("null") != 0 && userInfo.getString("referralCode") != null) {
                            AppController.getInstance().getPrefManger().setUserSetRefCode(userInfo.getString("referralCode"));
                        }

                        // After storing, the host activity is replaced by a fresh MainActivity, so
                        // every screen rebuilds with the logged-in state.
                        Toasty.success(getActivity(), R.string.successlogin, Toast.LENGTH_LONG).show();
                        Intent go = new Intent(getActivity(), MainActivity.class);
                        startActivity(go);
                        getActivity().finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after success, a body without a token, and a parse failure alike.
                // dismiss() keeps pDialog reusable too: the next show() attaches it again.
                pDialog.dismiss();
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                // Only a ServerError that carries a response is examined further; timeouts,
                // connection failures and other error types end here with the log line and the
                // hidden dialog.
                pDialog.hide();
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        // Now you can use any deserializer to make sense of data
                        JSONObject obj = new JSONObject(res);
                        Log.d("errorre", res.toString() + " -");
                        // A status of the string 400 shows the server's own status_text; any other
                        // status shows the generic error text. A body that is not JSON or lacks
                        // status throws and is only printed, with no toast.
                        if (obj.getString("status").compareTo("400") == 0) {
                            pDialog.hide();
                            Toast.makeText(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        } else {
                            pDialog.hide();
                            Toast.makeText(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e1) {

                        e1.printStackTrace();
                    }

                }


            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // The text of the one input field is sent under both the username and the mobile
                // keys.
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                params.put("username", inputUsername.getText().toString());
                params.put("mobile", inputUsername.getText().toString());
                params.put("password", inputPassword.getText().toString());

                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "password");
                // Device name, numeric version and the stored device code go with every login;
                // najva_id is always sent empty.
                params.put("phone_model", getDeviceName());
                params.put("app_version", "" + versionCode);
                params.put("najva_id", "");
                params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());

                return checkParams(params);
            }

            // Putting a new value for a key already in a HashMap is not a structural change, so
            // replacing nulls inside the entrySet loop does not throw
            // ConcurrentModificationException. Null values become empty strings and no key is
            // removed.
            private Map<String, String> checkParams(Map<String, String> map) {

                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Looks up the device's country from its public IP and, from that answer, the language and two
     * preference flags, decides whether the language controls show. Network or server errors are
     * only logged, leaving the layout's default visibility and isInIr false.
     */
    private void getIpFrom() {
        Log.d("ipapi", "http://ip-api.com/json");
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, "http://ip-api.com/json", null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see ip api", response.toString());
                        if (response.toString().compareTo("[{}]") != 0) {
                            try {
                                // With language fa both controls always show and isInIr is left as
                                // it was.
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                    langImg.setVisibility(View.VISIBLE);
                                    changelang.setVisibility(View.VISIBLE);
                                } else if (response.getString("countryCode").compareTo("IR") == 0) {
                                    langImg.setVisibility(View.VISIBLE);
                                    changelang.setVisibility(View.VISIBLE);
                                    isInIr = true;
                                } else {
                                    // Example: language en, country DE, CanChangeAppLang yes and
                                    // CanChangeAppLangWithoutLogin no leave the menu row visible
                                    // and the icon hidden.
                                    isInIr = false;
                                    if (AppController.getInstance().getPrefManger().getCanChangeAppLang().compareTo("yes") == 0) {
                                        changelang.setVisibility(View.VISIBLE);
                                    } else {
                                        changelang.setVisibility(View.GONE);
                                    }
                                    if (AppController.getInstance().getPrefManger().getCanChangeAppLangWithoutLogin().compareTo("yes") == 0) {
                                        langImg.setVisibility(View.VISIBLE);
                                    } else {
                                        langImg.setVisibility(View.GONE);
                                    }


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(getRequest);
    }

    /**
     * Only rejects input that is blank after trimming; no address format is checked. On failure it
     * shows the error on the layout, switches the layout to the Persian-script font and moves
     * focus to the field.
     */
    private boolean validateEmail() {
        String email = inputUsername.getText().toString().trim();

        if (email.isEmpty()) {
            inputLayoutEmail.setError(getString(R.string.err_msg_username));
            inputLayoutEmail.setTypeface(fatype);
            requestFocus(inputUsername);
            return false;

        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Joins maker and model unless the model already starts with the maker. Example: maker, x1
     * gives Maker x1; maker, maker x1 gives Maker X1. The prefix test is case-sensitive, so Maker
     * with maker x1 yields Maker maker x1.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    // Upper-cases the first letter of every word
    private static String capitalize(String s) {
        // Null and empty strings are returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        // Capitalization resets only after whitespace, and non-letters do not consume it. Example:
        // 2nd gen becomes 2Nd Gen, and a b-c becomes A B-c.
        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase += c;
            }
        }
        return phrase;
    }

    /**
     * Validating password
     */
    private boolean validatePassword() {
        // Only blank or whitespace-only passwords fail; length and content are not checked.
        // Example: three spaces trim to empty and fail, while any single character passes.
        if (inputPassword.getText().toString().trim().isEmpty()) {
            inputLayoutPassword.setError(getString(R.string.err_msg_password));
            inputLayoutPassword.setTypeface(fatype);
            requestFocus(inputPassword);
            return false;
        } else {
            inputLayoutPassword.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * True only for a non-empty string that fully matches Android's built-in email pattern; null
     * counts as empty and returns false.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The soft keyboard is forced visible on the host window only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Without the read-storage grant it asks for permission and returns without opening anything,
     * so the user has to trigger it again after granting. With the grant it opens a chooser for
     * any image type through the host activity.
     */
    public void pickFromGallery() {
        // Check if we have read permission
        int readPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            Log.d("pic gallery", "need");
            requestPermission(getString(R.string.permission_read_storage_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            Log.d("pic gallery", "intent");
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            getActivity().startActivityForResult(Intent.createChooser(
                    intent,
                    getString(R.string.label_select_picture)),
                    REQUEST_SELECT_PICTURE
            );
        }
    }

    /**
     * The rationale test is made for the write permission. When a rationale is due, the dialog's
     * positive button requests read and write together; otherwise only read is requested, with the
     * same request code in both cases.
     */
    protected void requestPermission(final String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Builds and shows the dialog in one step, keeping a reference in mAlertDialog. The negative
     * listener may be null, in which case the button just closes the dialog.
     */
    protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                   @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   @NonNull String positiveText,
                                   @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   @NonNull String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        mAlertDialog = builder.show();
    }

    /**
     * Called by the host with true when this fragment becomes the visible page, and possibly
     * before the view exists. Any exception in the refresh, such as one from an unbound view, is
     * swallowed and the page keeps its previous state. The logged-in branch shows stored values at
     * once; getUserLastInfo then overwrites them with server values, including gems, which this
     * branch does not set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("isVisibleToUser", isVisibleToUser + " -");
        if (isVisibleToUser) {
            try {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    username.setText(AppController.getInstance().getPrefManger().getUserName());
                    cardLogin.setVisibility(View.GONE);
                    cardWallet.setVisibility(View.VISIBLE);
                    cardInfo.setVisibility(View.VISIBLE);
                    coinAmount.setText("" + AppController.getInstance().getPrefManger().getUserCoins());
                    coinDollar.setText("~ $" + AppController.getInstance().getPrefManger().getUserCoinsInUsd());
                    if (AppController.getInstance().getPrefManger().getUserImage().compareTo("") != 0) {
                        // Loads the image as a bitmap into an anonymous target tied to this
                        // fragment's lifecycle, then sets it on the static avatar field.
                        Glide.with(this).asBitmap().load(AppController.getInstance().getPrefManger().getUserImage())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        imguser.setImageBitmap(resource);
                                    }
                                });
                    }
                    getUserLastInfo();
                } else {
                    cardLogin.setVisibility(View.VISIBLE);
                    cardWallet.setVisibility(View.GONE);
                    cardInfo.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Posts to the users/coins endpoint and, if the fragment is still attached, stores the
     * returned balances and subscription state in preferences and on screen. The token used
     * depends on the login flag read when Volley builds the headers. Errors are only logged,
     * leaving the stored values as they were.
     */
    private void getUserLastInfo() {
        String URL = ServerUrls.URL + "users/coins";
        Log.d("coinurl", URL);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response may arrive after the fragment has been detached; without
                        // this check getString and the view updates would run against a detached
                        // fragment.
                        if (isAdded() && getActivity() != null) {
                            Log.d("see dataa", response.toString());
                            if (response.toString().compareTo("[{}]") != 0) {
                                JSONObject content;
                                try {
                                    // Every key in this block is required: a missing content,
                                    // coins, gems, coinsInUsd or userDaysInRows throws, and the
                                    // return below then skips the subscription handling. Values
                                    // already stored before the failing key stay stored.
                                    content = response.getJSONObject("content");
                                    AppController.getInstance().getPrefManger().setUserCoins(content.getString("coins"));
                                    AppController.getInstance().getPrefManger().setUserGems(content.getString("gems"));
                                    AppController.getInstance().getPrefManger().setUserCoinsInUsd(content.getString("coinsInUsd"));
                                    AppController.getInstance().getPrefManger().setUserDaysInRows(content.getString("userDaysInRows"));
                                    coinAmount.setText("" + AppController.getInstance().getPrefManger().getUserCoins());
                                    gemAmount.setText("" + AppController.getInstance().getPrefManger().getUserGems());
                                    coinDollar.setText("~ $" + AppController.getInstance().getPrefManger().getUserCoinsInUsd());
                                    // Only a present, non-empty image URL replaces the avatar and
                                    // the stored image; an absent or empty one keeps the previous
                                    // picture.
                                    if (content.has("userImage") && content.getString("userImage").compareTo("") != 0) {
                                        Glide.with(getActivity()).asBitmap()
                                                .load(content.getString("userImage"))
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                        imguser.setImageBitmap(resource);
                                                    }
                                                });
                                        AppController.getInstance().getPrefManger().setUserImage(content.getString("userImage"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    // Each entry in the loop writes the same preferences and
                                    // views, so the last entry in the array decides the final
                                    // state. Example: a valid club_full entry followed by an
                                    // invalid signal entry ends with VIP and club off and zero
                                    // days.
                                    if (content.has("userSubscriptions")) {
                                        if (content.getJSONArray("userSubscriptions").length() > 0) {
                                            JSONArray subscriptions = content.getJSONArray("userSubscriptions");
                                            for (int i = 0; i < subscriptions.length(); i++) {
                                                JSONObject subscription = subscriptions.getJSONObject(i);
                                                if (subscription.getString("type").compareTo("club_full") == 0) {
                                                    if (subscription.getBoolean("isValid")) {
                                                        daysText.setText(Lang.t("\u0627\u0634\u062a\u0631\u0627\u06a9 \u06a9\u0644\u0627\u0628 \u0628\u0647 \u0647\u0645\u0631\u0627\u0647 \u0633\u06cc\u06af\u0646\u0627\u0644:",
                                                                "Club subscription with signals:"));
                                                        AppController.getInstance().getPrefManger().setVipMember(true);
                                                        AppController.getInstance().getPrefManger().setClubMember(true);
                                                        // Expiry is parsed as midnight local time and
                                                        // compared with now; toDays truncates toward zero.
                                                        // Example: at 10:00 with expiry three days ahead,
                                                        // diff is 2 days 14 hours, so 2 days show; expiring
                                                        // today gives minus 10 hours, which becomes 0.
                                                        String expiresAt = subscription.getString("subscriptionExpiresAt");
                                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                                        Date date = null;
                                                        try {
                                                            date = format.parse(expiresAt);
                                                            System.out.println(date);
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                        long diff = date.getTime() - Calendar.getInstance().getTimeInMillis();
                                                        long days = TimeUnit.MILLISECONDS.toDays(diff);
                                                        AppController.getInstance().getPrefManger().setClubAmount(days);
                                                        // Zero or negative counts are stored and shown as 0
                                                        // and offer a new subscription instead of an
                                                        // extension.
                                                        if (days > 0) {
                                                            daysAmount.setText(days + " " + getString(R.string.day2));
                                                            subscribeText.setText(getString(R.string.extend));
                                                        } else {
                                                            AppController.getInstance().getPrefManger().setClubAmount(0L);
                                                            daysAmount.setText("0 " + getString(R.string.day2));
                                                            subscribeText.setText(getString(R.string.getsubscribe));
                                                        }
                                                    } else {
                                                        // An invalid club subscription clears both
                                                        // membership flags and the stored day count.
                                                        AppController.getInstance().getPrefManger().setVipMember(false);
                                                        AppController.getInstance().getPrefManger().setClubMember(false);
                                                        AppController.getInstance().getPrefManger().setClubAmount(0L);
                                                        daysAmount.setText("0 " + getString(R.string.day2));
                                                        subscribeText.setText(getString(R.string.getsubscribe));
                                                    }
                                                } else if (subscription.getString("type").compareTo("signal") == 0) {
                                                    if (subscription.getBoolean("isValid")) {
                                                        daysText.setText(Lang.t("\u0627\u0634\u062a\u0631\u0627\u06a9 \u0633\u06cc\u06af\u0646\u0627\u0644:",
                                                                "Signal subscription:"));
                                                        // A valid signal subscription sets VIP but
                                                        // explicitly clears club membership; the day count
                                                        // is computed the same way as for club_full.
                                                        AppController.getInstance().getPrefManger().setVipMember(true);
                                                        AppController.getInstance().getPrefManger().setClubMember(false);
                                                        String expiresAt = subscription.getString("subscriptionExpiresAt");
                                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                                        Date date = null;
                                                        try {
                                                            date = format.parse(expiresAt);
                                                            System.out.println(date);
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                        long diff = date.getTime() - Calendar.getInstance().getTimeInMillis();
                                                        long days = TimeUnit.MILLISECONDS.toDays(diff);
                                                        AppController.getInstance().getPrefManger().setClubAmount(days);
                                                        if (days > 0) {
                                                            daysAmount.setText(days + " " + getString(R.string.day2));
                                                            subscribeText.setText(getString(R.string.extend));
                                                        } else {
                                                            AppController.getInstance().getPrefManger().setClubAmount(0L);
                                                            daysAmount.setText("0 " + getString(R.string.day2));
                                                            subscribeText.setText(getString(R.string.getsubscribe));
                                                        }
                                                    } else {
                                                        AppController.getInstance().getPrefManger().setVipMember(false);
                                                        AppController.getInstance().getPrefManger().setClubMember(false);
                                                        AppController.getInstance().getPrefManger().setClubAmount(0L);
                                                        daysAmount.setText("0 " + getString(R.string.day2));
                                                        subscribeText.setText(getString(R.string.getsubscribe));
                                                    }
                                                } else {
                                                    // Any other subscription type resets both flags and
                                                    // shows zero days under the club heading.
                                                    daysText.setText(Lang.t("\u0627\u0634\u062a\u0631\u0627\u06a9 \u06a9\u0644\u0627\u0628:",
                                                            "Club subscription:"));
                                                    AppController.getInstance().getPrefManger().setVipMember(false);
                                                    AppController.getInstance().getPrefManger().setClubMember(false);
                                                    AppController.getInstance().getPrefManger().setClubAmount(0L);
                                                    daysAmount.setText("0 " + getString(R.string.day2));
                                                    subscribeText.setText(getString(R.string.getsubscribe));
                                                }
                                            }
                                        } else {
                                            // An empty subscription array shows zero days under
                                            // the club heading and clears both flags, but leaves
                                            // the stored club day count untouched.
                                            daysAmount.setText("0 " + getString(R.string.day2));
                                            daysText.setText(Lang.t("\u0627\u0634\u062a\u0631\u0627\u06a9 \u06a9\u0644\u0627\u0628:",
                                                    "Club subscription:"));
                                            AppController.getInstance().getPrefManger().setVipMember(false);
                                            AppController.getInstance().getPrefManger().setClubMember(false);
                                        }
                                    } else {
                                        // A response without the subscriptions key is handled like
                                        // an empty array.
                                        daysAmount.setText("0 " + getString(R.string.day2));
                                        daysText.setText(Lang.t("\u0627\u0634\u062a\u0631\u0627\u06a9 \u06a9\u0644\u0627\u0628:",
                                                "Club subscription:"));
                                        AppController.getInstance().getPrefManger().setVipMember(false);
                                        AppController.getInstance().getPrefManger().setClubMember(false);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
            }
        }) {
            // Logged-in users authenticate with their own token, otherwise the stored general
            // token is sent; the local header carries the current app language.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Adds nothing to the base behavior; the data refresh happens in setUserVisibleHint.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The view's id selects the check. Only password and username trigger validation, and
     * any other id does nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Both fields share this watcher class, so each instance switches on the view it was built
         * with.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.password:
                    validatePassword();
                    break;
                case R.id.username:
                    validateEmail();
                    break;
            }
        }
    }

    /**
     * Dialog for the daily reminder. The switch stores the on or off preference, Timepicker
     * schedules a repeating alarm, and switching off cancels it. All three build their
     * PendingIntent the same way, with request code 0 and ReminderAlarmService as target, so the
     * cancel finds the scheduled alarm.
     */
    public class ReminderDialog extends Dialog {
        public Activity c;
        public Dialog d;
        Button cancel, time;
        RelativeLayout reminderLayout;
        RelativeLayout farsi;
        RelativeLayout top_layout;
        Button ok;
        RadioButton radioEnglish, radioFarsi;
        Switch switchReminder;
        CardView card_view;
        TextView kind, text, timeText;
        AlarmManager am;
        PendingIntent pIntent;

        /**
         * The activity is kept in c so the nested Timepicker can be created on it.
         */
        public ReminderDialog(@NonNull Activity c) {
            super(c);
            this.c = c;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Layout choice mirrors onCreateView: fa gets the Persian layout, anything else the
            // English one.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                setContentView(R.layout.dialog_reminder);
            } else
                setContentView(R.layout.dialog_reminder_en);

            time = findViewById(R.id.time);
            kind = findViewById(R.id.kind);
            text = findViewById(R.id.text);
            top_layout = findViewById(R.id.top_layout);
            timeText = findViewById(R.id.timeText);
            reminderLayout = findViewById(R.id.reminderLayout);
            switchReminder = findViewById(R.id.switchReminder);
            card_view = findViewById(R.id.card_view);
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                card_view.setCardBackgroundColor(getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                kind.setTextColor(getResources().getColor(R.color.white));
                text.setTextColor(getResources().getColor(R.color.white));
                timeText.setTextColor(getResources().getColor(R.color.white));
            } else {
                card_view.setCardBackgroundColor(getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(getResources().getColor(R.color.white));
                kind.setTextColor(getResources().getColor(R.color.grayText));
                text.setTextColor(getResources().getColor(R.color.grayText));
                timeText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }

            // Shows the stored time text, whatever the switch state.
            timeText.setText(AppController.getInstance().getPrefManger().getTime());

            // When the reminder is stored as on, pIntent is built for it here; Timepicker rebuilds
            // it with the same request code before scheduling.
            if (AppController.getInstance().getPrefManger().getCheckbox()) {
                switchReminder.setChecked(true);
                reminderLayout.setVisibility(View.VISIBLE);

                Intent intent = new Intent(getActivity(), ReminderAlarmService.class);
                // From Android 12 every PendingIntent must declare mutability, so that branch
                // passes FLAG_MUTABLE; older releases use FLAG_UPDATE_CURRENT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
                } else
                    pIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            } else {
                switchReminder.setChecked(false);
                reminderLayout.setVisibility(View.GONE);
            }

            // Turning the switch on only stores yes and replaces the time with a prompt; no alarm
            // is scheduled until a time is chosen. Turning it off stores no and cancels the alarm.
            switchReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    reminderLayout.setVisibility(View.VISIBLE);
                    timeText.setText(getString(R.string.settime));
                    AppController.getInstance().getPrefManger().setCheckbox("yes");
                    Toast.makeText(getActivity(), getString(R.string.setnotitime), Toast.LENGTH_SHORT).show();
                } else {
                    reminderLayout.setVisibility(View.GONE);
                    AppController.getInstance().getPrefManger().setCheckbox("no");
                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(getContext(), ReminderAlarmService.class);
                    // Must match the PendingIntent the alarm was scheduled with
                    PendingIntent alarmIntent;
                    // Equality ignores extras and compares request code, target component and the
                    // getActivity kind, so these values must stay identical to the ones Timepicker
                    // schedules with.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        alarmIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
                    } else
                        alarmIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(alarmIntent);
                }
            });

            // A new picker dialog is created on each tap, attached to the activity held in c.
            time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timepicker timePickerDialog = new Timepicker(c);
                    timePickerDialog.show();
                }
            });
        }

        /**
         * The fragment's startActivity is used; the extras name this app by package name and uid.
         */
        private void openNotificationSettingsForApp() {
            // Links to this app's notification settings.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getActivity().getPackageName());
            intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
            startActivity(intent);
        }

        /**
         * Picks a time of day, stores it in preferences in three forms and schedules the repeating
         * alarm.
         */
        public class Timepicker extends Dialog {

            public Activity c;
            public Dialog d;
            TimePicker timePicker;
            Button cancel;
            Button ok;
            String saat, deighe;

            public Timepicker(@NonNull Activity c) {
                super(c);
                this.c = c;
            }

            @Override
            protected void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);

                setContentView(R.layout.dialog_timepicker);

                timePicker = findViewById(R.id.timepick);
                ok = findViewById(R.id.ok);
                cancel = findViewById(R.id.cancel);

                ok.setTypeface(fatype);
                cancel.setTypeface(fatype);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int saat1, deighe1;

                        // getCurrentHour returns the 24-hour value, 0 to 23, whatever clock style
                        // the picker displays.
                        saat1 = timePicker.getCurrentHour();
                        deighe1 = timePicker.getCurrentMinute();
                        // Zero-pads both parts to two digits. Example: 7 and 5 become 07 : 05, and
                        // parseInt turns the padded parts back into 7 and 5 for the numeric
                        // preferences.
                        if (saat1 < 10)
                            saat = "0" + saat1;
                        else
                            saat = "" + saat1;
                        if (deighe1 < 10)
                            deighe = "0" + deighe1;
                        else
                            deighe = "" + deighe1;
                        timeText.setText(saat + " : " + deighe);
                        AppController.getInstance().getPrefManger().setTime(saat + " : " + deighe);
                        AppController.getInstance().getPrefManger().setHour(Integer.parseInt(saat));
                        AppController.getInstance().getPrefManger().setMinute(Integer.parseInt(deighe));


                        // Only hour and minute are replaced, so seconds and milliseconds stay at
                        // the current instant.
                        Calendar calender = Calendar.getInstance();
                        calender.set(Calendar.HOUR_OF_DAY, saat1);
                        calender.set(Calendar.MINUTE, deighe1);

                        Intent intent = new Intent(getActivity(), ReminderAlarmService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
                        } else
                            pIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager alarmMngr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        calender.set(Calendar.HOUR_OF_DAY, saat1);
                        calender.set(Calendar.MINUTE, deighe1);

                        // If the chosen time already passed today, start tomorrow
                        Calendar currentTime = Calendar.getInstance();
                        // Example: at 21:30:42 choosing 08:15 gives today 08:15:42, which is
                        // earlier than now, so it moves to tomorrow 08:15:42. Choosing a later
                        // time today keeps today.
                        if (currentTime.after(calender)) {
                            calender.add(Calendar.DATE, 1);
                        }
                        // RTC_WAKEUP wakes the device at the wall-clock time; since API 19
                        // repeating alarms are inexact, so each daily firing may drift within the
                        // system's batching window.
                        alarmMngr.setRepeating(AlarmManager.RTC_WAKEUP,
                                calender.getTimeInMillis(),
                                AlarmManager.INTERVAL_DAY, pIntent);

                        // The dialog closes only after the alarm is set; cancel closes it without
                        // storing or scheduling anything.
                        dismiss();



                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });


            }


        }
    }

    /**
     * Shows fixed support contact links; its only button closes it.
     */
    public class ContactDialog extends Dialog {
        public Activity c;
        public Dialog d;
        Button cancel;
        RelativeLayout english;
        RelativeLayout farsi;
        Button ok;
        RadioButton radioEnglish, radioFarsi;
        CardView card_view;

        public ContactDialog(@NonNull Activity c) {
            super(c);
            this.c = c;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_contact);

            TextView emailText, telegramText;

            emailText = findViewById(R.id.email);
            telegramText = findViewById(R.id.telegram);
            ok = findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();
                }
            });
            // Html.fromHtml turns each anchor into a clickable span, and LinkMovementMethod is
            // what makes taps on it open the link; without it the text only looks like a link.
            emailText.setText(Html.fromHtml("<a href=\"mailto:support@mail.example\">support@mail.example</a>"));
            emailText.setMovementMethod(LinkMovementMethod.getInstance());

            telegramText.setText(Html.fromHtml("<a href=\"http://t.me/appSupportDesk\">t.me/appSupportDesk</a>"));
            telegramText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Lets the user switch between English and Persian, then restarts the app through Splash so
     * every screen reloads in the new language.
     */
    public class ChooseLangDialog extends Dialog implements
            android.view.View.OnClickListener {
        public Activity c;
        public Dialog d;
        Button cancel;
        RelativeLayout english;
        RelativeLayout farsi;
        Button ok;
        RadioButton radioEnglish, radioFarsi;
        CardView card_view;

        public ChooseLangDialog(@NonNull Activity c) {
            super(c);
            this.c = c;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_chooselang);

            english = findViewById(R.id.english);
            farsi = findViewById(R.id.farsi);
            radioEnglish = findViewById(R.id.radioenglish);
            radioFarsi = findViewById(R.id.radiofarsi);
            card_view = findViewById(R.id.card_view);
            // The Persian row shows when getIpFrom set isInIr or when the change-language flag is
            // yes. If the IP lookup has not answered yet, isInIr is still false and only the flag
            // decides.
            if (isInIr)
                farsi.setVisibility(View.VISIBLE);
            else {
                if (AppController.getInstance().getPrefManger().getCanChangeAppLang().compareTo("yes") == 0) {
                    farsi.setVisibility(View.VISIBLE);
                } else {
                    farsi.setVisibility(View.GONE);
                }
            }
            // The radio buttons start from the stored language; any value other than fa checks
            // English.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                radioFarsi.setChecked(true);
                radioEnglish.setChecked(false);
            } else {
                radioFarsi.setChecked(false);
                radioEnglish.setChecked(true);
            }

            radioEnglish.setOnClickListener(this);
            radioFarsi.setOnClickListener(this);
            english.setOnClickListener(this);
            farsi.setOnClickListener(this);
            // Tapping the card outside the two rows closes the dialog without a change.
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }

        /**
         * Marks the chosen radio as activated, passes the code to LocaleHelper, then closes the
         * dialog and restarts. Choosing the language already in use still restarts the app.
         */
        private void selectLanguage(String langCode) {
            if ("fa".equals(langCode)) {
                radioEnglish.setActivated(false);
                radioFarsi.setActivated(true);
            } else {
                radioEnglish.setActivated(true);
                radioFarsi.setActivated(false);
            }
            LocaleHelper.setAppLang(c, langCode);
            dismiss();

            // CLEAR_TOP plus finishing the host activity means the new language loads in a fresh
            // Splash rather than this screen.
            Intent intent = new Intent(getActivity(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }

        /**
         * Each language has a row and a radio, both mapped to the same code; any other view id
         * does nothing.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.english:
                case R.id.radioenglish:
                    selectLanguage("en");
                    break;
                case R.id.farsi:
                case R.id.radiofarsi:
                    selectLanguage("fa");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static, so it cannot reach the fragment; it keeps its own progress dialog and uses the
     * activity c for toasts and the restart.
     */
    public static class DeleteDialog extends Dialog {
        private ProgressDialog pDialog;
        public Activity c;
        public Dialog d;
        Button yes, no;
        String id;
        TextView title;
        private TextView minprice;
        private TextView maxprice;
        RelativeLayout top_layout;
        CardView cardDark;

        /**
         * An empty id means no coin field is sent with the reset request.
         */
        public DeleteDialog(@NonNull Activity c, String id) {
            super(c);
            this.c = c;
            this.id = id;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_delete);

            no = findViewById(R.id.no);
            yes = findViewById(R.id.yes);
            top_layout = findViewById(R.id.top_layout);
            cardDark = findViewById(R.id.card_dark);
            title = findViewById(R.id.title);

            pDialog = new ProgressDialog(c);

            // Under fa the text comes from Lang.t with a Persian and an English string; other
            // languages get the fixed English sentence.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                title.setText(Lang.t("امکان بازیابی بعد از ریست پورتفولیو وجود ندارد. آیا از حذف مطمئن هستید؟", "A portfolio reset cannot be undone. Are you sure?"));
            } else {
                title.setText("It is not possible to recover after a portfolio reset. Are you sure you want to delete it?");
            }

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                cardDark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));
            } else {
                cardDark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));
            }

            // This dialog closes before the request starts; the separate progress dialog, attached
            // to c, stays on screen during the request.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    deleteTrans(ServerUrls.URL + "portfolio/reset-trades");
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Posts the reset with the user's token and reacts to the status field in the body. Status
         * 400 shows the not-done message; 200 restarts the host activity. Any other status, or a
         * body that is not JSON, only closes the progress dialog.
         */
        public void deleteTrans(String URL) {
            pDialog.show();
            pDialog.setMessage(getContext().getString(R.string.senddata));

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    URL, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("see 2", response.toString());
                    try {
                        JSONObject resp = new JSONObject(response);
                        if (resp.getString("status").compareTo("400") == 0) {
                            pDialog.hide();
                            Toast.makeText(c, getContext().getString(R.string.notDone), Toast.LENGTH_LONG).show();
                        } else if (resp.getString("status").compareTo("200") == 0) {
                            Toast.makeText(c, getContext().getString(R.string.deletesuccess), Toast.LENGTH_LONG).show();
                            // Restarts the host activity with its original intent, so it reloads
                            // without the reset data; the toast is posted on c before the finish.
                            c.finish();
                            c.startActivity(c.getIntent());
                            dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    pDialog.dismiss();
                }
            }, new com.android.volley.Response.ErrorListener() {

                // As in checkLogin, only a ServerError with a response body is examined; other
                // failures end with the log line and the hidden dialog.
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    pDialog.hide();
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            // Now you can use any deserializer to make sense of data
                            JSONObject obj = new JSONObject(res);
                            Log.d("obbj", obj.getString("status") + " --");
                            // getInt accepts a number or a numeric string, so 400 sent either way
                            // shows the server's status_text as a warning. Other statuses are only
                            // logged, and an unreadable body shows the generic error toast.
                            if (obj.getInt("status") == 400) {
                                pDialog.hide();

                                Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                            }
                            Log.d("errorre", res.toString() + " -");
                        } catch (Exception e1) {

                            e1.printStackTrace();
                            Toast.makeText(c, c.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();
                        }

                    }


                }
            }) {
                // Unlike getUserLastInfo there is no fallback token: the stored user token is sent
                // even when it is empty.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();

                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                    params.put("local", AppController.getInstance().getPrefManger().getAppLang());

                    return params;
                }

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    Log.d("SSs", "SEND POST");

                    // The coin field is sent only when the id is non-empty; from the profile
                    // screen the id is always empty.
                    if (id.compareTo("") != 0)
                        params.put("coin", id);

                    return checkParams(params);
                }

                // Same null-to-empty replacement as in checkLogin; changing a value for an
                // existing key is not a structural HashMap change, so it is allowed inside the
                // loop.
                private Map<String, String> checkParams(Map<String, String> map) {

                    for (Map.Entry<String, String> pairs : map.entrySet()) {
                        if (pairs.getValue() == null) {
                            map.put(pairs.getKey(), "");
                        }
                    }
                    return map;
                }
            };
            AppController.getInstance().addToRequestQueue(strReq);
        }
    }
}
