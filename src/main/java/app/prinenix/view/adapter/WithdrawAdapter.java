/*
 * Shows a list of withdrawal records in a RecyclerView, one card per record with a title, a
 * translated status label and icon, and a date. Colours follow the app's dark-mode preference and
 * the date format follows the app language; both are read from AppController on every bind.
 * Tapping a card opens ShowTextDialog, which renders that record's comment as HTML with clickable
 * links. The list given to a constructor is kept by reference, so both binding and getItemCount
 * read the caller's list as it currently is.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Withdraw;

import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class WithdrawAdapter  extends RecyclerView.Adapter<WithdrawAdapter.MyViewHolder> {

    /**
     * This is the caller's own list, not a copy, so the adapter must be notified after the caller
     * changes it.
     */
    ArrayList<Withdraw> navDrawerItems;
    boolean finishing;
    String isimage;
    int size;
    ImageLoader imageLoader;
    private Activity mContext;

    /**
     * Looks up the row views once per inflated row, so binding does not repeat findViewById.
     * tagLayout and thumbnail are not assigned here and stay null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        public TextView title, date, statusText;
        public ImageView  statusIcon;
        public LinearLayout tagLayout;
        CardView withdrawLayout;
        public ImageView thumbnail;


        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.date);
            statusText = (TextView) view.findViewById(R.id.statusText);
            withdrawLayout = (CardView) view.findViewById(R.id.withdrawLayout);
            statusIcon = (ImageView) view.findViewById(R.id.statusIcon);



        }
    }

    /**
     * This constructor sets finishing and size explicitly. The three-argument form leaves
     * finishing at its Java default of false and takes size from the caller.
     */
    public WithdrawAdapter(Activity mContext, ArrayList<Withdraw> navDrawerItems) {
        this.finishing = false;
        this.size = 0;
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public WithdrawAdapter(Activity mContext, ArrayList<Withdraw> navDrawerItems, int size) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.size = size;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without being attached because RecyclerView attaches it itself.
        // Every view type gets the same layout.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.withdraw_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Both branches set the colours on every bind, because a recycled row keeps whatever
        // colours an earlier bind gave it.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.withdrawLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.whiteee));
        } else {
            holder.withdrawLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightestGray));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.grayText));
        }
        // getStatus must return non-null, because the status checks below call compareTo on it
        // outside the try.
        holder.title.setText(navDrawerItems.get(position).getTitle());
        // The status is matched exactly and case-sensitively against four values. Any other value
        // clears the icon and shows the raw status as the label.
        if (navDrawerItems.get(position).getStatus().compareTo("Pending") == 0){
            holder. statusIcon.setImageResource(R.drawable.info);
            holder.statusText.setText(mContext.getResources().getString(R.string.pending));
        }else if (navDrawerItems.get(position).getStatus().compareTo("Confirmed") == 0){
            holder.statusIcon.setImageResource(R.drawable.success);
            holder.statusText.setText(mContext.getString(R.string.paid));
        }else if (navDrawerItems.get(position).getStatus().compareTo("Rejected") == 0){
            holder.statusIcon.setImageResource(R.drawable.error);
            holder.statusText.setText(mContext.getString(R.string.rejected));
        }else if (navDrawerItems.get(position).getStatus().compareTo("Refunded") == 0){
            holder.statusIcon.setImageResource(R.drawable.warning);
            holder.statusText.setText(mContext.getString(R.string.refunded));
        }else {
            // Clearing the drawable matters for recycled rows, which would otherwise keep the icon
            // of an earlier status.
            holder.statusIcon.setImageDrawable(null);
            holder.statusText.setText(navDrawerItems.get(position).getStatus());
        }

        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/isans-fanum.ttf");


        // A date that fails to parse, or is null, ends up in the catch. The date view is then
        // cleared.
        try {
            // Farsi gets a Persian-calendar date. Every other language gets the date part of the
            // raw string.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                SimpleDateFormat pr =
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                pr.setTimeZone(TimeZone.getTimeZone("UTC"));

                // DateFormat.parse(String) reads from the start of the text and ignores anything
                // left over. A value that also carries seconds or a zone suffix still parses, to
                // the minute, and is read as UTC.
                Date datee = pr.parse(navDrawerItems.get(position).getDate());

                PersianDate pdate = new PersianDate(datee);
                PersianDateFormat pdformater = new PersianDateFormat("j F Y");
                holder.date.setText(pdformater.format(pdate));

            } else {
                String iDate = navDrawerItems.get(position).getDate();
                // This keeps the text before the first "T", so a value shaped yyyy-MM-ddTHH:mm
                // becomes yyyy-MM-dd. A value with no "T" is shown whole.
                holder.date.setText(iDate.split("T")[0] + "");
            }
        } catch (Exception e) {
            holder.date.setText("");
        }

        // The listener keeps the position it had at bind time and reads the comment at that index
        // when tapped.
        holder.withdrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShowTextDialog(mContext,navDrawerItems.get(position).getComment()).show();
            }
        });


    }

    /**
     * Builds and shows an HTML message dialog with a single OK button. The button's listener is
     * empty, so a tap only closes the dialog.
     */
    public void showDialog  (String message) {
        AlertDialog alertDialog;
                alertDialog =
                new AlertDialog.Builder(mContext,R.style.AppCompatAlertDialogStyle2).setMessage(Html.fromHtml(message))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).show();



        // These lookups must come after show(), because the dialog creates its message and button
        // views only when it is shown.
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        Button btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
        Button btn2 = (Button) alertDialog.findViewById(android.R.id.button2);

        btn1.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        btn2.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));

        // setTextSize(float) is in scaled pixels, so this is 19sp.
        btn1.setTextSize(19);
        messageText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/isans.ttf"));


    }


    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }

    /**
     * A plain Dialog that shows one HTML text, themed by the dark-mode preference, with an OK
     * button that dismisses it. The text is stored at construction and rendered in onCreate, which
     * runs when show() first builds the dialog.
     */
    public class ShowTextDialog extends Dialog {

        public Activity c;
        public Dialog d;
        Button ok;
        String text ;
        private TextView textview;
        RelativeLayout top_layout;
        Spinner spinner ;
        CardView card_contain;
        private ArrayList<String> spinnerArray;

        private TextView maxprice;



        public ShowTextDialog(Activity a,String text) {
            super(a);
            this.c = a;
            this.text = text;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This must come before setContentView, because requesting a window feature after the
            // content is set throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_show);
            ok = (Button) findViewById(R.id.ok);

            textview = (TextView) findViewById(R.id.text);
            top_layout = (RelativeLayout)findViewById(R.id.top_layout);
            card_contain = findViewById(R.id.card_contain);
            if (AppController.getInstance().getPrefManger().getIsDarkMode()){
                card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                textview.setTextColor(c.getResources().getColor(R.color.white));
            }else {
                card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
                textview.setTextColor(c.getResources().getColor(R.color.grayText));
            }
            // Html.fromHtml turns the comment's markup into styled text. The LinkMovementMethod on
            // the next line makes any links in it respond to taps.
            textview.setText(Html.fromHtml(text));
            textview.setMovementMethod(LinkMovementMethod.getInstance());





            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

}
