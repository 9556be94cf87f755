/*
 * Builds a form dialog in code for a title, body text and one of three sentiment choices. It
 * checks that both texts are non-blank, then posts them with the numeric sentiment through Volley.
 * The Send button is disabled from the tap until the server answers or the request fails. A "200"
 * status closes the dialog; anything else shows the server's status_text or a generic error.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Writes an analysis under a VIP article: a title, the text and a sentiment (bullish 5, neutral 3,
 * bearish 1), posted to users/review like AddReviewActivity.
 */
public class VipSendCommentDialog extends Dialog {

    private final Activity c;
    /**
     * Article id sent as articleId; a null id is sent as an empty string.
     */
    private final String contentId;

    public VipSendCommentDialog(Activity a, String contentId) {
        super(a);
        this.c = a;
        this.contentId = contentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        // 16 dp in pixels, truncated; at density 2.0 this is 32.
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        int textColor = c.getResources().getColor(dark ? R.color.white : R.color.colorPrimary);

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(c.getResources().getColor(dark ? R.color.darkestGray : R.color.white));

        TextView header = new TextView(c);
        header.setText(Lang.t("ارسال تحلیل", "Send your analysis"));
        header.setTextSize(18);
        header.setTextColor(textColor);
        header.setGravity(Gravity.CENTER);
        root.addView(header);

        final EditText title = new EditText(c);
        title.setHint(Lang.t("عنوان", "Title"));
        title.setSingleLine(true);
        root.addView(title);

        final EditText body = new EditText(c);
        body.setHint(Lang.t("متن تحلیل", "Your analysis"));
        body.setMinLines(3);
        root.addView(body);

        final RadioGroup sentiment = new RadioGroup(c);
        sentiment.setOrientation(RadioGroup.HORIZONTAL);
        String[] labels = {Lang.t("صعودی", "Bullish"), Lang.t("خنثی", "Neutral"), Lang.t("نزولی", "Bearish")};
        // Rates match the labels by index: Bullish 5, Neutral 3, Bearish 1.
        final int[] rates = {5, 3, 1};
        for (int i = 0; i < labels.length; i++) {
            RadioButton rb = new RadioButton(c);
            // Ids 1 to 3 let the click handler map the checked id back to an index in rates by
            // subtracting one.
            rb.setId(i + 1);
            rb.setText(labels[i]);
            rb.setTextColor(textColor);
            sentiment.addView(rb);
        }
        // Pre-selects id 2, Neutral, so a rate of 3 is sent if the user changes nothing.
        sentiment.check(2);
        root.addView(sentiment);

        final Button send = new Button(c);
        send.setText(Lang.t("ارسال", "Send"));
        send.setOnClickListener(v -> {
            String t = title.getText().toString().trim();
            String b = body.getText().toString().trim();
            // The title is checked before the body, so when both are blank only the title shows an
            // error.
            if (t.isEmpty()) {
                title.setError(Lang.t("عنوان را بنویسید", "Enter a title"));
                return;
            }
            if (b.isEmpty()) {
                body.setError(Lang.t("متن را بنویسید", "Enter your text"));
                return;
            }
            int checked = sentiment.getCheckedRadioButtonId();
            // For example, Bearish has id 3 and gives rates[2] = 1; any id outside 1 to 3, such as
            // -1 when nothing is checked, falls back to 3.
            int rate = checked >= 1 && checked <= 3 ? rates[checked - 1] : 3;
            // Disabled before the request starts so repeated taps cannot queue duplicate posts;
            // both response listeners enable it again.
            send.setEnabled(false);
            sendReview(t, b, rate, send);
        });
        root.addView(send);
        setContentView(root);
    }

    private void sendReview(final String title, final String body, final int rate, final Button send) {
        StringRequest req = new StringRequest(Request.Method.POST, ServerUrls.URL + "users/review",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        send.setEnabled(true);
                        try {
                            JSONObject o = new JSONObject(response);
                            // optString turns a numeric 200 into the string "200", so either JSON
                            // type matches.
                            if ("200".equals(o.optString("status"))) {
                                Toast.makeText(c, Lang.t("تحلیل شما ارسال شد و پس از تایید نمایش داده می‌شود.",
                                        "Your analysis was sent and shows after review."), Toast.LENGTH_LONG).show();
                                dismiss();
                                return;
                            }
                            String msg = o.optString("status_text", "");
                            Toast.makeText(c, msg.isEmpty() ? c.getString(R.string.errorec) : msg, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(c, R.string.errorec, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                send.setEnabled(true);
                Toast.makeText(c, R.string.errorec, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Each attempt sends the stored user token as a bearer token and the app language
                // in the local header.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("rate", String.valueOf(rate));
                params.put("articleId", contentId == null ? "" : contentId);
                params.put("title", title);
                params.put("content", body);
                return params;
            }
        };
        // Adding the request to the shared queue starts it; Volley delivers the listeners on the
        // main thread, which lets them touch the button and show toasts directly.
        AppController.getInstance().addToRequestQueue(req);
    }
}
