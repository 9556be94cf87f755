/*
 * Walks a user through a three-step password reset inside one dialog, with a phone card, a code
 * card and a password card, each with its own button. Each button runs a local check and, if it
 * passes, posts a form to a path under ServerUrls.URL through the app's shared Volley queue. A
 * reply status of "200" hides the current card and shows the next one, so the steps must run in
 * order, and the last step closes the dialog. Later requests re-read the phone and code fields, so
 * those fields carry the state between steps. One progress dialog is shown and hidden around every
 * request.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.textfield.TextInputLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordDialog extends Dialog {
    public Activity c;
    public Dialog d;
    Button send, ok, okcode, okpassword;
    TextView phoneText, passwordText, codeText;
    RelativeLayout top_layout;
    CardView cardPhone, cardInputPhone, cardCode, cardInputCode, cardPassword, cardInputPassword;
    Spinner spinner;
    private Typeface fatype;
    /**
     * Read inside each request's getParams, so the text sent is whatever the field holds when
     * Volley builds the body.
     */
    private EditText inputNumber, inputCode, inputPassword;
    EditText inputPhone;
    private TextInputLayout inputLayoutPhone, inputLayoutPassword, inputLayoutCode;
    private TextView maxprice, minprice;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Shared by all three requests: shown before each post and hidden again by both the success
     * and the error listener.
     */
    private ProgressDialog pDialog;
    private ArrayList<String> spinnerArray;

    public ForgetPasswordDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forgetpassword);
        send = (Button) findViewById(R.id.send);
        okcode = (Button) findViewById(R.id.okcode);
        okpassword = (Button) findViewById(R.id.okpassword);

        cardPhone = (CardView) findViewById(R.id.card_phone);
        cardInputPhone = (CardView) findViewById(R.id.cardInputPhone);

        cardCode = (CardView) findViewById(R.id.card_code);
        cardInputCode = (CardView) findViewById(R.id.cardInputCode);

        cardPassword = (CardView) findViewById(R.id.card_password);
        cardInputPassword = (CardView) findViewById(R.id.cardInputPassword);

        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        phoneText = (TextView) findViewById(R.id.phoneText);
        passwordText = (TextView) findViewById(R.id.passwordText);
        codeText = (TextView) findViewById(R.id.codeText);
        inputLayoutPhone = (TextInputLayout) findViewById(R.id.input_phone);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_password);
        inputLayoutCode = (TextInputLayout) findViewById(R.id.input_code);

        inputNumber = (EditText) findViewById(R.id.phoneNumber);
        inputCode = (EditText) findViewById(R.id.codeNumber);
        inputPassword = (EditText) findViewById(R.id.password);
        // Applied to each TextInputLayout only when its validation fails, so the error text uses
        // this font.
        fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
        // The password layout also gets the font up front, as its own Typeface instance.
        this.inputLayoutPassword.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));
        // Built on the activity c rather than on this dialog's context.
        pDialog = new ProgressDialog(c);
        // Replaced by a "Sending" message as soon as any request starts.
        pDialog.setMessage(Lang.t("در حال دریافت اطلاعات ...", "Loading…"));

        // Dark mode is read once, at creation, so changing the setting later does not restyle an
        // open dialog. The light branch sets no hint colours, so hints keep the colours from the
        // layout.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            this.cardPhone.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            this.cardCode.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            this.cardPassword.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            this.cardInputPhone.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimary));
            this.cardInputCode.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimary));
            this.cardInputPassword.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimary));
            this.top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            this.phoneText.setTextColor(c.getResources().getColor(R.color.white));
            this.passwordText.setTextColor(c.getResources().getColor(R.color.white));
            this.codeText.setTextColor(c.getResources().getColor(R.color.white));
            this.inputNumber.setTextColor(c.getResources().getColor(R.color.white));
            this.inputNumber.setHintTextColor(c.getResources().getColor(R.color.whiteee));
            this.inputCode.setTextColor(c.getResources().getColor(R.color.white));
            this.inputCode.setHintTextColor(c.getResources().getColor(R.color.whiteee));
            this.inputPassword.setTextColor(c.getResources().getColor(R.color.white));
            this.inputPassword.setHintTextColor(c.getResources().getColor(R.color.whiteee));
        } else {
            this.cardPhone.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            this.cardCode.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            this.cardPassword.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            this.cardInputPhone.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            this.cardInputCode.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            this.cardInputPassword.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            this.top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            this.phoneText.setTextColor(c.getResources().getColor(R.color.grayText));
            this.passwordText.setTextColor(c.getResources().getColor(R.color.grayText));
            this.codeText.setTextColor(c.getResources().getColor(R.color.grayText));
            this.inputNumber.setTextColor(c.getResources().getColor(R.color.grayText));
            this.inputCode.setTextColor(c.getResources().getColor(R.color.grayText));
            this.inputPassword.setTextColor(c.getResources().getColor(R.color.grayText));
        }

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPhone();
            }
        });

        okcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });

        okpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    /**
     * Validation gate: on failure the error is already shown on the field and no request is made.
     */
    private void submitPhone() {
        if (!validatePhone()) {
            return;
        }
        sendActivationCode(ServerUrls.URL + "users/forgot-password/");
    }

    private void submitCode() {
        if (!validateCode()) {
            return;
        }
        checkUserActivationCode(ServerUrls.URL + "users/check-activation-code/");
    }

    private void submitPassword() {
        if (!validatePassword()) {
            return;
        }
        changePassword(ServerUrls.URL + "users/change-password-with-code");
    }


    private boolean validatePhone() {
        // Two tests: the trimmed text must be non-empty, and the raw length must be at least 11.
        // For example, "1234567890" (10 characters) fails. Eleven spaces pass the length test but
        // fail the trim test. An 11-character entry with inner spaces passes both.
        if (inputNumber.getText().toString().trim().isEmpty() || inputNumber.length() < 11) {
            inputLayoutPhone.setError(c.getString(R.string.err_msg_phone));
            inputLayoutPhone.setTypeface(fatype);
            return false;
        } else {
            // Clears any earlier error message along with the space it took up.
            inputLayoutPhone.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateCode() {
        // Only emptiness is checked here. The code's length and format are left to the server.
        if (inputCode.getText().toString().trim().isEmpty()) {
            inputLayoutCode.setError(c.getString(R.string.err_msg_code));
            inputLayoutCode.setTypeface(fatype);
            return false;
        } else {
            inputLayoutCode.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatePassword() {
        // The check trims, but getParams sends the untrimmed text, so leading or trailing spaces
        // reach the server as part of the password.
        if (inputPassword.getText().toString().trim().isEmpty()) {
            inputLayoutPassword.setError(c.getString(R.string.err_msg_password));
            inputLayoutPassword.setTypeface(fatype);
            return false;
        } else {
            inputLayoutPassword.setErrorEnabled(false);
        }

        return true;

    }

    /**
     * Step one: posts the phone number and, on status "200", moves from the phone card to the code
     * card.
     */
    public void sendActivationCode(String url) {
        // Shown before the message is changed, so the dialog switches from the loading text to the
        // sending text.
        pDialog.show();
        pDialog.setMessage(Lang.t("در حال ارسال اطلاعات", "Sending…"));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // Status is compared as a string. "400" shows a toast and leaves the phone
                    // card in place, "200" swaps cards, and any other value changes nothing. A
                    // missing "status" key throws JSONException, which is caught and logged.
                    if (jObj.getString("status").compareTo("400") == 0) {
                        pDialog.hide();
                        Toast.makeText(c, Lang.t("ثبت نام انجام نشد ", "Sign-up failed "), Toast.LENGTH_LONG).show();
                    } else if (jObj.getString("status").compareTo("200") == 0) {
                        cardPhone.setVisibility(View.GONE);
                        cardCode.setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                }
                // Runs after every branch, parse failure included, so the progress dialog never
                // stays up after a reply.
                pDialog.hide();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                pDialog.hide();
                NetworkResponse networkResponse = error.networkResponse;
                // Only a ServerError that carries a response body is decoded. Other VolleyError
                // kinds, such as timeouts or lost connections, just hide the progress dialog with
                // no message to the user.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        // The charset comes from the response headers, falling back to utf-8 when
                        // none is given.
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        // Now you can use any deserializer to make sense of data
                        JSONObject obj = new JSONObject(res);
                        // Here status is read with getInt, which also accepts a numeric string, so
                        // both "400" and 400 match. Other codes are only logged.
                        if (obj.getInt("status") == 400) {
                            pDialog.hide();
                            Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                        // Reached when the body cannot be decoded or parsed, or lacks "status" or
                        // "status_text". The user then sees a generic failure toast.
                        Toast.makeText(c, Lang.t("با خطا مواجه شد .", "Something went wrong."), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Headers are rebuilt each time Volley asks for them. They carry the stored token
                // as a bearer credential and the app language under "local".
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                params.put("mobile", inputNumber.getText().toString());

                // Any null value becomes an empty string before the form is encoded.
                return checkParams(params);
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Step two: posts the phone from step one with the entered code. The phone field is only
     * hidden, not cleared, so its text is still there.
     */
    public void checkUserActivationCode(String url) {
        pDialog.show();
        pDialog.setMessage(Lang.t("در حال ارسال اطلاعات", "Sending…"));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // "400" shows the server's own status_text, "-1" only hides the progress
                    // dialog, and "200" moves from the code card to the password card. The user
                    // stays on the code card in every case except "200".
                    if (jObj.getString("status").compareTo("400") == 0) {
                        pDialog.hide();
                        Toasty.error(c, jObj.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                    } else if (jObj.getString("status").compareTo("-1") == 0) {
                        pDialog.hide();
                    } else if (jObj.getString("status").compareTo("200") == 0) {
                        cardCode.setVisibility(View.GONE);
                        cardPassword.setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                }
                // Runs on every path, so the progress dialog closes even after a parse failure.
                pDialog.hide();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                pDialog.hide();
                NetworkResponse networkResponse = error.networkResponse;
                // Same decoding as step one, but a decode or parse failure shows a Toasty warning
                // instead of a plain toast.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        // Now you can use any deserializer to make sense of data
                        JSONObject obj = new JSONObject(res);
                        if (obj.getInt("status") == 400) {
                            pDialog.hide();
                            Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                        Toasty.warning(c, Lang.t("با خطا مواجه شد .", "Something went wrong."), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                // The phone and code must still match what the server checked in the earlier
                // steps, because all three requests send the current field text.
                params.put("mobile", inputNumber.getText().toString());
                params.put("code", inputCode.getText().toString());

                return checkParams(params);
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Final step: posts phone, code and new password. On status "200" it shows a success toast and
     * closes both the progress dialog and this dialog.
     */
    public void changePassword(String url) {
        pDialog.show();
        pDialog.setMessage(Lang.t("در حال ارسال اطلاعات", "Sending…"));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // The error paths leave the password card showing, so the user can edit the
                    // password and submit again.
                    if (jObj.getString("status").compareTo("400") == 0) {
                        pDialog.hide();
                        Toasty.error(c, jObj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                    } else if (jObj.getString("status").compareTo("-1") == 0) {
                        pDialog.hide();
                    } else if (jObj.getString("status").compareTo("200") == 0) {
                        // Uses getContext(), this dialog's context, where the other toasts use the
                        // activity c.
                        Toasty.success(getContext(), Lang.t("رمز عبور شما با موفقیت تغییر کرد.", "Your password has been changed.")).show();
                        pDialog.dismiss();
                        dismiss();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                }
                // Still runs after the success branch has dismissed the progress dialog.
                pDialog.hide();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                pDialog.hide();
                NetworkResponse networkResponse = error.networkResponse;
                // Only a ServerError with a response body is decoded. Other failures hide the
                // progress dialog silently.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        // Now you can use any deserializer to make sense of data
                        JSONObject obj = new JSONObject(res);
                        if (obj.getInt("status") == 400) {
                            pDialog.hide();
                            Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                        Toasty.warning(c, Lang.t("با خطا مواجه شد .", "Something went wrong."), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                params.put("mobile", inputNumber.getText().toString());
                params.put("code", inputCode.getText().toString());
                // The password is sent as typed, without trimming.
                params.put("password", inputPassword.getText().toString());

                return checkParams(params);
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Replaces null values with empty strings in place and returns the same map. Calling put on a
     * key that already exists during entrySet iteration is not a structural change to the HashMap,
     * so the loop does not throw. For example, {mobile=null} becomes {mobile=""}, and an empty map
     * is returned unchanged.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }


}
