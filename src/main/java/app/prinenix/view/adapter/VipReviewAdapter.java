package app.prinenix.view.adapter;

import android.app.Activity;

import app.prinenix.model.Review;

import java.util.ArrayList;

/**
 * Review rows under a VIP article: the regular review rows, without the article link.
 */
public class VipReviewAdapter extends FullReviewAdapter {

    public VipReviewAdapter(Activity activity, ArrayList<Review> reviews) {
        super(activity, reviews);
    }
}
