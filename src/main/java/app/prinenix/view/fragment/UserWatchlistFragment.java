/*
 * Lists the coins on the watchlist of the profile being viewed, using the static
 * ProfileActivity.userWatchlist instead of a network request. onCreateView inflates the shared
 * list layout, themes it from the dark-mode preference, and hides the spinner and retry button. It
 * then either binds the list to a PriceListAdapter in a vertical layout or shows the message
 * panel. The list must already be filled when the view is created, because nothing in this
 * fragment reloads it.
 */
package app.prinenix.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.model.Friend;
import app.prinenix.view.activity.ProfileActivity;
import app.prinenix.view.adapter.PriceListAdapter;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

public class UserWatchlistFragment extends Fragment{

    private View view;
    LinearLayout contentLayout;
    LinearLayout nonet;
    TextView nonettext;
    Button retry;
    RecyclerView recyclerView;
    private PriceListAdapter priceListAdapter;
    private StringRequest dataReq;
    private ConnectionDetector cd;
    ProgressBar progressBar;
    private ArrayList<Friend> memberList;




    /**
     * Stores the given int under the "i" argument key.
     */
    public static UserWatchlistFragment newInstance(int i) {
        UserWatchlistFragment fragment = new UserWatchlistFragment();
        Bundle args = new Bundle();
        args.putInt("i", i);
        fragment.setArguments(args);
        return fragment;
    }


    public UserWatchlistFragment() {


    }

    @Override
    public void onStart() {
        super.onStart();


    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new view is inflated on every call, so the adapter is rebuilt from the current static
        // watchlist each time the view is recreated.
        view = inflater.inflate(R.layout.fragment_list, container, false);
        if (view != null) {
            cd = new ConnectionDetector(getActivity());

            contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
            nonet = (LinearLayout) view.findViewById(R.id.nonet);
            nonettext = (TextView) view.findViewById(R.id.nonettext);
            retry = (Button) view.findViewById(R.id.retry);
            // The retry button stays hidden because nothing is fetched here; the nonet panel only
            // serves as the empty-list message.
            retry.setVisibility(View.GONE);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);



            Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/DINMedium.ttf");

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                nonettext.setTextColor(getResources().getColor(R.color.white));

            } else {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                nonettext.setTextColor(getResources().getColor(R.color.grayText));

            }


            // The spinner is hidden at once, since the watchlist is already in memory.
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // Any exception thrown while binding or setting the message is discarded, leaving the
            // content area without rows.
            try{
                // A non-empty watchlist gets an adapter with a vertical LinearLayoutManager; an
                // empty one shows the message panel instead.
                if(ProfileActivity.userWatchlist.size()>0){
                    priceListAdapter = new PriceListAdapter(getActivity(),ProfileActivity.userWatchlist);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setAdapter(priceListAdapter);
                }else{
                    nonet.setVisibility(View.VISIBLE);
                    // Only the "fa" app language takes the first branch; any other language gets a
                    // fixed English message.
                    if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
                        nonettext.setText(Lang.t("این کاربر هیچ ارز نشان شده ای ندارد.", "This user has no bookmarked coins."));
                    }else{
                        nonettext.setText("This user has no watchlist currency.");
                    }
                }
            }catch(Exception ex){}
        }
        return view;

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
