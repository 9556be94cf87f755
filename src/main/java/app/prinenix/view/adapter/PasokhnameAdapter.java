/*
 * Shows a numbered review list of questions, each with its correct answer and, depending on the
 * question's media type, an inline video, an image or neither. The row layout is chosen by app
 * language when a holder is created, so the Persian and English layouts must both define every id
 * MyViewHolder looks up. On each bind the theme colours are read from preferences, and a video
 * path is posted to the view's message queue rather than set right away.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Question;
import app.prinenix.universalvideoview.UniversalMediaController;
import app.prinenix.universalvideoview.UniversalVideoView;
import app.prinenix.view.dialog.CustomProgressDialog;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PasokhnameAdapter  extends RecyclerView.Adapter<PasokhnameAdapter.MyViewHolder> {

    String isimage;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public Typeface type;
        public TextView question,answer;
        private UniversalVideoView mVideoView;
        private FrameLayout mVideoLayout;
        private UniversalMediaController mMediaController;
        RecyclerView recyclerView;
        LinearLayout voteLayout;
        boolean isLiked = false;
        ImageView thumb,vocabImage;
        TextView statusText;
        LinearLayout main_container;
        CardView commentCard;
        RelativeLayout imageLayout;

        public MyViewHolder(View view) {
            super(view);

            question =  view.findViewById(R.id.question);
            answer =  view.findViewById(R.id.answer);

            main_container =  view.findViewById(R.id.main_container);

            commentCard =  view.findViewById(R.id.comment_card);
            imageLayout =  view.findViewById(R.id.imageLayout);
            vocabImage =  view.findViewById(R.id.vocabImage);

            mVideoLayout =  view.findViewById(R.id.video_layout);
            // The video view gets its media controller once per holder, so rebinding only has to
            // change the path.
            mVideoView = (UniversalVideoView)  view.findViewById(R.id.videoView);

            mMediaController = (UniversalMediaController)  view.findViewById(R.id.media_controller);
            mVideoView.setMediaController(mMediaController);
        }
    }

    private final Activity activity;
    ArrayList<Question> navDrawerItems;
    ImageLoader imageLoader;
    private CustomProgressDialog pDialog;
    View itemView;
    /**
     * Keeps the caller's list by reference; changes to it show after the adapter is notified.
     */
    public PasokhnameAdapter(Activity activity, ArrayList<Question> navDrawerItems) {
        this.activity = activity;
        this.navDrawerItems = navDrawerItems;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // "fa" selects pasokh_item; any other language uses fullreview_item_en.
        if ( AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") ==0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pasokh_item, parent, false);
        }else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fullreview_item_en, parent, false);

        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        pDialog = new CustomProgressDialog(activity);
        // Numbering starts at one, so position 0 shows as "1- " followed by the question.
        holder.question.setText( (position+1)+ "- "+ navDrawerItems.get(position).getQuestionText());
        holder.answer.setText( Lang.t("پاسخ درست: ","Correct answer: ") + navDrawerItems.get(position).getTrueAnswer());

        Log.d("mediatype", navDrawerItems.get(position).getQuestionMediaType()+" -");
        // Only the exact strings "video", "image" and "text" change which media area is visible.
        if (navDrawerItems.get(position).getQuestionMediaType().compareTo("video") ==0){

            holder.mVideoLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);

            // The video area is a quarter of the screen height, for example 500 px on a 2000 px
            // screen.
            holder.mVideoLayout.getLayoutParams().height = (int)(AppController.getInstance().getScreenHeight()*0.25);

            try {
                // Setting the path is queued on the view's message queue, so it runs after this
                // bind returns and on the UI thread.
                holder.mVideoLayout.post(new Runnable() {
                    public void run() {


                        try {
                            // If setting the path throws, the trace is printed and requestFocus
                            // still runs.
                            holder.mVideoView.setVideoPath( navDrawerItems.get(position).getQuestionMediaurl());
                        } catch (Exception ex) {


                            ex.printStackTrace();
                        }
                        holder.mVideoView.requestFocus();


                    }
                });
            }catch (Exception e){}
        }else if (navDrawerItems.get(position).getQuestionMediaType().compareTo("image") ==0){
            holder.mVideoLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            // The image box is sized from screen width, with int casts truncating: on a 1080 px
            // width that gives 475 px high and 723 px wide.
            holder.vocabImage.getLayoutParams().height = (int)(AppController.getInstance().getScreenWidth()*0.44);
            holder.vocabImage.getLayoutParams().width = (int)(AppController.getInstance().getScreenWidth()*0.67);
            // thumbnail(.7f) first shows a 70%-size version of the same image while the full one
            // loads.
            Glide.with(activity).load(navDrawerItems.get(position).getQuestionMediaurl()).thumbnail(.7f).into(holder.vocabImage);
        }else if (navDrawerItems.get(position).getQuestionMediaType().compareTo("text") ==0){
            holder.mVideoLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
        }

        // Dark mode is read from preferences on every bind; the answer colour is the same in both
        // themes.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()){

            holder.main_container.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.question.setTextColor(activity.getResources().getColor(R.color.white));
            holder.answer.setTextColor(activity.getResources().getColor(R.color.darkgreen4));


        }else {

                holder.main_container.setBackgroundColor(activity.getResources().getColor(R.color.white));
                holder.question.setTextColor(activity.getResources().getColor(R.color.grayText));
                holder.answer.setTextColor(activity.getResources().getColor(R.color.darkgreen4));

        }


    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list.
        return navDrawerItems.size();
    }
}
