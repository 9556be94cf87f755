/*
 * Lets the user pick a photo, crop it to a square, preview it inside their avatar frame, and
 * upload it as the new profile image. The gallery button opens the system photo picker. The chosen
 * URI goes to UCrop, whose result comes back through onActivityResult and is copied into app
 * storage as imageUpload. That file then drives both the preview and the upload. A multipart
 * upload that returns status 200 triggers a second request for the stored photo URL, which is
 * saved to preferences before returning to MainActivity. Meanwhile the profile-state request fills
 * userFrame and userLevel, which bindPreview reads on every redraw.
 */
package app.prinenix.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AvatarFrameBinder;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.ImageUrlHelper;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ProfileApi;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.ProfileState;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeImage extends AppCompatActivity {

    private static final String TAG = "ChangeImage";
    /**
     * Fixed name in getFilesDir, so each successful crop overwrites the previous upload file and
     * only one pending upload ever exists.
     */
    private static final String UPLOAD_IMAGE_NAME = "profileUpload.jpg";
    /**
     * UCrop output in the cache dir, also overwritten on every crop; it is copied to the upload
     * file afterwards.
     */
    private static final String CROPPED_IMAGE_NAME = "profile_crop.jpg";

    private CircleImageView imguser;
    private View avatarWrap;
    private ImageView avatarFrameView;
    private Toolbar toolbar;
    private Button btnUpload;

    private Uri selectedImageUri;
    /**
     * Null until a cropped image has been copied successfully; while non-null, the preview and the
     * upload use this local file instead of the server image.
     */
    private File imageUpload;

    private ProgressDialog pDialog;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    /**
     * Frame and level start empty and at 1, and are replaced only when loadAvatarFrame succeeds;
     * on failure these defaults stay in use.
     */
    private ProfileState.AvatarFrame userFrame;
    private int userLevel = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes resources resolve in the app's chosen language rather
        // than the device default.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // Any stored language other than "fa" gets the _en layout; both layouts must define the
        // view IDs looked up below.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            setContentView(R.layout.activity_changeimage);
        else
            setContentView(R.layout.activity_changeimage_en);

        toolbar = findViewById(R.id.toolbar);
        imguser = findViewById(R.id.imguser);
        avatarWrap = findViewById(R.id.imguser_wrap);
        avatarFrameView = findViewById(R.id.imguser_frame);
        btnUpload = findViewById(R.id.btnUpload);

        // Views must be bound before these run. The picker launcher must be registered during
        // onCreate, before the activity starts. The cached image is shown at once, and
        // loadAvatarFrame redraws it later when the network state arrives.
        setupToolbar();
        setupPhotoPicker();
        loadCurrentProfileImage();
        loadAvatarFrame();
        setupClickListeners();
    }

    private void setupToolbar() {
        // Only the "fa" branch goes through Lang.t; every other language gets the English literal
        // directly.
        String title = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0
                ? Lang.t("آپلود تصویر", "Upload image")
                : "Upload image";
        CoinStyleToolbar.apply(this, toolbar, title);
    }

    private void setupPhotoPicker() {
        pickMedia = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    // The picker hands back null when the user closes it without choosing, so
                    // nothing changes.
                    if (uri == null) {
                        Log.d(TAG, "No media selected");
                        return;
                    }
                    // Kept only so it survives a state save; the crop uses the uri argument
                    // directly.
                    selectedImageUri = uri;
                    Log.d(TAG, "Selected URI: " + uri);
                    startCropActivity(uri);
                });
    }

    private void loadCurrentProfileImage() {
        String userImage = AppController.getInstance().getPrefManger().getUserImage();
        String resolvedUrl = null;
        // Null, empty, or the literal text "null" in any case all mean no image, and the preview
        // then gets null.
        if (userImage != null && !userImage.isEmpty() && !"null".equalsIgnoreCase(userImage)) {
            resolvedUrl = ImageUrlHelper.normalize(userImage);
            // An empty normalized result is also treated as no image.
            if (resolvedUrl != null && resolvedUrl.isEmpty()) resolvedUrl = null;
        }
        bindPreview(resolvedUrl);

        // Tapping the avatar opens the full-size view only when a server image exists; otherwise
        // no listener is set here.
        if (resolvedUrl != null) {
            final String imgUrl = resolvedUrl;
            imguser.setOnClickListener(view -> {
                Intent intent = new Intent(ChangeImage.this, CompleteImage.class);
                intent.putExtra("imgurl", imgUrl);
                startActivity(intent);
            });
        }
    }

    private void loadAvatarFrame() {
        ProfileApi.getState(new ProfileApi.Callback<ProfileState>() {
            @Override
            public void onSuccess(ProfileState state) {
                // The response can arrive after the user has left the screen, so nothing is
                // touched then.
                if (isFinishing()) {
                    return;
                }
                if (state != null) {
                    userFrame = state.avatarFrame;
                    if (state.level != null) {
                        // Levels below 1 are clamped, e.g. 0 or -3 becomes 1.
                        userLevel = Math.max(1, state.level.level);
                    }
                    // A fresh photo URL is stored so the redraw below and later screens use it.
                    if (state.photoUrl != null && !state.photoUrl.trim().isEmpty()) {
                        AppController.getInstance().getPrefManger().setUserImage(state.photoUrl);
                    }
                }
                // Without a crop, the preview is redrawn from the possibly updated preference.
                // With a crop, the local file is kept but redrawn so the new frame and level
                // apply.
                if (imageUpload == null) {
                    String userImage = AppController.getInstance().getPrefManger().getUserImage();
                    String resolved = null;
                    if (userImage != null && !userImage.trim().isEmpty() && !"null".equalsIgnoreCase(userImage.trim())) {
                        resolved = ImageUrlHelper.normalize(userImage.trim());
                        if (resolved.isEmpty()) resolved = null;
                    }
                    bindPreview(resolved);
                } else {
                    bindPreview(Uri.fromFile(imageUpload).toString());
                }
            }

            @Override
            public void onError(String message) {
                // On failure, the cached image is redrawn with the default level and frame, unless
                // a crop is already showing.
                if (imageUpload == null) {
                    loadCurrentProfileImage();
                }
            }
        });
    }

    private void bindPreview(String resolvedUrl) {
        String userName = AppController.getInstance().getPrefManger().getUserName();
        AvatarFrameBinder.bind(this, avatarWrap, imguser, null, avatarFrameView,
                resolvedUrl, userName, userLevel, userFrame);
        if (avatarFrameView != null) {
            // Keeps the frame overlay drawn above the photo inside the wrap.
            avatarFrameView.bringToFront();
        }
    }

    private void setupClickListeners() {
        findViewById(R.id.button_crop).setOnClickListener(v -> openGallery());
        btnUpload.setOnClickListener(v -> uploadProfileImage());
    }

    private void openGallery() {
        // ImageOnly limits the picker to images, so no video URI reaches the cropper.
        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    private void startCropActivity(@NonNull Uri uri) {
        // The crop is written to the cache dir; handleCropResult copies it out before use.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), CROPPED_IMAGE_NAME));

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // JPEG at quality 90 with a circular dim overlay matching the round avatar. With a 1:1
        // ratio and a 1024 max, a 3000x2000 source cropped square comes out at most 1024x1024.
        options.setCompressionQuality(90);
        options.setCircleDimmedLayer(true);
        options.setAspectRatioOptions(0, new AspectRatio("1:1", 1, 1));

        UCrop.of(uri, destinationUri)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1024, 1024)
                .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // UCrop reports through onActivityResult with REQUEST_CROP. A cancelled crop matches
        // neither branch and is ignored.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            handleCropResult(data);
            return;
        }
        if (resultCode == UCrop.RESULT_ERROR && data != null) {
            handleCropError(data);
        }
    }

    private void handleCropResult(@NonNull Intent data) {
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri == null) {
            Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // imageUpload is replaced even when the copy fails, in which case it becomes null and the
        // earlier crop is no longer uploadable.
        imageUpload = copyUriToUploadFile(resultUri);
        if (imageUpload == null || !imageUpload.exists()) {
            Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
            return;
        }
        showCroppedPreview(Uri.fromFile(imageUpload));
        // Replaces any earlier tap listener so the full view opens the local file path instead of
        // the server URL.
        imguser.setOnClickListener(view -> {
            Intent intent = new Intent(ChangeImage.this, CompleteImage.class);
            intent.putExtra("imgurl", imageUpload.getAbsolutePath());
            startActivity(intent);
        });
    }

    /**
     * The upload file is overwritten on each crop, so Glide is cleared and the path
     * gets a timestamp query to keep the preview from showing a stale image.
     */
    private void showCroppedPreview(@NonNull Uri croppedUri) {
        // Cancels any pending Glide load into the view before the new path is bound.
        Glide.with(this).clear(imguser);

        String displayPath = imageUpload != null
                ? imageUpload.getAbsolutePath()
                : croppedUri.getPath();
        if (displayPath == null || displayPath.isEmpty()) {
            displayPath = croppedUri.toString();
        }

        // The query differs after every crop, e.g. path + "?t=" + 1234567, so the same file path
        // is not served from an old cache entry.
        String preview = displayPath + "?t=" +
                (imageUpload != null ? imageUpload.lastModified() : System.currentTimeMillis());
        bindPreview(preview);
    }

    private void handleCropError(@NonNull Intent data) {
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            Log.e(TAG, "handleCropError", cropError);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    private File copyUriToUploadFile(@NonNull Uri sourceUri) {
        // Same destination every time; the crop output is moved here out of the cache dir.
        File dest = new File(getFilesDir(), UPLOAD_IMAGE_NAME);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(sourceUri);
            // If the resolver yields no stream for a file URI, the path is opened directly; any
            // other scheme with no stream returns null.
            if (in == null && "file".equals(sourceUri.getScheme())) {
                in = new FileInputStream(new File(sourceUri.getPath()));
            }
            if (in == null) {
                return null;
            }
            // FileOutputStream truncates an existing file, so bytes from a larger earlier crop do
            // not remain.
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return dest;
        } catch (IOException e) {
            Log.e(TAG, "copyUriToUploadFile failed", e);
            return null;
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void uploadProfileImage() {
        // An upload is possible only after a crop has been copied successfully.
        if (imageUpload == null || !imageUpload.exists()) {
            Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
            return;
        }

        // A new dialog is created for each upload. It is cancelable, but dismissing it does not
        // cancel the request here.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.sendingdata));
        pDialog.setCancelable(true);
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.show();

        // The multipart field is named "image" and carries the bearer token; the tag "uploadImage"
        // identifies the request.
        AndroidNetworking.upload(ServerUrls.URL + "users/update-profile-image")
                .addMultipartFile("image", imageUpload)
                .addHeaders("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken())
                .setTag("uploadImage")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        Log.d(TAG, "upload response: " + response);
                        try {
                            // Status is compared as a string. A missing "status" key throws
                            // JSONException and shows the generic warning.
                            if ("200".equals(response.getString("status"))) {
                                // The upload response is not used for the URL; a second request
                                // fetches the stored photo address.
                                getUploadedUrl(ServerUrls.URL + "users/get-profile-image/");
                            } else {
                                // Falls back to the generic error text when the response has no
                                // status_text.
                                Toasty.error(ChangeImage.this,
                                        response.optString("status_text", getString(R.string.errorec)),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.warning(ChangeImage.this, R.string.errorec, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        dismissDialog();
                        // HTTP 413 means the payload exceeded the server limit, so it gets a
                        // size-specific message.
                        if (anError.getErrorCode() == 413) {
                            Toast.makeText(ChangeImage.this,
                                    Lang.t("سایز عکس شما بیش از حد مجاز است",
                                            "Your image is larger than the limit"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toasty.warning(ChangeImage.this, R.string.errorec, Toast.LENGTH_LONG).show();
                        }
                        Log.e(TAG, "upload error " + anError.getErrorCode() + " " + anError.getResponse());
                    }
                });
    }

    private void getUploadedUrl(String url) {
        // A GET sent with the same bearer token plus a "local" header carrying the app language.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "get-profile-image: " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String content = jObj.getString("status");
                            // "400" shows the server text. "200" saves the URL, confirms, and
                            // returns to MainActivity with CLEAR_TOP, closing this screen. Any
                            // other status shows nothing.
                            if ("400".equals(content)) {
                                Toasty.error(ChangeImage.this, jObj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                            } else if ("200".equals(content)) {
                                JSONObject jsonObject = jObj.getJSONObject("content");
                                String photoUrl = jsonObject.getString("photo");
                                AppController.getInstance().getPrefManger().setUserImage(photoUrl);
                                Toast.makeText(ChangeImage.this, R.string.imageuploaded, Toast.LENGTH_SHORT).show();

                                Intent mainIntent = new Intent(ChangeImage.this, MainActivity.class);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainIntent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Safe to repeat, since dismissDialog checks that the dialog is still
                        // showing.
                        dismissDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                dismissDialog();
                NetworkResponse response = error.networkResponse;
                // Only server errors with a body are parsed, using the charset from the headers or
                // utf-8 by default. A 400 shows its text, a parse failure shows the generic
                // warning, and other errors are only logged.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        int status = obj.getInt("status");
                        if (status == 400) {
                            Toasty.warning(ChangeImage.this, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toasty.warning(ChangeImage.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Null values are replaced with empty strings in the same map before it is
                // returned.
                return checkParams(new HashMap<String, String>());
            }

            private Map<String, String> checkParams(Map<String, String> map) {
                // Replacing a value for an existing key is not a structural change to a HashMap,
                // so this iteration does not throw ConcurrentModificationException.
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getValue() == null) {
                        map.put(entry.getKey(), "");
                    }
                }
                return map;
            }
        };
        // Queued on the app-wide Volley queue; the callbacks run on the main thread.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void dismissDialog() {
        // The null check covers calls before any upload, and isShowing prevents a second dismiss.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the picked URI is saved; imageUpload is not put in the bundle.
        if (selectedImageUri != null) {
            outState.putParcelable("selected_uri", selectedImageUri);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getParcelable returns null when no URI was saved.
        selectedImageUri = savedInstanceState.getParcelable("selected_uri");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, even during an upload.
        finish();
    }
}
