/*
 * Shows a modal message with HTML text, an optional image and one or two buttons. What the dialog
 * does depends on a numeric type code passed as a string. The constructors only store values.
 * onCreate uses the type code to choose which buttons are visible, sizes the image and card from
 * the screen width, and applies the dark or light palette. onClick uses the same type code to
 * choose where the main button leads, and dismisses the dialog before opening a tab, an activity
 * or a follow-up dialog.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.Lang;
import app.prinenix.view.activity.ChangeImage;
import app.prinenix.view.activity.GameListActivity;
import app.prinenix.view.activity.GemsActivity;
import app.prinenix.view.activity.RankingActivity;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.activity.SingleNews;

import com.bumptech.glide.Glide;

public class MessageShow extends Dialog implements
        android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button yes, no, avatar;
    String video;
    TextView textView;
    int position;
    ImageView image;
    TextView diag;
    LinearLayout container;
    Button show, download;
    private String imageUrl = "";
    /**
     * messageTypeId is compared with compareTo as text, so "1" and "01" are different codes.
     */
    private String messageId, messageTypeId, messageText, messageLink, buttonText;

    /**
     * Full form: the main button uses the link for types 1, 3 and 4, and the given buttonText
     * replaces the localized default assigned just before it.
     */
    public MessageShow(Activity a, String messageId, String messageTypeId, String messageText, String messageLink, String buttonText, String imageUrl) {
        super(a);
        this.buttonText = Lang.t("باشه", "OK");
        this.c = a;
        this.messageId = messageId;
        this.messageTypeId = messageTypeId;
        this.messageText = messageText;
        this.messageLink = messageLink;
        this.buttonText = buttonText;
        this.imageUrl = imageUrl;
    }

    /**
     * Short form without id, link or label: the main button keeps the localized default label, and
     * messageLink stays null.
     */
    public MessageShow(Activity a, String messageTypeId, String messageText, String imageUrl) {
        super(a);
        this.buttonText = Lang.t("باشه", "OK");
        this.c = a;
        this.messageTypeId = messageTypeId;
        this.messageText = messageText;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.showmessage);
        d = new Dialog(getContext());
        yes = (Button) findViewById(R.id.send);
        no = (Button) findViewById(R.id.next);
        avatar = (Button) findViewById(R.id.avatar);
        image = (ImageView) findViewById(R.id.image);
        container = (LinearLayout) findViewById(R.id.container);
        diag = (TextView) findViewById(R.id.txt_diag);

        Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/isans_bold.ttf");
        diag.setTypeface(tf);

        // Type 8 replaces the secondary button with an avatar button that opens ChangeImage.
        // Tapping the avatar button does not dismiss the dialog.
        if(messageTypeId.compareTo("8") == 0){
            no.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(c, ChangeImage.class);
                    c.startActivity(intent);
                }
            });
        }

        // Any exception in this block is swallowed, such as a null imageUrl reaching compareTo,
        // and the affected views keep their layout defaults.
        try {
            // Types 1, 2 and 9 show only the main button.
            if(messageTypeId.compareTo("2") == 0 || messageTypeId.compareTo("1") == 0 || messageTypeId.compareTo("9") == 0){
                no.setVisibility(View.GONE);
            }


            Log.d("msg txt", messageText + " -");
            // The text is parsed as HTML, so tags in messageText render as styling rather than as
            // literal characters.
            diag.setText(Html.fromHtml(messageText));

            if (imageUrl.compareTo("") == 0) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                Glide.with(c).load(imageUrl).thumbnail(0.7f).into(image);
                ViewGroup.LayoutParams Params = image.getLayoutParams();
                // The image height is 36% of the screen width, truncated to an int: a 1080 px wide
                // screen gives 388 px.
                int height = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.36);
                Params.height = height;
            }
        }catch (Exception e){

        }


        yes.setText(buttonText);

        // The card width is 60% of the screen width on tablets and 88% elsewhere, so a 1080 px
        // phone gives 950 px.
        if (((AppController) c.getApplicationContext()).getIsTablet(c)) {
            ViewGroup.LayoutParams Params = container.getLayoutParams();
            int width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.6);
            Params.width = width;
        } else {
            ViewGroup.LayoutParams Params = container.getLayoutParams();
            int width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.88);
            Params.width = width;
        }

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

            container.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            diag.setTextColor(c.getResources().getColor(R.color.white));
        } else {
            container.setBackgroundColor(c.getResources().getColor(R.color.white));
            diag.setTextColor(c.getResources().getColor(R.color.grayText));
        }

        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // The send button's action follows the type code, and each handled type dismisses first. A
        // type that matches no branch does nothing, and the dialog stays open.
        int id = v.getId();
        if (id == R.id.send) {
                if(messageTypeId.compareTo("1") == 0){
                    dismiss();
                    // Type 1 opens messageLink in a browser tab.
                    CustomTabs.openTab(getContext(), messageLink);
                }else if(messageTypeId.compareTo("2") == 0){
                    dismiss();
                }else if(messageTypeId.compareTo("3") == 0){
                    dismiss();
                    Intent intent = new Intent(c, SingleNews.class);
                    // For types 3 and 4, messageLink carries the item id, passed as the "id"
                    // extra.
                    intent.putExtra("id", messageLink);
                    c.startActivity(intent);
                }else if(messageTypeId.compareTo("4") == 0){
                    dismiss();
                    Intent intent = new Intent(c, SingleCrypto.class);
                    intent.putExtra("id", messageLink);
                    c.startActivity(intent);
                }else if(messageTypeId.compareTo("5") == 0){
                    dismiss();
                    Intent intent = new Intent(c, RankingActivity.class);
                    c.startActivity(intent);
                }else if(messageTypeId.compareTo("6") == 0){
                    dismiss();
                    Intent intent = new Intent(c, GemsActivity.class);
                    c.startActivity(intent);
                }else if(messageTypeId.compareTo("7") == 0){
                    dismiss();
                    Intent intent = new Intent(c, GameListActivity.class);
                    c.startActivity(intent);
                } else if(messageTypeId.compareTo("8") == 0){
                    dismiss();
                }else if(messageTypeId.compareTo("9") == 0){
                    dismiss();
                    HomeNavigator.open(c, "league");
                }else if(messageTypeId.compareTo("10") == 0){
                    dismiss();
                    // Type 10 opens the VIP dialog for logged-in users and the login dialog for
                    // everyone else.
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        JoinVipDialog dialog = new JoinVipDialog(c);
                        dialog.show();
                    } else {
                        LoginDialog dialog = new LoginDialog(c);
                        dialog.show();
                    }
                }
        } else if (id == R.id.next) {
                dismiss();
        }
    }
}
