/*
 * Shows Content entries as withdrawal-window rows in a RecyclerView, inflating the "fa" row layout
 * or the English one from the app language each time a holder is created. Binding writes the
 * entry's title and a line built from its subtitle as a count of days. showDialog is a separate
 * helper that shows an HTML message in an alert dialog and then styles its buttons and message
 * font.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Content;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class MohlatAdapter extends RecyclerView.Adapter<MohlatAdapter.MyViewHolder> {

    boolean finishing = false;
    View itemView;
    ImageLoader imageLoader;
    int size = 0;
    private Activity mContext;
    ArrayList<Content> navDrawerItems;
    String isimage;

    /**
     * The list is held by reference, and getItemCount and onBindViewHolder read it directly, so it
     * must be non-null.
     */
    public MohlatAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;

    }

    public MohlatAdapter(Activity mContext, ArrayList<Content> navDrawerItems, int size) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.size=size;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, date, statusText;
        public ImageView statusIcon;
        public LinearLayout tagLayout;
        public ImageView thumbnail;
        CardView withdrawLayout;

        /**
         * Views are looked up once per holder; only title and date are written during binding.
         */
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.date);
            statusText = (TextView) view.findViewById(R.id.statusText);
            withdrawLayout = (CardView) view.findViewById(R.id.withdrawLayout);
            statusIcon = (ImageView) view.findViewById(R.id.statusIcon);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The language is checked for each new holder, so holders created before a language change
        // keep their old layout until they are discarded.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0)
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mohlat_item, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mohlat_item_en, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Content item = navDrawerItems.get(position);
        holder.title.setText(navDrawerItems.get(position).getTitle());
        // createFromAsset runs on every bind, building a new Typeface for each row shown.
        Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/isans-fanum.ttf");
        holder.date.setTypeface(face);
        // The "fa" branch wraps the subtitle with Lang.t string pairs, while the other branch uses
        // fixed English text; a subtitle of "3" gives "Deadline: 3 days".
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0)
            holder.date.setText( Lang.t("مهلت برداشت: ","Withdrawal window: ")+item.getSubtitle()+ Lang.t(" روز"," days"));
        else{
            holder.date.setText("Deadline: "+item.getSubtitle()+" days");
        }
    }

    public void showDialog(String message) {

        // The message is parsed as HTML; the positive button's listener is empty, so pressing it
        // only closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(Lang.t("باشه","OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
        // The dialog's views are looked up after show(), because they are created only then.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button b1 = (Button) alertDialog.findViewById(android.R.id.button1);
        Button b2 = (Button) alertDialog.findViewById(android.R.id.button2);


        b1.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        b2.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        b1.setTextSize(19);

        Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/isans.ttf");
        textView.setTypeface(face);
    }

    @Override
    public int getItemCount() {
        // A null list is not allowed here; size() is called on it directly.
        return navDrawerItems.size();
    }
}
