/*
 * Renders an HTML description, passed in as an argument, into a TextView through
 * OnlineImageGetter. Links are clickable, and a tap on an image opens CompleteImage with that
 * image's URL. Background and text colours follow the dark-mode preference.
 */
package app.prinenix.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.OnlineImageGetter;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.CompleteImage;

import java.text.DecimalFormat;

public class CoinDescriptionFragment extends Fragment {

    Crypto crypto;
    DecimalFormat df;

    String contentText;

    TextView content;

    LinearLayout site, twitter, telegram, whitepaper, linear_container;

    public CoinDescriptionFragment() {
    }

    /**
     * Stores the text under "descTxt" with putSerializable, and onCreateView reads it back with
     * getString, so the fragment must be created through this factory to have arguments.
     */
    public static CoinDescriptionFragment newInstance(String desc) {
        CoinDescriptionFragment fragmentFirst = new CoinDescriptionFragment();
        Bundle args = new Bundle();
        args.putSerializable("descTxt", desc);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Both language branches inflate the same layout.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            view = inflater.inflate(R.layout.fragment_coin_desc, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_coin_desc, container, false);
        }

        contentText = getArguments().getString("descTxt");


        content = (TextView) view.findViewById(R.id.content);

        linear_container = view.findViewById(R.id.container);

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            linear_container.setBackgroundColor(getResources().getColor(R.color.ds_status_bar_dark));
            content.setTextColor(getResources().getColor(R.color.home_dark_text));
        } else {
            linear_container.setBackgroundColor(getResources().getColor(R.color.ds_cream));
            content.setTextColor(getResources().getColor(R.color.home_light_text));
        }


        // The spannable is built against the content view, and image clicks are hooked up before
        // setText. The LinkMovementMethod set afterwards is what makes those click spans respond
        // to taps.
        Spannable html = OnlineImageGetter.getSpannableHtmlWithImageGetter(content, contentText, getContext(), getActivity());
        OnlineImageGetter.setClickListenerOnHtmlImageGetter(html, new OnlineImageGetter.Callback() {
            @Override
            public void onImageClick(String url) {
                // The clicked image's URL is passed to CompleteImage under the "imgurl" extra.
                Intent intent = new Intent(getActivity(), CompleteImage.class);
                intent.putExtra("imgurl", url);
                startActivity(intent);
            }
        }, true);

        content.setText(html);
        content.setMovementMethod(LinkMovementMethod.getInstance());


        return view;
    }
}
