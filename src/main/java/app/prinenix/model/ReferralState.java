/*
 * Parses a referral response into a mutable snapshot covering balances, invite code and links,
 * friend statistics, milestones, a friend list with pagination, and a notify quota.
 * ReferralState.fromJson walks the whole response and hands each sub-object to a nested class's
 * own fromJson. Those nested parsers return null when their object is absent, so referralPowerUp,
 * notifyQuota and friendsPagination need null checks. FriendsPage, ClaimResult and NotifyResult
 * parse standalone objects with the same lenient defaults and are not called by
 * ReferralState.fromJson.
 */
package app.prinenix.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralState {

    public double balanceCoin;
    public double balanceGem;

    /**
     * Set to "" per missing key, but left null when the whole "referral" section is absent.
     */
    public String code;
    public String link;
    public String deeplink;
    public String shareText;

    public int totalFriends;
    public int activeFriends;
    public int pendingFriends;
    public int payingFriends;
    public double lifetimeCoins;
    public double inviteRewardCoins;
    /**
     * Both split rewards fall back to the single "invite_reward_coins" value. E.g. invite 100 with
     * only the friend key at 50 gives friend 50 and referrer 100.
     */
    public double inviteRewardCoinsFriend;
    public double inviteRewardCoinsReferrer;
    public double activateAtCoins;
    /**
     * Null when stats is absent or carries no power-up object.
     */
    public ReferralPowerUp referralPowerUp;

    /**
     * Both lists start empty, so they are never null even when the response lacks them.
     */
    public List<Milestone> milestones = new ArrayList<>();
    public List<Friend> friends = new ArrayList<>();

    public String rulesNote;
    public String lifetimeShareNote;
    public NotifyQuota notifyQuota;
    public FriendsPagination friendsPagination;

    /**
     * A null root yields an empty state with default values, not null.
     */
    public static ReferralState fromJson(JSONObject root) {
        ReferralState s = new ReferralState();
        if (root == null) return s;

        JSONObject balance = root.optJSONObject("balance");
        if (balance != null) {
            s.balanceCoin = balance.optDouble("coin", 0);
            s.balanceGem = balance.optDouble("gem", 0);
        }

        JSONObject ref = root.optJSONObject("referral");
        if (ref != null) {
            s.code = ref.optString("code", "");
            s.link = ref.optString("link", "");
            s.deeplink = ref.optString("deeplink", "");
            s.shareText = ref.optString("share_text", "");
        }

        JSONObject stats = root.optJSONObject("stats");
        if (stats != null) {
            s.totalFriends = stats.optInt("total_friends", 0);
            s.activeFriends = stats.optInt("active_friends", 0);
            s.pendingFriends = stats.optInt("pending_friends", 0);
            s.payingFriends = stats.optInt("paying_friends", 0);
            s.lifetimeCoins = stats.optDouble("lifetime_coins", 0);
            double legacyInvite = stats.optDouble("invite_reward_coins", 0);
            s.inviteRewardCoins = legacyInvite;
            s.inviteRewardCoinsFriend = stats.optDouble("invite_reward_coins_friend", legacyInvite);
            s.inviteRewardCoinsReferrer = stats.optDouble("invite_reward_coins_referrer", legacyInvite);
            s.activateAtCoins = stats.optDouble("activate_at_coins", 0);
            s.referralPowerUp = ReferralPowerUp.fromJson(stats.optJSONObject("referral_power_up"));
        }

        JSONArray ms = root.optJSONArray("milestones");
        if (ms != null) {
            for (int i = 0; i < ms.length(); i++) {
                // optJSONObject gives null for non-object entries, and those are skipped rather
                // than added.
                Milestone m = Milestone.fromJson(ms.optJSONObject(i));
                if (m != null) s.milestones.add(m);
            }
        }

        JSONArray fr = root.optJSONArray("friends");
        if (fr != null) {
            for (int i = 0; i < fr.length(); i++) {
                Friend f = Friend.fromJson(fr.optJSONObject(i));
                if (f != null) s.friends.add(f);
            }
        }

        // The isNull guard keeps a JSON null note as Java null instead of text.
        s.rulesNote = root.isNull("rules_note") ? null : root.optString("rules_note", null);
        s.lifetimeShareNote = root.isNull("lifetime_share_note") ? null : root.optString("lifetime_share_note", null);
        s.notifyQuota = NotifyQuota.fromJson(root.optJSONObject("notify_quota"));
        s.friendsPagination = FriendsPagination.fromJson(root.optJSONObject("friends_pagination"));

        return s;
    }

    /**
     * Missing keys give an inactive power-up with multiplier 1 and 0 days left.
     */
    public static class ReferralPowerUp {
        public boolean active;
        public int multiplier;
        public int daysLeft;

        static ReferralPowerUp fromJson(JSONObject o) {
            if (o == null) return null;
            ReferralPowerUp p = new ReferralPowerUp();
            p.active = o.optBoolean("active", false);
            p.multiplier = o.optInt("multiplier", 1);
            p.daysLeft = o.optInt("days_left", 0);
            return p;
        }
    }

    /**
     * remaining is read as sent, not derived. E.g. {used:3,max:10} without "remaining" gives 0,
     * not 7.
     */
    public static class NotifyQuota {
        public int used;
        public int max;
        public int remaining;

        static NotifyQuota fromJson(JSONObject o) {
            if (o == null) return null;
            NotifyQuota q = new NotifyQuota();
            q.used = o.optInt("used", 0);
            q.max = o.optInt("max", 10);
            q.remaining = o.optInt("remaining", 0);
            return q;
        }
    }

    /**
     * Missing keys default to page 1, limit 20 and no more pages.
     */
    public static class FriendsPagination {
        public int page;
        public int limit;
        public int total;
        public boolean hasMore;

        static FriendsPagination fromJson(JSONObject o) {
            if (o == null) return null;
            FriendsPagination p = new FriendsPagination();
            p.page = o.optInt("page", 1);
            p.limit = o.optInt("limit", 20);
            p.total = o.optInt("total", 0);
            p.hasMore = o.optBoolean("has_more", false);
            return p;
        }
    }

    /**
     * state defaults to "LOCKED". Reward values stay 0 or null when "reward" is missing. claimable
     * is read as sent, not computed from progress.
     */
    public static class Milestone {
        public String id;
        public int threshold;
        public String type;
        public String title;
        public double rewardCoins;
        public double rewardGems;
        public String rewardUnlock;
        public String rewardBadge;
        public String state;
        public int progressCurrent;
        public int progressTotal;
        public boolean claimable;

        static Milestone fromJson(JSONObject o) {
            if (o == null) return null;
            Milestone m = new Milestone();
            m.id = o.optString("id", "");
            m.threshold = o.optInt("threshold", 0);
            m.type = o.optString("type", "");
            m.title = o.optString("title", "");
            JSONObject rw = o.optJSONObject("reward");
            if (rw != null) {
                m.rewardCoins = rw.optDouble("coins", 0);
                m.rewardGems = rw.optDouble("gems", 0);
                m.rewardUnlock = rw.isNull("unlock") ? null : rw.optString("unlock", null);
                m.rewardBadge = rw.isNull("badge") ? null : rw.optString("badge", null);
            }
            m.state = o.optString("state", "LOCKED");
            JSONObject pr = o.optJSONObject("progress");
            if (pr != null) {
                m.progressCurrent = pr.optInt("current", 0);
                m.progressTotal = pr.optInt("total", 0);
            }
            m.claimable = o.optBoolean("claimable", false);
            return m;
        }
    }

    /**
     * Missing keys give userId 0, username "—" and status "PENDING".
     */
    public static class Friend {
        public long userId;
        public String username;
        public String photoUrl;
        public int activeDays;
        public double coinsEarned;
        public String status;
        public boolean hasPurchased;
        public boolean canNotify;
        public boolean notified;

        static Friend fromJson(JSONObject o) {
            if (o == null) return null;
            Friend f = new Friend();
            f.userId = o.optLong("user_id", 0);
            f.username = o.optString("username", "—");
            f.photoUrl = o.isNull("photo_url") ? null : o.optString("photo_url", null);
            f.activeDays = o.optInt("active_days", 0);
            f.coinsEarned = o.optDouble("coins_earned", 0);
            f.status = o.optString("status", "PENDING");
            f.hasPurchased = o.optBoolean("has_purchased", false);
            f.canNotify = o.optBoolean("can_notify", false);
            f.notified = o.optBoolean("notified", false);
            return f;
        }
    }

    /**
     * Reads its pagination from "pagination", whereas ReferralState uses "friends_pagination". A
     * null root gives an empty page, not null.
     */
    public static class FriendsPage {
        public List<Friend> friends = new ArrayList<>();
        public FriendsPagination pagination;

        public static FriendsPage fromJson(JSONObject root) {
            FriendsPage p = new FriendsPage();
            if (root == null) return p;
            JSONArray fr = root.optJSONArray("friends");
            if (fr != null) {
                for (int i = 0; i < fr.length(); i++) {
                    Friend f = Friend.fromJson(fr.optJSONObject(i));
                    if (f != null) p.friends.add(f);
                }
            }
            p.pagination = FriendsPagination.fromJson(root.optJSONObject("pagination"));
            return p;
        }
    }

    /**
     * A null root gives null here, unlike FriendsPage. Balances come from the plural "balances"
     * key, whereas ReferralState reads "balance".
     */
    public static class ClaimResult {
        public String milestoneId;
        public double rewardCoins;
        public double rewardGems;
        public double balanceCoin;
        public double balanceGem;

        public static ClaimResult fromJson(JSONObject root) {
            if (root == null) return null;
            ClaimResult r = new ClaimResult();
            r.milestoneId = root.optString("milestone_id", "");
            JSONObject rw = root.optJSONObject("reward");
            if (rw != null) {
                r.rewardCoins = rw.optDouble("coins", 0);
                r.rewardGems = rw.optDouble("gems", 0);
            }
            JSONObject b = root.optJSONObject("balances");
            if (b != null) {
                r.balanceCoin = b.optDouble("coin", 0);
                r.balanceGem = b.optDouble("gem", 0);
            }
            return r;
        }
    }

    /**
     * A null root gives null; otherwise a missing "sent" reads as false and a missing "remaining"
     * as 0.
     */
    public static class NotifyResult {
        public boolean sent;
        public int remaining;

        public static NotifyResult fromJson(JSONObject root) {
            if (root == null) return null;
            NotifyResult r = new NotifyResult();
            r.sent = root.optBoolean("sent", false);
            r.remaining = root.optInt("remaining", 0);
            return r;
        }
    }
}
