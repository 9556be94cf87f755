/*
 * Logs, once per process, the app's signing-certificate digests and the default Firebase app's
 * settings, and separately sends one test registration to the Firebase Installations REST endpoint
 * to see whether the API key accepts this package and certificate. logOnce and
 * probeApiKeyRestriction each guard themselves with their own static flag, set before any work, so
 * a call that returned early for lack of a Firebase app or certificate is not repeated. The probe
 * computes the lowercase SHA-1 on the caller's thread, does the HTTP request on a new thread, and
 * logs a ROOT CAUSE line, a success line or the status with the response body.
 */
package app.prinenix.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

/** One-shot diagnostics for FIS_AUTH_ERROR (signing SHA + Firebase project id). */
public final class FcmDiagnostics {
    private static final String TAG = "FcmDiagnostics";
    /**
     * Set by the first logOnce call with a non-null context and never reset, so the signing and
     * Firebase details are logged at most once per process.
     */
    private static boolean logged = false;
    /**
     * Set before the SHA-1 is read, so a probe skipped for a missing certificate or Firebase app
     * is never tried again.
     */
    private static boolean apiKeyProbed = false;

    private FcmDiagnostics() {
    }

    public static void logOnce(Context context) {
        // A null context returns without setting the flag, so a later call with a real context
        // still logs.
        if (logged || context == null) return;
        logged = true;
        logSigningCerts(context);
        logFirebaseOptions(context);
    }

