/*
 * Shows bulleted text rows from one of two sources. Content items show their titles and open a
 * news screen or a browser tab on tap. Plain strings are shown with no tap action. The type field
 * picks the source for both binding and the item count, and the row layout follows the app
 * language.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.model.Content;
import app.prinenix.view.activity.SingleNews;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class RecyclerBoolletAdapter extends RecyclerView.Adapter<RecyclerBoolletAdapter.MyViewHolder> {
    private Activity mContext;
    /**
     * Source for type 1; the constructors that leave type at 1 set this list.
     */
    ArrayList<Content> navDrawerItems;
    /**
     * Source when type is anything other than 1; set only by the constructor that takes a type.
     */
    ArrayList<String> catDrawerItems;
    private TagAdapter tagAdapter;
    ImageLoader imageLoader;
    String isimage;
    /**
     * When true, a tap opens the item's id in a custom tab instead of the news screen.
     */
    public boolean exchange = false;
    int type=1;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        RecyclerView tagRecycler;
        TextView title , levelText;
        CardView cardView;
        LinearLayout vipLayout, levelLayout ;
        public RelativeLayout maincontent ;
        public Typeface type ;
        public MyViewHolder(View itemView) {
            super(itemView);
            maincontent = itemView.findViewById(R.id.contentlayout) ;
            title = itemView.findViewById(R.id.title);
        }
    }
    public RecyclerBoolletAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;

    }
    /**
     * Pass a type other than 1 here, since type 1 reads navDrawerItems, which this constructor
     * leaves unset.
     */
    public RecyclerBoolletAdapter(Activity mContext, ArrayList<String> catDrawerItems , int type) {
        this.mContext = mContext;
        this.catDrawerItems = catDrawerItems;
        this.type = type;
    }
    public RecyclerBoolletAdapter(Activity mContext, ArrayList<Content> navDrawerItems ,boolean exchange) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.exchange = exchange;

    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String lange = AppController.getInstance().getPrefManger().getAppLang();
        View itemView;
        // Persian ("fa") uses one layout and every other language uses the English one; both must
        // contain contentlayout and title.
        if (lange.compareTo("fa")==0){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerboolet_item, parent, false);
        }else
            itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerimg_item_en, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            holder.title.setTextColor(mContext.getResources().getColor(R.color.whitee));

        }else {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.grayText3));
        }

        if (type==1){
            // The bullet is added before HTML parsing, so any markup inside the title is rendered
            // rather than shown as text.
            holder.title.setText(Html.fromHtml("• "+navDrawerItems.get(position).getTitle()));
            holder.maincontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (exchange){
                        // The Content id is handed to the tab opener, so in exchange mode it must
                        // be something the tab can load.
                        CustomTabs.openTab(mContext , navDrawerItems.get(position).getId());
                    }else {
                        Intent intent = new Intent(mContext, SingleNews.class);
                        intent.putExtra("id", navDrawerItems.get(position).getId());
                        mContext.startActivity(intent);
                    }

                }
            });
        }else {
            holder.title.setText(Html.fromHtml("• "+catDrawerItems.get(position)));
        }


    }

    @Override
    public int getItemCount() {
        // Must pick the same list that onBindViewHolder reads, which also depends on type.
        if (type==1){
            return navDrawerItems.size();
        }else {
            return catDrawerItems.size();
        }

    }

}
