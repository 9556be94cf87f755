package app.prinenix.helper;

import app.prinenix.app.AppController;
import app.prinenix.model.Entitlements;

import java.util.ArrayList;
import java.util.List;

/**
 * App-level cache of membership entitlements. {@link #get()} is the single
 * instance callers use:
 * <pre>
 *   if (!EntitlementStore.get().has("AI_SIGNALS")) showUpsell();
 * </pre>
 * {@link #observeVersion(int)} triggers one {@link #refresh()} when a version
 * differs from the last-fetched one; a failed refresh leaves the known version
 * unchanged, so a later call retries.
 */
public class EntitlementStore {

    /** Called when the entitlement set changes. */
    public interface Listener {
        void onEntitlementsChanged(Entitlements entitlements);
    }

    private static EntitlementStore instance;

    private Entitlements entitlements = Entitlements.empty();
    /** Entitlement version from the last fetch; -1 = never. */
    private int knownVersion = -1;
    private boolean refreshing = false;
    /** Bumped on clear(); an in-flight refresh whose generation no
     * longer matches is dropped instead of repopulating the cache. */
    private int generation = 0;

    private final List<Listener> listeners = new ArrayList<>();

    /**
     * Only instance creation takes a lock. All other state is read and written without
     * synchronization.
     */
    public static synchronized EntitlementStore get() {
        if (instance == null) {
            instance = new EntitlementStore();
        }
        return instance;
    }

    private EntitlementStore() {
    }

    /** Current snapshot — never null (empty set before the first fetch). */
    public Entitlements current() {
        return entitlements != null ? entitlements : Entitlements.empty();
    }

    public boolean has(String key) {
        return current().has(key);
    }

    public int getInt(String key, int defaultValue) {
        return current().getInt(key, defaultValue);
    }

    public Entitlements.Quota quota(String key) {
        return current().quota(key);
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Refreshes when a positive version differs from the known one.
     */
    public void observeVersion(int headerVersion) {
        // Zero or negative values, such as a missing header, never trigger a fetch.
        if (headerVersion <= 0) return;
        if (headerVersion == knownVersion) return;
        refresh();
    }

    /** Clears the known version and re-fetches. */
    public void invalidate() {
        knownVersion = -1;
        refresh();
    }

    /** Fetches the entitlements once; dedupes in-flight calls and drops
     * stale results via the generation token. */
    public void refresh() {
        // Calls made while a fetch is in flight are dropped, not queued. A newer version observed
        // meanwhile triggers nothing until a later call.
        if (refreshing) return;
        // When logged out, the cache is wiped and listeners are notified instead of fetching.
        if (!isLoggedIn()) {
            clear();
            return;
        }
        refreshing = true;
        // The generation is captured before the request so that a clear() during the fetch can be
        // detected.
        final int gen = generation;
        MembershipApi.getEntitlements(new MembershipApi.Callback<Entitlements>() {
            @Override
            public void onSuccess(Entitlements data) {
                refreshing = false;
                // refreshing is reset before this check, so a result discarded after clear() or
                // logout still lets the next refresh start.
                if (gen != generation || !isLoggedIn()) return; // logged out/switched mid-flight
                entitlements = (data != null) ? data : Entitlements.empty();
                // The known version comes from the payload, not the header. If the two differ,
                // every observeVersion call refetches.
                knownVersion = entitlements.version;
                persistSkipInterstitial(entitlements.has("GLOBAL_NO_ADS"));
                notifyListeners();
            }

            @Override
            public void onError(String message) {
                // knownVersion stays as-is, so a later version check re-triggers this fetch.
                refreshing = false;
            }
        });
    }

    /** Logout / user switch: forget everything and drop any in-flight refresh. */
    public void clear() {
        generation++;
        refreshing = false;
        entitlements = Entitlements.empty();
        knownVersion = -1;
        persistSkipInterstitial(false);
        notifyListeners();
    }

    private static boolean isLoggedIn() {
        try {
            String userId = AppController.getInstance().getPrefManger().getUserId();
            // A blank user id or "0" counts as logged out even if the login flag is set.
            return userId != null && !userId.trim().isEmpty() && !"0".equals(userId.trim())
                    && AppController.getInstance().getPrefManger().getLogin();
        } catch (Exception ignored) {
            return false;
        }
    }

    private void persistSkipInterstitial(boolean skip) {
        try {
            AppController.getInstance().getPrefManger().setSkipInterstitialAds(skip);
        } catch (Exception ignored) {
        }
    }

    private void notifyListeners() {
        // The loop iterates a copy so a listener can remove itself during the callback. An
        // exception in one listener does not stop the rest.
        for (Listener listener : new ArrayList<>(listeners)) {
            try {
                listener.onEntitlementsChanged(entitlements);
            } catch (Exception ignored) {
            }
        }
    }
}