    /**
     * Direct FIS API probe with current signing cert. The response body shows the root cause.
     * Call after Firebase app is ready (e.g. after getToken failure).
     */
    public static void probeApiKeyRestriction(Context context) {
        if (apiKeyProbed || context == null) return;
        apiKeyProbed = true;
        // Read before the worker starts; the bare 40-character lowercase hex form is what goes
        // into the X-Android-Cert header.
        final String sha1 = sha1HexLowercase(context);
        if (sha1 == null || sha1.isEmpty()) return;

        new Thread(() -> {
            HttpURLConnection c = null;
            try {
                // Ends quietly when no FirebaseApp has been initialized yet; this check runs on
                // the worker thread.
                if (FirebaseApp.getApps(context).isEmpty()) return;
                FirebaseOptions o = FirebaseApp.getInstance().getOptions();
                String apiKey = o.getApiKey();
                String projectId = o.getProjectId();
                String appId = o.getApplicationId();
                if (apiKey == null || projectId == null || appId == null) return;

                // Fake FID — validates API key + android cert restriction (not token signing)
                String urlStr = "https://firebaseinstallations.googleapis.com/v1/projects/"
                        + projectId + "/installations?key=" + apiKey;
                c = (HttpURLConnection) new URL(urlStr).openConnection();
                c.setConnectTimeout(12000);
                c.setReadTimeout(12000);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                // An Android-restricted API key is matched against these package and certificate
                // headers, so the response shows whether this build is allowed.
                c.setRequestProperty("X-Android-Package", context.getPackageName());
                c.setRequestProperty("X-Android-Cert", sha1);

                String body = "{\"fid\":\"diagdiagdiagdiagdiagdiagdiag\",\"authVersion\":\"FIS_v2\","
                        + "\"appId\":\"" + appId + "\",\"sdkVersion\":\"a:17.2.0\"}";
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.getBytes("utf-8"));
                }

                int code = c.getResponseCode();
                // getInputStream throws for 4xx and 5xx responses, whose body is only reachable
                // through getErrorStream; that can be null, and then nothing is logged.
                InputStream is = code >= 400 ? c.getErrorStream() : c.getInputStream();
                if (is == null) return;
                StringBuilder out = new StringBuilder();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[512];
                int n;
                // Drains the stream in 512-byte chunks; try-with-resources closes it even when a
                // read throws.
                try (InputStream in = is) {
                    while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
                }
                out.append(bos.toString("utf-8"));
                String msg = out.toString();
                // The blocked-key text is checked before the status code, so such a response is
                // reported as ROOT CAUSE whatever its status, with the masked key and the
                // colon-form SHA-1 for the key's allowed Android apps.
                if (msg.contains("API_KEY_ANDROID_APP_BLOCKED")
                        || msg.contains("Requests from this Android client application")) {
                    Log.e(TAG, "ROOT CAUSE: API key blocks this SHA-1. "
                            + "Google Cloud Console → APIs & Services → Credentials → "
                            + "API key " + maskKey(apiKey) + " → Application restrictions → Android apps → "
                            + "ADD: package=" + context.getPackageName() + " SHA-1=" + sha1ColonUpper(sha1));
                } else if (code >= 200 && code < 300) {
                    Log.i(TAG, "FIS API probe OK for current signing cert");
                } else {
                    Log.w(TAG, "FIS API probe HTTP " + code + ": " + msg);
                }
            } catch (Exception e) {
                // Network errors and timeouts are only logged as a warning; the thread then ends.
                Log.w(TAG, "FIS API probe failed", e);
            } finally {
                // Runs on every path, including the early returns inside the try.
                if (c != null) c.disconnect();
            }
        }, "FcmDiagProbe").start();
    }

    /**
     * Returns the SHA-1 of the first signing certificate as lowercase hex, or null when none can
     * be read or any step throws; on API 28 and later multi-signer apps use the APK contents
     * signers and others the certificate history, older versions the signatures array.
     */
    private static String sha1HexLowercase(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String pkg = context.getPackageName();
            Signature sig;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
                if (pi.signingInfo == null) return null;
                Signature[] signers = pi.signingInfo.hasMultipleSigners()
                        ? pi.signingInfo.getApkContentsSigners()
                        : pi.signingInfo.getSigningCertificateHistory();
                if (signers == null || signers.length == 0) return null;
                sig = signers[0];
            } else {
                PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                if (pi.signatures == null || pi.signatures.length == 0) return null;
                sig = pi.signatures[0];
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] d = md.digest(sig.toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                // A negative byte formats as its unsigned value, e.g. -1 gives ff, so each byte
                // yields two characters and the 20-byte digest gives 40.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns 40 lowercase hex characters into uppercase pairs joined by colons, e.g. ab12… becomes
     * AB:12:…; null or shorter input comes back unchanged.
     */
    private static String sha1ColonUpper(String hexLower) {
        if (hexLower == null || hexLower.length() < 40) return hexLower;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hexLower.length(); i += 2) {
            if (i > 0) sb.append(':');
            sb.append(hexLower.substring(i, i + 2).toUpperCase(Locale.US));
        }
        return sb.toString();
    }

    private static String maskKey(String k) {
        // Keys under 12 characters are returned whole; longer ones keep the first 8 and last 4
        // around an ellipsis.
        if (k == null || k.length() < 12) return k;
        return k.substring(0, 8) + "…" + k.substring(k.length() - 4);
    }

    /**
     * Picks certificates the same way as sha1HexLowercase and logs SHA-1 and SHA-256 in colon
     * form; any failure only warns.
     */
    private static void logSigningCerts(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String pkg = context.getPackageName();
            Signature[] signers = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
                if (pi.signingInfo != null) {
                    if (pi.signingInfo.hasMultipleSigners()) {
                        signers = pi.signingInfo.getApkContentsSigners();
                    } else {
                        signers = pi.signingInfo.getSigningCertificateHistory();
                    }
                }
            } else {
                PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                if (pi.signatures != null) {
                    signers = pi.signatures;
                }
            }
            if (signers == null || signers.length == 0) {
                return;
            }
            for (Signature sig : signers) {
                logDigest("SHA-1", sig, "SHA-1");
                logDigest("SHA-256", sig, "SHA-256");
                break; // log the first cert only
            }
        } catch (Exception e) {
            Log.w(TAG, "signing cert log failed", e);
        }
    }

    /**
     * Logs the digest as uppercase colon-separated pairs, e.g. bytes 0x0A, 0xFF give 0A:FF; an
     * unknown algorithm logs a warning instead.
     */
    private static void logDigest(String label, Signature sig, String algo) {
        try {
            MessageDigest md = MessageDigest.getInstance(algo);
            byte[] d = md.digest(sig.toByteArray());
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < d.length; i++) {
                if (i > 0) hex.append(':');
                hex.append(String.format(Locale.US, "%02X", d[i]));
            }
            Log.i(TAG, "App signing " + label + " = " + hex);
        } catch (Exception e) {
            Log.w(TAG, label + " digest failed", e);
        }
    }

    private static void logFirebaseOptions(Context context) {
        try {
            if (FirebaseApp.getApps(context).isEmpty()) {
                Log.w(TAG, "FirebaseApp not initialized yet");
                return;
            }
            FirebaseOptions o = FirebaseApp.getInstance().getOptions();
            Log.i(TAG, "Firebase projectId=" + o.getProjectId()
                    + " appId=" + o.getApplicationId()
                    + " senderId=" + o.getGcmSenderId());
            String apiKey = o.getApiKey();
            // Unlike maskKey, this needs more than 12 characters, so a key of exactly 12 is not
            // logged at all.
            if (apiKey != null && apiKey.length() > 12) {
                Log.i(TAG, "Firebase apiKey=" + apiKey.substring(0, 8) + "…" + apiKey.substring(apiKey.length() - 4));
            }
        } catch (Exception e) {
            Log.w(TAG, "firebase options log failed", e);
        }
    }
}
