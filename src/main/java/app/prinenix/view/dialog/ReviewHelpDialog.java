/*
 * Explains how to earn points by writing news analyses that other users like. onCreate looks up
 * the views, applies dark or light colours and fills the title and body by app language. In the
 * "fa" branch the body text includes the per-analysis cap gCoins and the review image is shown.
 * The English branch uses fixed text and hides the image. OK only closes the dialog.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;

public class ReviewHelpDialog extends Dialog {

    public Activity c;
    public Dialog d;
    Button ok, cancel;
    private TextView title, text;
    CardView card_contain;
    /**
     * The cap is kept as a string and concatenated as-is, so a value such as "50" appears
     * literally between the two text fragments.
     */
    String gCoins;
    LinearLayout top_layout;
    private ImageView reviewimg;

    public ReviewHelpDialog(Activity a, String gCoins) {
        super(a);
        this.c = a;
        this.gCoins = gCoins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_review);
        ok = findViewById(R.id.ok);

        text = findViewById(R.id.text);
        card_contain = findViewById(R.id.card_contain);
        ok = findViewById(R.id.ok);
        title = findViewById(R.id.title);
        reviewimg = findViewById(R.id.reviewimg);
        top_layout = findViewById(R.id.top_layout);

        // Dark mode pairs darkestGray backgrounds with white text, and light mode pairs white
        // backgrounds with grayText.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            text.setTextColor(c.getResources().getColor(R.color.white));


        }else{
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            text.setTextColor(c.getResources().getColor(R.color.grayText));
        }

        // Any language other than "fa" goes to the English branch.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
            title.setText(Lang.t("راهنمای تحلیل اخبار","News analysis guide"));
            // The body is built from three pieces: the first Lang.t fragment, then gCoins, then
            // the second fragment. The fragments carry their own leading and trailing spaces
            // around the number.
            text.setText(Lang.t("شما با تحلیل هر یک از مطالب می توانید با لایک گرفتن از کاربران تا سقف ","Write an analysis and collect likes from other users to earn up to ")+ gCoins+Lang.t(" امتیاز از هر تحلیل دریافت کنید. برای تحلیل یه صفحه هر مطلب مراجعه کنید."," points per analysis. Open an article to write one."));
            reviewimg.setVisibility(View.VISIBLE);
        }else{
            title.setText("Reviewing news");
            // This text leaves out the gCoins cap, so the amount shows only in the "fa" branch.
            text.setText("By analyzing the news and writing review and getting likes from users, get points for the number of likes received. you can review each news. ");
            // GONE removes the image from layout entirely, so the text sits directly under the
            // title.
            reviewimg.setVisibility(View.GONE);
        }

        // Dismiss is the only effect of the button.
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

    }

}
