/*
 * Shows a help dialog about the weekly ranking reward. onCreate inflates the layout, looks up its
 * views and colours the card, header and both text views for dark or light mode. It then fills the
 * title and body according to the stored app language. Language and theme are read once, when the
 * dialog is created. The only action is the OK button, which closes the dialog.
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

public class RankHelpDialog extends Dialog {

    /**
     * The launching activity, kept so colour resources can be resolved through it in onCreate.
     */
    public Activity c;
    public Dialog d;
    TextView title;
    Button ok, cancel;
    TextView text;
    CardView card_contain;
    LinearLayout top_layout;
    private TextView minprice, maxprice;
    ImageView rankimg;

    public RankHelpDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects a window feature requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rank);

        top_layout =findViewById(R.id.top_layout);
        card_contain = findViewById(R.id.card_contain);
        ok =  findViewById(R.id.ok);
        title = findViewById(R.id.title);
        rankimg = findViewById(R.id.rankimg);

        text =  findViewById(R.id.text);

        // Dark mode uses darkestGray backgrounds with white text, and light mode uses white
        // backgrounds with grayText, so the card and header always share one colour.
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

        // compareTo returning 0 means an exact match with "fa", and any other stored language
        // falls through to the English branch.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
            title.setText(Lang.t("راهنمای قرار گرفتن در جدول هفتگی","How to get on the weekly table"));
            text.setText(Lang.t("با قرار گرفتن در لیست برترین های هر هفته کوین جایزه بگیرید. رتبه بندی آخر هر هفته ملاک این جایزه است.","Earn coins by finishing in the weekly top list. The ranking at the end of each week decides this reward."));
            // The rank image appears only in this branch; the English branch sets it to GONE, so
            // it takes no layout space there.
            rankimg.setVisibility(View.VISIBLE);
        }else{
            title.setText("Ranking");
            // The English text hardcodes the prize amounts (500, 300 and 150 coins) instead of
            // reading them from preferences.
            text.setText("By being in the first to third ranks, win coins. First place:500 coin , Second place:300 Coin, Third place: 150 Coin ");
            rankimg.setVisibility(View.GONE);
        }


        // The button only dismisses and awards or records nothing.
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

    }

}
