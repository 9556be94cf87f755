/*
 * Maps each stored value to one typed key in a private SharedPreferences file. Each getter
 * supplies a default when its key is absent, and each setter writes through a single Editor and
 * applies at once. Nothing is cached here: every getter reads the preference map, so the next read
 * sees a value written by any setter. Most methods are plain pairs. A few derive their result:
 * counters that read and then increment, a day-scoped rating count, a comma-list lookup, a text
 * flag parsed to a boolean, and aliases that share one key. Most keys repeat the method name after
 * its prefix, spelling included, so renaming a key strands the values already stored on devices.
 */
package app.prinenix.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's stored settings, session and remote config, one SharedPreferences key per value.
 * Obtained only through AppController.getInstance().getPrefManger().
 */
public class PrefManager {

    /**
     * One file named "prinenix" opened in private mode. Every key in this class lives in it, so
     * two methods using the same key text read and overwrite one value.
     */
    private final SharedPreferences pref;
    /**
     * Created once and reused by every setter. Each put is followed by apply(), which updates the
     * in-memory map at once and writes to disk in the background, so a getter called right after a
     * setter sees the new value before the file is written.
     */
    private final SharedPreferences.Editor editor;

    /**
     * Opening the file and creating the editor is all the setup. AppController.getPrefManger
     * builds one instance on first use and hands out that same one afterwards.
     */
    public PrefManager(Context context) {
        pref = context.getSharedPreferences("prinenix", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    // ── session and first-run flags ──
    public boolean getLogin() { return pref.getBoolean("Login", false); }
    /**
     * Login and GoogleLogin are separate keys. setLogin and setLogout touch only Login, and none
     * of the login methods clears UserId, Token, RefreshToken or UserToken, which keep their
     * values until written again.
     */
    public void setLogin() { editor.putBoolean("Login", true).apply(); }
    public void setLogout() { editor.putBoolean("Login", false).apply(); }
    public boolean getGoogleLogin() { return pref.getBoolean("GoogleLogin", false); }
    public void setGoogleLogin() { editor.putBoolean("GoogleLogin", true).apply(); }
    public void setGoogleLogout() { editor.putBoolean("GoogleLogin", false).apply(); }
    /**
     * Returns an empty string, not null, when no id was ever stored, so an absent id shows up as
     * isEmpty().
     */
    public String getUserId() { return pref.getString("UserId", ""); }
    public void setUserId(String v) { editor.putString("UserId", v).apply(); }
    /** The logout paths clear the user name through setName(""). */
    public void setName(String v) { setUserName(v); }
    /**
     * Reads the key "First", which only storeFirstTime writes, and only ever as true. Once set, it
     * stays set for as long as the app's data remains.
     */
    public boolean getFirst() { return pref.getBoolean("First", false); }
    public void storeFirstTime() { editor.putBoolean("First", true).apply(); }
    /** True once the first-run language was chosen (Splash). */
    public boolean getFirstLang() { return pref.getBoolean("FirstLang", false); }
    public void storeFirstLangTime() { editor.putBoolean("FirstLang", true).apply(); }
    /** True once the intro was seen; false sends Splash to IntroActivity. */
    public boolean getNewFirst() { return pref.getBoolean("NewFirst", false); }
    public void storeNewFirstTime() { editor.putBoolean("NewFirst", true).apply(); }
    /**
     * The first-time and help flags from here through SeeHelpLeaguePortfo share one pattern: false
     * by default, with a setter that can only write true. Each hint stays pending until its setter
     * runs once and is never re-armed by this class.
     */
    public boolean getFirstTimeAirdrop() { return pref.getBoolean("FirstTimeAirdrop", false); }
    public void storeFirstTimeAirdrop() { editor.putBoolean("FirstTimeAirdrop", true).apply(); }
    public boolean getFirstTimeGemHelp() { return pref.getBoolean("FirstTimeGemHelp", false); }
    public void storeFirstTimeGemHelp() { editor.putBoolean("FirstTimeGemHelp", true).apply(); }
    public boolean getSeeHelp() { return pref.getBoolean("SeeHelp", false); }
    public void setSeeHelp() { editor.putBoolean("SeeHelp", true).apply(); }
    public boolean getSeeHelpHome() { return pref.getBoolean("SeeHelpHome", false); }
    public void setSeeHelpHome() { editor.putBoolean("SeeHelpHome", true).apply(); }
    public boolean getSeeHelpIncome() { return pref.getBoolean("SeeHelpIncome", false); }
    public void setSeeHelpIncome() { editor.putBoolean("SeeHelpIncome", true).apply(); }
    public boolean getSeeHelpLeague() { return pref.getBoolean("SeeHelpLeague", false); }
    public void setSeeHelpLeague() { editor.putBoolean("SeeHelpLeague", true).apply(); }
    public boolean getSeeHelpLeaguePortfo() { return pref.getBoolean("SeeHelpLeaguePortfo", false); }
    public void setSeeHelpLeaguePortfo() { editor.putBoolean("SeeHelpLeaguePortfo", true).apply(); }
    public int getLaunchCount() { return pref.getInt("LaunchCount", 0); }
    /**
     * Increments by reading and then writing. An absent key reads 0 and is stored as 1, and a
     * stored 4 becomes 5. setLaunchCountZero writes 0 rather than removing the key, which reads
     * the same.
     */
    public void setLaunchCount() { editor.putInt("LaunchCount", getLaunchCount() + 1).apply(); }
    public void setLaunchCountZero() { editor.putInt("LaunchCount", 0).apply(); }
    /**
     * A second counter under its own key, so resetting or advancing one leaves the other
     * untouched.
     */
    public int getLaunchCountAppOpen() { return pref.getInt("LaunchCountAppOpen", 0); }
    public void setLaunchCountAppOpen() { editor.putInt("LaunchCountAppOpen", getLaunchCountAppOpen() + 1).apply(); }
    public void setLaunchCountZeroAppOpen() { editor.putInt("LaunchCountAppOpen", 0).apply(); }
    public boolean wasNotifAskedAfterLogin() { return pref.getBoolean("NotifAskedAfterLogin", false); }
    /**
     * Unlike the one-way flags above, this takes the value as an argument, so it can be set back
     * to false.
     */
    public void setNotifAskedAfterLogin(boolean v) { editor.putBoolean("NotifAskedAfterLogin", v).apply(); }
    /**
     * Stored and read as a long, and 0L when the key has never been written.
     */
    public long getNotifPostLoginReadyAt() { return pref.getLong("NotifPostLoginReadyAt", 0L); }
    public void setNotifPostLoginReadyAt(long v) { editor.putLong("NotifPostLoginReadyAt", v).apply(); }

    // ── language, display ──
    /** "fa" (default) or "en". */
    public String getAppLang() { return pref.getString("AppLang", "fa"); }
    /**
     * Stores whatever string is passed, without checking it against "fa" or "en". The "fa" default
     * applies only while the key is absent.
     */
    public void setAppLang(String v) { editor.putString("AppLang", v).apply(); }
    /**
     * 14.5f when unset. Because the value is stored as a float, a size set through setNewsSize
     * keeps its fractional part.
     */
    public float getNewsSize() { return pref.getFloat("NewsSize", 14.5f); }
    public void setNewsSize(float v) { editor.putFloat("NewsSize", v).apply(); }
    /**
     * Moves in steps of one point with no bound applied. From the default, one increase gives 15.5
     * and one decrease gives 13.5, and repeated decreases keep going down.
     */
    public void increaseNewsSize() { setNewsSize(getNewsSize() + 1f); }
    public void decreaseNewsSize() { setNewsSize(getNewsSize() - 1f); }
    /** The reminder switch, stored as "yes"/"no". */
    public boolean getCheckbox() { return "yes".equals(pref.getString("Checkbox", "no")); }
    /**
     * Any string may be stored, but getCheckbox is true only for exactly "yes". "Yes", " yes" and
     * "true" all read as false, as does the "no" default.
     */
    public void setCheckbox(String v) { editor.putString("Checkbox", v).apply(); }
    /** One toolbar flag; the setter keeps its old spelling. */
    public boolean getIsHaveLeagueInToolbar() { return pref.getBoolean("IsHaveLeagueInToolbar", false); }
    public void setIsHaveLeaugeInToolbar(boolean v) { editor.putBoolean("IsHaveLeagueInToolbar", v).apply(); }

    // ── values with a compound meaning ──
    /** Toman per dollar, a whole number. */
    public int getDollarPrice() { return pref.getInt("DollarPrice", 0); }
    /**
     * 0 while no rate has been stored. The value is an int, so any fractional part from the source
     * must be dropped before the call.
     */
    public void setDollarPrice(int v) { editor.putInt("DollarPrice", v).apply(); }
    /**
     * Stored as a float and widened to double on read, with 1 when absent so an unset multiplier
     * changes nothing. The setter narrows the value, so 1.1 reads back as 1.100000023841858.
     */
    public double getEarnStreakMultiplier() { return pref.getFloat("EarnStreakMultiplier", 1f); }
    public void setEarnStreakMultiplier(double v) { editor.putFloat("EarnStreakMultiplier", (float) v).apply(); }
    /** Days left on the club/VIP subscription; both names read the one value. */
    public long getClubAmount() { return pref.getLong("ClubAmount", 0L); }
    public long getVipAmount() { return getClubAmount(); }
    /**
     * The only writer of ClubAmount, so getClubAmount and getVipAmount always return the same
     * number.
     */
    public void setClubAmount(long v) { editor.putLong("ClubAmount", v).apply(); }
    /** One portfolio limit; the getter keeps its old spelling. */
    public int getMaxAssetsNubmer() { return pref.getInt("MaxAssetsNumber", 0); }
    public void setMaxAssetsNumber(int v) { editor.putInt("MaxAssetsNumber", v).apply(); }
    /** Asset count handed from a widget tap to MainActivity (Splash sets it). */
    public int getGoToSinglePortfo() { return pref.getInt("GoToSinglePortfo", 0); }
    /**
     * 0 when nothing was handed over. No method here removes this key, so a value stays until the
     * next write replaces it.
     */
    public void setGoToSinglePortfo(int v) { editor.putInt("GoToSinglePortfo", v).apply(); }
    public String getPendingFuturesTradeSymbol() { return pref.getString("PendingFuturesTradeSymbol", ""); }
    public void setPendingFuturesTradeSymbol(String v) { editor.putString("PendingFuturesTradeSymbol", v).apply(); }
    /**
     * The only method in the class that removes a key. Afterwards the getter returns "", the same
     * as after setPendingFuturesTradeSymbol(""); every other hand-off value is cleared by writing
     * over it.
     */
    public void clearPendingFuturesTradeSymbol() { editor.remove("PendingFuturesTradeSymbol").apply(); }
    /** Stored as the server sends it; only "false", "0" or "no" turn Tapsell off. */
    public boolean isTapsellEnabled() { return !pref.getString("TapsellEnabled", "true").trim().matches("(?i)false|0|no"); }
    /**
     * The read trims the stored text and matches the whole of it, ignoring case. " FALSE " and
     * "No" turn the flag off, while "off", "" or an absent key (read as "true") leave it on.
     */
    public void setTapsellEnabled(String v) { editor.putString("TapsellEnabled", v).apply(); }
    /** Unset means the spin needs a video, as for the server-set Myket flag. */
    public boolean getSpinnerWithVideoInBazar() { return pref.getBoolean("SpinnerWithVideoInBazar", true); }
    /** Comma-separated short names from initial-data "unavailableCoin". */
    public String getUnavailableCoins() { return pref.getString("UnavailableCoins", ""); }
    /**
     * Stored exactly as received; the comma list is parsed again on each isUnavailableCoin lookup.
     */
    public void setUnavailableCoins(String v) { editor.putString("UnavailableCoins", v).apply(); }
    /**
     * Splits on commas, trims each piece, skips empty pieces and compares ignoring case. With
     * "BTC, eth,," stored, "ETH" matches and "ET" does not. With "" stored, every lookup is false,
     * and a null shortName never matches.
     */
    public boolean isUnavailableCoin(String shortName) {
        for (String c : getUnavailableCoins().split(",")) if (!c.trim().isEmpty() && c.trim().equalsIgnoreCase(shortName)) return true;
        return false;
    }
    /** News rated today; the count starts again each day. */
    public int getDailyNewsRateCount() { return today().equals(pref.getString("DailyNewsRateDay", "")) ? pref.getInt("DailyNewsRateCount", 0) : 0; }
    /**
     * Reads through the day-aware getter, so the first rating on a new day writes 1 rather than
     * the old count plus one. For example, yesterday's stamp with count 5 makes the getter return
     * 0, and the increment writes 1 with today's stamp. Both keys go into one apply, so they
     * change together.
     */
    public void incrementDailyNewsRateCount() { editor.putInt("DailyNewsRateCount", getDailyNewsRateCount() + 1).putString("DailyNewsRateDay", today()).apply(); }
    /**
     * Formatted fresh on each call in the device's default time zone, so the count starts over at
     * local midnight. The fixed US locale keeps the stamp's text independent of the device
     * language, so stored and current stamps compare equal on the same day.
     */
    private static String today() { return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()); }

    // ── plain values (remote settings, profile, ads) ──
    public String getAboutusText() { return pref.getString("AboutusText", ""); }
    public void setAboutusText(String v) { editor.putString("AboutusText", v).apply(); }
    /**
     * Each key is written and read with one type only. SharedPreferences throws ClassCastException
     * when a key is read as a type other than the one stored, so changing a key's type here breaks
     * reads on devices that still hold the old value.
     */
    public void setAdcolonyAppId(String v) { editor.putString("AdcolonyAppId", v).apply(); }
    public String getAdcolonyBanner() { return pref.getString("AdcolonyBanner", ""); }
    public void setAdcolonyBanner(String v) { editor.putString("AdcolonyBanner", v).apply(); }
    public String getAdcolonyFullpage() { return pref.getString("AdcolonyFullpage", ""); }
    public void setAdcolonyFullpage(String v) { editor.putString("AdcolonyFullpage", v).apply(); }
    public String getAdcolonyRewardVideo() { return pref.getString("AdcolonyRewardVideo", ""); }
    public void setAdcolonyRewardVideo(String v) { editor.putString("AdcolonyRewardVideo", v).apply(); }
    /**
     * Returned as the stored text. Unlike UnavailableCoins, this class does not split it, so any
     * list format is left to the reader.
     */
    public String getAdsEnabledNetworks() { return pref.getString("AdsEnabledNetworks", ""); }
    public void setAdsEnabledNetworks(String v) { editor.putString("AdsEnabledNetworks", v).apply(); }
    public String getAdsenseAppOpen() { return pref.getString("AdsenseAppOpen", ""); }
    public void setAdsenseAppOpen(String v) { editor.putString("AdsenseAppOpen", v).apply(); }
    public String getAdsenseMainAccount() { return pref.getString("AdsenseMainAccount", ""); }
    public void setAdsenseMainAccount(String v) { editor.putString("AdsenseMainAccount", v).apply(); }
    public String getAdsenseMainUnit() { return pref.getString("AdsenseMainUnit", ""); }
    public void setAdsenseMainUnit(String v) { editor.putString("AdsenseMainUnit", v).apply(); }
    public void setAdsenseNativeUnit(String v) { editor.putString("AdsenseNativeUnit", v).apply(); }
    public String getAdsenseUnitFullPage() { return pref.getString("AdsenseUnitFullPage", ""); }
    public void setAdsenseUnitFullPage(String v) { editor.putString("AdsenseUnitFullPage", v).apply(); }
    public String getAdsenseVideoGem() { return pref.getString("AdsenseVideoGem", ""); }
    public void setAdsenseVideoGem(String v) { editor.putString("AdsenseVideoGem", v).apply(); }
    public String getAdsenseVideoUnitFullPage() { return pref.getString("AdsenseVideoUnitFullPage", ""); }
    public void setAdsenseVideoUnitFullPage(String v) { editor.putString("AdsenseVideoUnitFullPage", v).apply(); }
    public String getAdsSource() { return pref.getString("AdsSource", ""); }
    public void setAdsSource(String v) { editor.putString("AdsSource", v).apply(); }
    public void setAppodealId(String v) { editor.putString("AppodealId", v).apply(); }
    /**
     * A text key, separate from the int LaunchCountAppOpen counter above. It reads "" when unset,
     * and turning it into a number is left to the caller.
     */
    public String getAppOpenCounter() { return pref.getString("AppOpenCounter", ""); }
    public void setAppOpenCounter(String v) { editor.putString("AppOpenCounter", v).apply(); }
    /**
     * Kept as text, while LastSeenWhatsNewVersionCode is an int, so comparing the two needs a
     * parse first.
     */
    public String getAppVersionCode() { return pref.getString("AppVersionCode", ""); }
    public void setAppVersionCode(String v) { editor.putString("AppVersionCode", v).apply(); }
    /**
     * Takes an explicit value, so it can be cleared as well as set.
     */
    public boolean isAttributionSent() { return pref.getBoolean("AttributionSent", false); }
    public void setAttributionSent(boolean v) { editor.putBoolean("AttributionSent", v).apply(); }
    public String getBackupApiUrl() { return pref.getString("BackupApiUrl", ""); }
    public void setBackupApiUrl(String v) { editor.putString("BackupApiUrl", v).apply(); }
    public int getBlockIranIp() { return pref.getInt("BlockIranIp", 0); }
    public void setBlockIranIp(int v) { editor.putInt("BlockIranIp", v).apply(); }
    public String getBuyButtonDesc() { return pref.getString("BuyButtonDesc", ""); }
    public void setBuyButtonDesc(String v) { editor.putString("BuyButtonDesc", v).apply(); }
    public String getBuyButtonImage() { return pref.getString("BuyButtonImage", ""); }
    public void setBuyButtonImage(String v) { editor.putString("BuyButtonImage", v).apply(); }
    public String getBuyButtonLink() { return pref.getString("BuyButtonLink", ""); }
    public void setBuyButtonLink(String v) { editor.putString("BuyButtonLink", v).apply(); }
    public String getBuyButtonText() { return pref.getString("BuyButtonText", ""); }
    public void setBuyButtonText(String v) { editor.putString("BuyButtonText", v).apply(); }
    /**
     * Several server switches here are stored as text, while neighbours such as CanChangeUsername
     * are booleans and CanGotoGame is an int. Each key keeps the type its own setter writes.
     */
    public String getCanChangeAppLang() { return pref.getString("CanChangeAppLang", ""); }
    public void setCanChangeAppLang(String v) { editor.putString("CanChangeAppLang", v).apply(); }
    public String getCanChangeAppLangWithoutLogin() { return pref.getString("CanChangeAppLangWithoutLogin", ""); }
    public void setCanChangeAppLangWithoutLogin(String v) { editor.putString("CanChangeAppLangWithoutLogin", v).apply(); }
    public boolean getCanChangeUsername() { return pref.getBoolean("CanChangeUsername", false); }
    public void setCanChangeUsername(boolean v) { editor.putBoolean("CanChangeUsername", v).apply(); }
    public void setCanDeleteTrades(boolean v) { editor.putBoolean("CanDeleteTrades", v).apply(); }
    /**
     * An int with default 0, so an unset value reads the same as a stored 0.
     */
    public int getCanGotoGame() { return pref.getInt("CanGotoGame", 0); }
    public void setCanGotoGame(int v) { editor.putInt("CanGotoGame", v).apply(); }
    public String getCanSelectLang() { return pref.getString("CanSelectLang", ""); }
    public void setCanSelectLang(String v) { editor.putString("CanSelectLang", v).apply(); }
    public String getChartboostAppId() { return pref.getString("ChartboostAppId", ""); }
    public void setChartboostAppId(String v) { editor.putString("ChartboostAppId", v).apply(); }
    public String getChartboostAppSign() { return pref.getString("ChartboostAppSign", ""); }
    public void setChartboostAppSign(String v) { editor.putString("ChartboostAppSign", v).apply(); }
    public String getClubHelpText() { return pref.getString("ClubHelpText", ""); }
    public void setClubHelpText(String v) { editor.putString("ClubHelpText", v).apply(); }
    public String getClubHelpTitle() { return pref.getString("ClubHelpTitle", ""); }
    public void setClubHelpTitle(String v) { editor.putString("ClubHelpTitle", v).apply(); }
    /**
     * ClubMember and VipMember are separate boolean keys, even though club and VIP amounts share
     * the one ClubAmount key.
     */
    public boolean getClubMember() { return pref.getBoolean("ClubMember", false); }
    public void setClubMember(boolean v) { editor.putBoolean("ClubMember", v).apply(); }
    /**
     * Raw JSON text. The "" default is not valid JSON, so parsing it with JSONObject before the
     * first save throws JSONException.
     */
    public String getCoinClubJson() { return pref.getString("CoinClubJson", ""); }
    public void setCoinClubJson(String v) { editor.putString("CoinClubJson", v).apply(); }
    public String getComingsoonImage() { return pref.getString("ComingsoonImage", ""); }
    public void setComingsoonImage(String v) { editor.putString("ComingsoonImage", v).apply(); }
    public String getComingsoonText() { return pref.getString("ComingsoonText", ""); }
    public void setComingsoonText(String v) { editor.putString("ComingsoonText", v).apply(); }
    public String getCommissionText() { return pref.getString("CommissionText", ""); }
    public void setCommissionText(String v) { editor.putString("CommissionText", v).apply(); }
    /**
     * Three separate help texts under their own keys. Nothing here picks one by getAppLang; that
     * choice is the caller's.
     */
    public String getDailyPredictHelpEn() { return pref.getString("DailyPredictHelpEn", ""); }
    public void setDailyPredictHelpEn(String v) { editor.putString("DailyPredictHelpEn", v).apply(); }
    public String getDailyPredictHelpFa() { return pref.getString("DailyPredictHelpFa", ""); }
    public void setDailyPredictHelpFa(String v) { editor.putString("DailyPredictHelpFa", v).apply(); }
    public String getDailyPredictHelpFa2() { return pref.getString("DailyPredictHelpFa2", ""); }
    public void setDailyPredictHelpFa2(String v) { editor.putString("DailyPredictHelpFa2", v).apply(); }
    public boolean isDailyPredictionV2Enabled() { return pref.getBoolean("DailyPredictionV2Enabled", false); }
    public void setDailyPredictionV2Enabled(boolean v) { editor.putBoolean("DailyPredictionV2Enabled", v).apply(); }
    public String getDetailAdsSource() { return pref.getString("DetailAdsSource", ""); }
    public void setDetailAdsSource(String v) { editor.putString("DetailAdsSource", v).apply(); }
    public String getDeviceCode() { return pref.getString("DeviceCode", ""); }
    public void setDeviceCode(String v) { editor.putString("DeviceCode", v).apply(); }
    public void setEmail(String v) { editor.putString("Email", v).apply(); }
    public void setFcmToken(String v) { editor.putString("FcmToken", v).apply(); }
    /**
     * The first-time help id, image and text are three keys written one apply each, and the
     * PendingFirstTimeHelp flag is a fourth, independent key.
     */
    public String getFirstTimeHelpId() { return pref.getString("FirstTimeHelpId", ""); }
    public void setFirstTimeHelpId(String v) { editor.putString("FirstTimeHelpId", v).apply(); }
    public String getFirstTimeHelpImage() { return pref.getString("FirstTimeHelpImage", ""); }
    public void setFirstTimeHelpImage(String v) { editor.putString("FirstTimeHelpImage", v).apply(); }
    public String getFirstTimeHelpText() { return pref.getString("FirstTimeHelpText", ""); }
    public void setFirstTimeHelpText(String v) { editor.putString("FirstTimeHelpText", v).apply(); }
    /**
     * FreeAssetsNumber and MaxAssetsNumber are separate ints, both 0 when unset. No relation
     * between them is enforced here.
     */
    public int getFreeAssetsNumber() { return pref.getInt("FreeAssetsNumber", 0); }
    public void setFreeAssetsNumber(int v) { editor.putInt("FreeAssetsNumber", v).apply(); }
    public String getGemHelpText() { return pref.getString("GemHelpText", ""); }
    public void setGemHelpText(String v) { editor.putString("GemHelpText", v).apply(); }
    /**
     * GemMillisecond, Millisecond and SpinnerMillisecond are three independent long keys, each 0L
     * until written.
     */
    public long getGemMillisecond() { return pref.getLong("GemMillisecond", 0L); }
    public void setGemMillisecond(long v) { editor.putLong("GemMillisecond", v).apply(); }
    public void setGoogleClientId(String v) { editor.putString("GoogleClientId", v).apply(); }
    /**
     * The GoTo flags and GoToSingleCrypto are hand-off values like GoToSinglePortfo. They keep
     * their last value until a setter overwrites it, since none has a remove method.
     */
    public boolean isGoToFuturesLeague() { return pref.getBoolean("GoToFuturesLeague", false); }
    public void setGoToFuturesLeague(boolean v) { editor.putBoolean("GoToFuturesLeague", v).apply(); }
    public boolean isGoToMarketPulse() { return pref.getBoolean("GoToMarketPulse", false); }
    public void setGoToMarketPulse(boolean v) { editor.putBoolean("GoToMarketPulse", v).apply(); }
    public boolean getGoToSignalPage() { return pref.getBoolean("GoToSignalPage", false); }
    public void setGoToSignalPage(boolean v) { editor.putBoolean("GoToSignalPage", v).apply(); }
    public String getGoToSingleCrypto() { return pref.getString("GoToSingleCrypto", ""); }
    public void setGoToSingleCrypto(String v) { editor.putString("GoToSingleCrypto", v).apply(); }
    public boolean getHaveAddLeagueFromCoinPage() { return pref.getBoolean("HaveAddLeagueFromCoinPage", false); }
    public void setHaveAddLeagueFromCoinPage(boolean v) { editor.putBoolean("HaveAddLeagueFromCoinPage", v).apply(); }
    /**
     * Three int switches, plain, Hourly and Small, each 0 when unset. Each pairs with its own
     * image, type and URL keys below.
     */
    public int getHaveAdInsideNews() { return pref.getInt("HaveAdInsideNews", 0); }
    public void setHaveAdInsideNews(int v) { editor.putInt("HaveAdInsideNews", v).apply(); }
    public int getHaveAdInsideNewsHourly() { return pref.getInt("HaveAdInsideNewsHourly", 0); }
    public void setHaveAdInsideNewsHourly(int v) { editor.putInt("HaveAdInsideNewsHourly", v).apply(); }
    public int getHaveAdInsideNewsSmall() { return pref.getInt("HaveAdInsideNewsSmall", 0); }
    public void setHaveAdInsideNewsSmall(int v) { editor.putInt("HaveAdInsideNewsSmall", v).apply(); }
    public boolean getHaveBuyButton() { return pref.getBoolean("HaveBuyButton", false); }
    public void setHaveBuyButton(boolean v) { editor.putBoolean("HaveBuyButton", v).apply(); }
    public boolean getHaveBuyButtonMain() { return pref.getBoolean("HaveBuyButtonMain", false); }
    public void setHaveBuyButtonMain(boolean v) { editor.putBoolean("HaveBuyButtonMain", v).apply(); }
    public void setHour(int v) { editor.putInt("Hour", v).apply(); }
    /**
     * The hourly minimum and maximum are stored independently of each other and of MaxCoin and
     * MinCoin. No min-not-above-max order is enforced here.
     */
    public int getHourlyMaxCoin() { return pref.getInt("HourlyMaxCoin", 0); }
    public void setHourlyMaxCoin(int v) { editor.putInt("HourlyMaxCoin", v).apply(); }
    public int getHourlyMinCoin() { return pref.getInt("HourlyMinCoin", 0); }
    public void setHourlyMinCoin(int v) { editor.putInt("HourlyMinCoin", v).apply(); }
    public String getHourlyPredictHelpFa() { return pref.getString("HourlyPredictHelpFa", ""); }
    public void setHourlyPredictHelpFa(String v) { editor.putString("HourlyPredictHelpFa", v).apply(); }
    public void setHourlySection(int v) { editor.putInt("HourlySection", v).apply(); }
    /**
     * Separate from WinPercent further down; the two ints never share a value.
     */
    public int getHourlyWinPercent() { return pref.getInt("HourlyWinPercent", 0); }
    public void setHourlyWinPercent(int v) { editor.putInt("HourlyWinPercent", v).apply(); }
    public String getHourVoteDesc() { return pref.getString("HourVoteDesc", ""); }
    public void setHourVoteDesc(String v) { editor.putString("HourVoteDesc", v).apply(); }
    /**
     * Image, type and URL each come in plain, Hourly and Small variants, nine text keys in all.
     * Writing one variant leaves the other two as they were.
     */
    public String getInsideNewsAdImage() { return pref.getString("InsideNewsAdImage", ""); }
    public void setInsideNewsAdImage(String v) { editor.putString("InsideNewsAdImage", v).apply(); }
    public String getInsideNewsAdImageHourly() { return pref.getString("InsideNewsAdImageHourly", ""); }
    public void setInsideNewsAdImageHourly(String v) { editor.putString("InsideNewsAdImageHourly", v).apply(); }
    public String getInsideNewsAdImageSmall() { return pref.getString("InsideNewsAdImageSmall", ""); }
    public void setInsideNewsAdImageSmall(String v) { editor.putString("InsideNewsAdImageSmall", v).apply(); }
    public String getInsideNewsAdType() { return pref.getString("InsideNewsAdType", ""); }
    public void setInsideNewsAdType(String v) { editor.putString("InsideNewsAdType", v).apply(); }
    public String getInsideNewsAdTypeHourly() { return pref.getString("InsideNewsAdTypeHourly", ""); }
    public void setInsideNewsAdTypeHourly(String v) { editor.putString("InsideNewsAdTypeHourly", v).apply(); }
    public String getInsideNewsAdTypeSmall() { return pref.getString("InsideNewsAdTypeSmall", ""); }
    public void setInsideNewsAdTypeSmall(String v) { editor.putString("InsideNewsAdTypeSmall", v).apply(); }
    public String getInsideNewsAdUrl() { return pref.getString("InsideNewsAdUrl", ""); }
    public void setInsideNewsAdUrl(String v) { editor.putString("InsideNewsAdUrl", v).apply(); }
    public String getInsideNewsAdUrlHourly() { return pref.getString("InsideNewsAdUrlHourly", ""); }
    public void setInsideNewsAdUrlHourly(String v) { editor.putString("InsideNewsAdUrlHourly", v).apply(); }
    public String getInsideNewsAdUrlSmall() { return pref.getString("InsideNewsAdUrlSmall", ""); }
    public void setInsideNewsAdUrlSmall(String v) { editor.putString("InsideNewsAdUrlSmall", v).apply(); }
    public void setInstagramID(String v) { editor.putString("InstagramID", v).apply(); }
    public String getInviteCoin() { return pref.getString("InviteCoin", ""); }
    public void setInviteCoin(String v) { editor.putString("InviteCoin", v).apply(); }
    public String getInviteText() { return pref.getString("InviteText", ""); }
    public void setInviteText(String v) { editor.putString("InviteText", v).apply(); }
    /**
     * A plain stored boolean, false by default; this class does nothing further when it changes.
     */
    public boolean getIsDarkMode() { return pref.getBoolean("IsDarkMode", false); }
    public void setIsDarkMode(boolean v) { editor.putBoolean("IsDarkMode", v).apply(); }
    public boolean getIsHaveGemInToolbar() { return pref.getBoolean("IsHaveGemInToolbar", false); }
    public void setIsHaveGemInToolbar(boolean v) { editor.putBoolean("IsHaveGemInToolbar", v).apply(); }
    public boolean getIsPortfoFree() { return pref.getBoolean("IsPortfoFree", false); }
    public void setIsPortfoFree(boolean v) { editor.putBoolean("IsPortfoFree", v).apply(); }
    public boolean getIsShownRebuyVip() { return pref.getBoolean("IsShownRebuyVip", false); }
    public void setIsShownRebuyVip(boolean v) { editor.putBoolean("IsShownRebuyVip", v).apply(); }
    /**
     * An int that is 0 before any save, while WhatsNewVersion below is stored as text.
     */
    public int getLastSeenWhatsNewVersionCode() { return pref.getInt("LastSeenWhatsNewVersionCode", 0); }
    public void setLastSeenWhatsNewVersionCode(int v) { editor.putInt("LastSeenWhatsNewVersionCode", v).apply(); }
    public void setLat(String v) { editor.putString("Lat", v).apply(); }
    public String getLeagueHelpArticle() { return pref.getString("LeagueHelpArticle", ""); }
    public void setLeagueHelpArticle(String v) { editor.putString("LeagueHelpArticle", v).apply(); }
    public String getLeagueHelpText() { return pref.getString("LeagueHelpText", ""); }
    public void setLeagueHelpText(String v) { editor.putString("LeagueHelpText", v).apply(); }
    /**
     * "" when unset; separate from TradingGameId and from the flags that hand off to a league
     * screen.
     */
    public String getLeagueId() { return pref.getString("LeagueId", ""); }
    public void setLeagueId(String v) { editor.putString("LeagueId", v).apply(); }
    public String getLikeRandomReward() { return pref.getString("LikeRandomReward", ""); }
    public void setLikeRandomReward(String v) { editor.putString("LikeRandomReward", v).apply(); }
    public void setLng(String v) { editor.putString("Lng", v).apply(); }
    public String getMainCryptoCurrency() { return pref.getString("MainCryptoCurrency", ""); }
    public void setMainCryptoCurrency(String v) { editor.putString("MainCryptoCurrency", v).apply(); }
    /**
     * The limit is an int and its message is a separate text key, so updating one does not update
     * the other.
     */
    public int getMaxAddUsd() { return pref.getInt("MaxAddUsd", 0); }
    public void setMaxAddUsd(int v) { editor.putInt("MaxAddUsd", v).apply(); }
    public String getMaxAddUsdText() { return pref.getString("MaxAddUsdText", ""); }
    public void setMaxAddUsdText(String v) { editor.putString("MaxAddUsdText", v).apply(); }
    public int getMaxCoin() { return pref.getInt("MaxCoin", 0); }
    public void setMaxCoin(int v) { editor.putInt("MaxCoin", v).apply(); }
    public void setMaxDeleteText(String v) { editor.putString("MaxDeleteText", v).apply(); }
    public void setMaxDeleteTransaction(int v) { editor.putInt("MaxDeleteTransaction", v).apply(); }
    public int getMaxRankBuyButtonShow() { return pref.getInt("MaxRankBuyButtonShow", 0); }
    public void setMaxRankBuyButtonShow(int v) { editor.putInt("MaxRankBuyButtonShow", v).apply(); }
    public int getMaxRankInLeague() { return pref.getInt("MaxRankInLeague", 0); }
    public void setMaxRankInLeague(int v) { editor.putInt("MaxRankInLeague", v).apply(); }
    public long getMillisecond() { return pref.getLong("Millisecond", 0L); }
    public void setMillisecond(long v) { editor.putLong("Millisecond", v).apply(); }
    public int getMinCoin() { return pref.getInt("MinCoin", 0); }
    public void setMinCoin(int v) { editor.putInt("MinCoin", v).apply(); }
    public void setMinute(int v) { editor.putInt("Minute", v).apply(); }
    public void setMobile(String v) { editor.putString("Mobile", v).apply(); }
    public String getMopubBanner() { return pref.getString("MopubBanner", ""); }
    public void setMopubBanner(String v) { editor.putString("MopubBanner", v).apply(); }
    public void setMopubFullpage(String v) { editor.putString("MopubFullpage", v).apply(); }
    public String getMopubMediumBanner() { return pref.getString("MopubMediumBanner", ""); }
    public void setMopubMediumBanner(String v) { editor.putString("MopubMediumBanner", v).apply(); }
    public void setMopubRewardVideo(String v) { editor.putString("MopubRewardVideo", v).apply(); }
    public String getNewsLikeCoin() { return pref.getString("NewsLikeCoin", ""); }
    public void setNewsLikeCoin(String v) { editor.putString("NewsLikeCoin", v).apply(); }
    public String getNewsReviewCoin() { return pref.getString("NewsReviewCoin", ""); }
    public void setNewsReviewCoin(String v) { editor.putString("NewsReviewCoin", v).apply(); }
    /**
     * The eight notification fields, NotifButton through NotifType, are written with one apply
     * each. A read made between two of these setter calls can see some new fields beside old ones.
     */
    public String getNotifButton() { return pref.getString("NotifButton", ""); }
    public void setNotifButton(String v) { editor.putString("NotifButton", v).apply(); }
    public String getNotifCampaignId() { return pref.getString("NotifCampaignId", ""); }
    public void setNotifCampaignId(String v) { editor.putString("NotifCampaignId", v).apply(); }
    public String getNotifDeliveryId() { return pref.getString("NotifDeliveryId", ""); }
    public void setNotifDeliveryId(String v) { editor.putString("NotifDeliveryId", v).apply(); }
    public String getNotifId() { return pref.getString("NotifId", ""); }
    public void setNotifId(String v) { editor.putString("NotifId", v).apply(); }
    public String getNotifImage() { return pref.getString("NotifImage", ""); }
    public void setNotifImage(String v) { editor.putString("NotifImage", v).apply(); }
    public String getNotifLink() { return pref.getString("NotifLink", ""); }
    public void setNotifLink(String v) { editor.putString("NotifLink", v).apply(); }
    public String getNotifText() { return pref.getString("NotifText", ""); }
    public void setNotifText(String v) { editor.putString("NotifText", v).apply(); }
    public String getNotifType() { return pref.getString("NotifType", ""); }
    public void setNotifType(String v) { editor.putString("NotifType", v).apply(); }
    /**
     * Raw JSON text with a "" default, so it needs the same care as CoinClubJson before the first
     * save.
     */
    public String getOverviewExchangesJson() { return pref.getString("OverviewExchangesJson", ""); }
    public void setOverviewExchangesJson(String v) { editor.putString("OverviewExchangesJson", v).apply(); }
    public boolean getPendingFirstTimeHelp() { return pref.getBoolean("PendingFirstTimeHelp", false); }
    public void setPendingFirstTimeHelp(boolean v) { editor.putBoolean("PendingFirstTimeHelp", v).apply(); }
    /**
     * Takes an explicit value, so it can be set and cleared.
     */
    public boolean isPendingNotifAfterLogin() { return pref.getBoolean("PendingNotifAfterLogin", false); }
    public void setPendingNotifAfterLogin(boolean v) { editor.putBoolean("PendingNotifAfterLogin", v).apply(); }
    public String getRankHelpText() { return pref.getString("RankHelpText", ""); }
    public void setRankHelpText(String v) { editor.putString("RankHelpText", v).apply(); }
    public void setReachNeededInvite(String v) { editor.putString("ReachNeededInvite", v).apply(); }
    /**
     * The referrer keys keep the spellings of their method names; RefferName is read and written
     * under exactly that text.
     */
    public String getReferrerMode() { return pref.getString("ReferrerMode", ""); }
    public void setReferrerMode(String v) { editor.putString("ReferrerMode", v).apply(); }
    public String getReferrerText() { return pref.getString("ReferrerText", ""); }
    public void setReferrerText(String v) { editor.putString("ReferrerText", v).apply(); }
    public String getRefferName() { return pref.getString("RefferName", ""); }
    public void setRefferName(String v) { editor.putString("RefferName", v).apply(); }
    /**
     * Token, RefreshToken and UserToken are three independent keys. Writing one leaves the other
     * two unchanged.
     */
    public String getRefreshToken() { return pref.getString("RefreshToken", ""); }
    public void setRefreshToken(String v) { editor.putString("RefreshToken", v).apply(); }
    public String getReqVersion() { return pref.getString("ReqVersion", ""); }
    public void setReqVersion(String v) { editor.putString("ReqVersion", v).apply(); }
    /**
     * An int, 0 when unset.
     */
    public int getReviewMin() { return pref.getInt("ReviewMin", 0); }
    public void setReviewMin(int v) { editor.putInt("ReviewMin", v).apply(); }
    public String getSarafiHelpText() { return pref.getString("SarafiHelpText", ""); }
    public void setSarafiHelpText(String v) { editor.putString("SarafiHelpText", v).apply(); }
    public int getSection() { return pref.getInt("Section", 0); }
    public void setSection(int v) { editor.putInt("Section", v).apply(); }
    /**
     * SeenWelcomeMessageId and WelcomeMessageId are separate keys. Any comparison between them
     * happens outside this class.
     */
    public String getSeenWelcomeMessageId() { return pref.getString("SeenWelcomeMessageId", ""); }
    public void setSeenWelcomeMessageId(String v) { editor.putString("SeenWelcomeMessageId", v).apply(); }
    /**
     * The per-store flags come in InBazar and InMyket pairs under separate keys, all false by
     * default here. Setting one store's flag leaves the other's unchanged.
     */
    public boolean getShowAdsBetweenPageInBazar() { return pref.getBoolean("ShowAdsBetweenPageInBazar", false); }
    public void setShowAdsBetweenPageInBazar(boolean v) { editor.putBoolean("ShowAdsBetweenPageInBazar", v).apply(); }
    public boolean getShowAdsBetweenPageInMyket() { return pref.getBoolean("ShowAdsBetweenPageInMyket", false); }
    public void setShowAdsBetweenPageInMyket(boolean v) { editor.putBoolean("ShowAdsBetweenPageInMyket", v).apply(); }
    public String getShowAdsense() { return pref.getString("ShowAdsense", ""); }
    public void setShowAdsense(String v) { editor.putString("ShowAdsense", v).apply(); }
    public String getShowAppOpenAdd() { return pref.getString("ShowAppOpenAdd", ""); }
    public void setShowAppOpenAdd(String v) { editor.putString("ShowAppOpenAdd", v).apply(); }
    public boolean getShowClubLayout() { return pref.getBoolean("ShowClubLayout", false); }
    public String getShowFullPageAdsense() { return pref.getString("ShowFullPageAdsense", ""); }
    public void setShowFullPageAdsense(String v) { editor.putString("ShowFullPageAdsense", v).apply(); }
    /**
     * Defaults to the text "5" rather than "", so parsing the unset value gives 5 instead of
     * failing.
     */
    public String getShowFullPageCounter() { return pref.getString("ShowFullPageCounter", "5"); }
    public void setShowFullPageCounter(String v) { editor.putString("ShowFullPageCounter", v).apply(); }
    public String getShowGoogleLoginInFa() { return pref.getString("ShowGoogleLoginInFa", ""); }
    public void setShowGoogleLoginInFa(String v) { editor.putString("ShowGoogleLoginInFa", v).apply(); }
    public boolean getShowHistoryTrade() { return pref.getBoolean("ShowHistoryTrade", false); }
    public void setShowHistoryTrade(boolean v) { editor.putBoolean("ShowHistoryTrade", v).apply(); }
    public void setShowLeagueWithdraw(boolean v) { editor.putBoolean("ShowLeagueWithdraw", v).apply(); }
    public boolean getShowSignalButtonBottombar() { return pref.getBoolean("ShowSignalButtonBottombar", false); }
    public void setShowSignalButtonBottombar(boolean v) { editor.putBoolean("ShowSignalButtonBottombar", v).apply(); }
    /**
     * The signal flags are independent booleans, each false until its setter writes it.
     */
    public boolean getShowSignalId() { return pref.getBoolean("ShowSignalId", false); }
    public void setShowSignalId(boolean v) { editor.putBoolean("ShowSignalId", v).apply(); }
    public boolean getShowSignalTab() { return pref.getBoolean("ShowSignalTab", false); }
    public void setShowSignalTab(boolean v) { editor.putBoolean("ShowSignalTab", v).apply(); }
    public boolean getShowSpotSignal() { return pref.getBoolean("ShowSpotSignal", false); }
    public void setShowSpotSignal(boolean v) { editor.putBoolean("ShowSpotSignal", v).apply(); }
    public boolean getShowStickyAd() { return pref.getBoolean("ShowStickyAd", false); }
    public void setShowStickyAd(boolean v) { editor.putBoolean("ShowStickyAd", v).apply(); }
    public void setShowTargetResult(boolean v) { editor.putBoolean("ShowTargetResult", v).apply(); }
    public boolean getShowVideoAdInBazar() { return pref.getBoolean("ShowVideoAdInBazar", false); }
    public void setShowVideoAdInBazar(boolean v) { editor.putBoolean("ShowVideoAdInBazar", v).apply(); }
    public boolean getShowVideoAdInMyket() { return pref.getBoolean("ShowVideoAdInMyket", false); }
    public void setShowVideoAdInMyket(boolean v) { editor.putBoolean("ShowVideoAdInMyket", v).apply(); }
    public boolean getShowVideoGemInBazar() { return pref.getBoolean("ShowVideoGemInBazar", false); }
    public void setShowVideoGemInBazar(boolean v) { editor.putBoolean("ShowVideoGemInBazar", v).apply(); }
    public boolean getShowVideoGemInMyket() { return pref.getBoolean("ShowVideoGemInMyket", false); }
    public void setShowVideoGemInMyket(boolean v) { editor.putBoolean("ShowVideoGemInMyket", v).apply(); }
    public int getShowViewCountNews() { return pref.getInt("ShowViewCountNews", 0); }
    public void setShowViewCountNews(int v) { editor.putInt("ShowViewCountNews", v).apply(); }
    public String getShowWelcomeMessage() { return pref.getString("ShowWelcomeMessage", ""); }
    public void setShowWelcomeMessage(String v) { editor.putString("ShowWelcomeMessage", v).apply(); }
    public String getSignalDescriptionIcon() { return pref.getString("SignalDescriptionIcon", ""); }
    public void setSignalDescriptionIcon(String v) { editor.putString("SignalDescriptionIcon", v).apply(); }
    public String getSignalDescriptionNewsId() { return pref.getString("SignalDescriptionNewsId", ""); }
    public void setSignalDescriptionNewsId(String v) { editor.putString("SignalDescriptionNewsId", v).apply(); }
    public String getSignalDescriptionSubTitle() { return pref.getString("SignalDescriptionSubTitle", ""); }
    public void setSignalDescriptionSubTitle(String v) { editor.putString("SignalDescriptionSubTitle", v).apply(); }
    public String getSignalDescriptionTitle() { return pref.getString("SignalDescriptionTitle", ""); }
    public void setSignalDescriptionTitle(String v) { editor.putString("SignalDescriptionTitle", v).apply(); }
    /**
     * Kept as the raw stored text; this class does not interpret it.
     */
    public String getSignalFilter() { return pref.getString("SignalFilter", ""); }
    public void setSignalFilter(String v) { editor.putString("SignalFilter", v).apply(); }
    public String getSignalFooterText() { return pref.getString("SignalFooterText", ""); }
    public void setSignalFooterText(String v) { editor.putString("SignalFooterText", v).apply(); }
    /**
     * Raw JSON with a "" default, like the other Json keys.
     */
    public String getSignalJson() { return pref.getString("SignalJson", ""); }
    public void setSignalJson(String v) { editor.putString("SignalJson", v).apply(); }
    /**
     * The signal risk texts and the SpotSignalRisk texts below form two parallel sets of six keys
     * (icon, three steps, subtitle, title). Neither set falls back to the other.
     */
    public String getSignalRiskIcon() { return pref.getString("SignalRiskIcon", ""); }
    public void setSignalRiskIcon(String v) { editor.putString("SignalRiskIcon", v).apply(); }
    public String getSignalRiskStep1() { return pref.getString("SignalRiskStep1", ""); }
    public void setSignalRiskStep1(String v) { editor.putString("SignalRiskStep1", v).apply(); }
    public String getSignalRiskStep2() { return pref.getString("SignalRiskStep2", ""); }
    public void setSignalRiskStep2(String v) { editor.putString("SignalRiskStep2", v).apply(); }
    public String getSignalRiskStep3() { return pref.getString("SignalRiskStep3", ""); }
    public void setSignalRiskStep3(String v) { editor.putString("SignalRiskStep3", v).apply(); }
    public String getSignalRiskSubTitle() { return pref.getString("SignalRiskSubTitle", ""); }
    public void setSignalRiskSubTitle(String v) { editor.putString("SignalRiskSubTitle", v).apply(); }
    public String getSignalRiskTitle() { return pref.getString("SignalRiskTitle", ""); }
    public void setSignalRiskTitle(String v) { editor.putString("SignalRiskTitle", v).apply(); }
    public String getSignalTutorialId() { return pref.getString("SignalTutorialId", ""); }
    public void setSignalTutorialId(String v) { editor.putString("SignalTutorialId", v).apply(); }
    public String getSignalTutorialText() { return pref.getString("SignalTutorialText", ""); }
    public void setSignalTutorialText(String v) { editor.putString("SignalTutorialText", v).apply(); }
    public String getSingleCryptoCurrency() { return pref.getString("SingleCryptoCurrency", ""); }
    public void setSingleCryptoCurrency(String v) { editor.putString("SingleCryptoCurrency", v).apply(); }
    public boolean getSkipInterstitialAds() { return pref.getBoolean("SkipInterstitialAds", false); }
    public void setSkipInterstitialAds(boolean v) { editor.putBoolean("SkipInterstitialAds", v).apply(); }
    public void setSocketUrl(String v) { editor.putString("SocketUrl", v).apply(); }
    public long getSpinnerMillisecond() { return pref.getLong("SpinnerMillisecond", 0L); }
    public void setSpinnerMillisecond(long v) { editor.putLong("SpinnerMillisecond", v).apply(); }
    public String getSpinnerWithoutVideo() { return pref.getString("SpinnerWithoutVideo", ""); }
    public void setSpinnerWithoutVideo(String v) { editor.putString("SpinnerWithoutVideo", v).apply(); }
    /**
     * Defaults to false, unlike getSpinnerWithVideoInBazar, which defaults to true.
     */
    public boolean getSpinnerWithVideoInMyket() { return pref.getBoolean("SpinnerWithVideoInMyket", false); }
    public void setSpinnerWithVideoInMyket(boolean v) { editor.putBoolean("SpinnerWithVideoInMyket", v).apply(); }
    public String getSpotSignalRiskIcon() { return pref.getString("SpotSignalRiskIcon", ""); }
    public void setSpotSignalRiskIcon(String v) { editor.putString("SpotSignalRiskIcon", v).apply(); }
    public String getSpotSignalRiskStep1() { return pref.getString("SpotSignalRiskStep1", ""); }
    public void setSpotSignalRiskStep1(String v) { editor.putString("SpotSignalRiskStep1", v).apply(); }
    public String getSpotSignalRiskStep2() { return pref.getString("SpotSignalRiskStep2", ""); }
    public void setSpotSignalRiskStep2(String v) { editor.putString("SpotSignalRiskStep2", v).apply(); }
    public String getSpotSignalRiskStep3() { return pref.getString("SpotSignalRiskStep3", ""); }
    public void setSpotSignalRiskStep3(String v) { editor.putString("SpotSignalRiskStep3", v).apply(); }
    public String getSpotSignalRiskSubTitle() { return pref.getString("SpotSignalRiskSubTitle", ""); }
    public void setSpotSignalRiskSubTitle(String v) { editor.putString("SpotSignalRiskSubTitle", v).apply(); }
    public String getSpotSignalRiskTitle() { return pref.getString("SpotSignalRiskTitle", ""); }
    public void setSpotSignalRiskTitle(String v) { editor.putString("SpotSignalRiskTitle", v).apply(); }
    public void setStartappId(String v) { editor.putString("StartappId", v).apply(); }
    /**
     * Six float keys: Step1 to Step3 and their Spot counterparts, each 0f when unset. A setter
     * call changes only its own step.
     */
    public float getStep1Percent() { return pref.getFloat("Step1Percent", 0f); }
    public void setStep1Percent(float v) { editor.putFloat("Step1Percent", v).apply(); }
    public float getStep1SpotPercent() { return pref.getFloat("Step1SpotPercent", 0f); }
    public void setStep1SpotPercent(float v) { editor.putFloat("Step1SpotPercent", v).apply(); }
    public float getStep2Percent() { return pref.getFloat("Step2Percent", 0f); }
    public void setStep2Percent(float v) { editor.putFloat("Step2Percent", v).apply(); }
    public float getStep2SpotPercent() { return pref.getFloat("Step2SpotPercent", 0f); }
    public void setStep2SpotPercent(float v) { editor.putFloat("Step2SpotPercent", v).apply(); }
    public float getStep3Percent() { return pref.getFloat("Step3Percent", 0f); }
    public void setStep3Percent(float v) { editor.putFloat("Step3Percent", v).apply(); }
    public float getStep3SpotPercent() { return pref.getFloat("Step3SpotPercent", 0f); }
    public void setStep3SpotPercent(float v) { editor.putFloat("Step3SpotPercent", v).apply(); }
    public void setSupportUrl(String v) { editor.putString("SupportUrl", v).apply(); }
    public String getSupportUrlVip() { return pref.getString("SupportUrlVip", ""); }
    public void setSupportUrlVip(String v) { editor.putString("SupportUrlVip", v).apply(); }
    public void setTapjoyAppId(String v) { editor.putString("TapjoyAppId", v).apply(); }
    public void setTapjoyFullpage(String v) { editor.putString("TapjoyFullpage", v).apply(); }
    public void setTapjoyVideo(String v) { editor.putString("TapjoyVideo", v).apply(); }
    public void setTapsellMainAccount(String v) { editor.putString("TapsellMainAccount", v).apply(); }
    public String getTapsellRewardedVideo() { return pref.getString("TapsellRewardedVideo", ""); }
    public void setTapsellRewardedVideo(String v) { editor.putString("TapsellRewardedVideo", v).apply(); }
    public String getTapsellUnitFullPageBanner() { return pref.getString("TapsellUnitFullPageBanner", ""); }
    public void setTapsellUnitFullPageBanner(String v) { editor.putString("TapsellUnitFullPageBanner", v).apply(); }
    public String getTapsellUnitFullPageVideo() { return pref.getString("TapsellUnitFullPageVideo", ""); }
    public void setTapsellUnitFullPageVideo(String v) { editor.putString("TapsellUnitFullPageVideo", v).apply(); }
    public String getTapsellUnitMainBanner() { return pref.getString("TapsellUnitMainBanner", ""); }
    public void setTapsellUnitMainBanner(String v) { editor.putString("TapsellUnitMainBanner", v).apply(); }
    public void setTapsellUnitNativeBanner(String v) { editor.putString("TapsellUnitNativeBanner", v).apply(); }
    public String getTelegramID() { return pref.getString("TelegramID", ""); }
    public void setTelegramID(String v) { editor.putString("TelegramID", v).apply(); }
    /**
     * Text, and separate from the long Millisecond key; nothing here converts one into the other.
     */
    public String getTime() { return pref.getString("Time", ""); }
    public void setTime(String v) { editor.putString("Time", v).apply(); }
    /**
     * Two int keys. The key text keeps the "Spiner" spelling of the method name, so reading
     * "TimeBetweenSpinnerVideos" would find nothing.
     */
    public int getTimeBetweenSpinerVideos() { return pref.getInt("TimeBetweenSpinerVideos", 0); }
    public void setTimeBetweenSpinerVideos(int v) { editor.putInt("TimeBetweenSpinerVideos", v).apply(); }
    public int getTimeBetweenVideos() { return pref.getInt("TimeBetweenVideos", 0); }
    public void setTimeBetweenVideos(int v) { editor.putInt("TimeBetweenVideos", v).apply(); }
    public String getToken() { return pref.getString("Token", ""); }
    public void setToken(String v) { editor.putString("Token", v).apply(); }
    public String getToolbarLogo() { return pref.getString("ToolbarLogo", ""); }
    public void setToolbarLogo(String v) { editor.putString("ToolbarLogo", v).apply(); }
    public String getToolbarLogoV2() { return pref.getString("ToolbarLogoV2", ""); }
    public void setToolbarLogoV2(String v) { editor.putString("ToolbarLogoV2", v).apply(); }
    public String getTradingGameId() { return pref.getString("TradingGameId", ""); }
    public void setTradingGameId(String v) { editor.putString("TradingGameId", v).apply(); }
    public void setTradingView(boolean v) { editor.putBoolean("TradingView", v).apply(); }
    public String getTradingWithdrawText() { return pref.getString("TradingWithdrawText", ""); }
    public void setTradingWithdrawText(String v) { editor.putString("TradingWithdrawText", v).apply(); }
    public String getUnityBanner() { return pref.getString("UnityBanner", ""); }
    public void setUnityBanner(String v) { editor.putString("UnityBanner", v).apply(); }
    public String getUnityFullpage() { return pref.getString("UnityFullpage", ""); }
    public void setUnityFullpage(String v) { editor.putString("UnityFullpage", v).apply(); }
    public String getUnityID() { return pref.getString("UnityID", ""); }
    public void setUnityID(String v) { editor.putString("UnityID", v).apply(); }
    public String getUnityRewardCoin() { return pref.getString("UnityRewardCoin", ""); }
    public void setUnityRewardCoin(String v) { editor.putString("UnityRewardCoin", v).apply(); }
    public String getUnityRewardGem() { return pref.getString("UnityRewardGem", ""); }
    public void setUnityRewardGem(String v) { editor.putString("UnityRewardGem", v).apply(); }
    public String getUnityRewardSpinner() { return pref.getString("UnityRewardSpinner", ""); }
    public void setUnityRewardSpinner(String v) { editor.putString("UnityRewardSpinner", v).apply(); }
    public String getUpdateRequire() { return pref.getString("UpdateRequire", ""); }
    public void setUpdateRequire(String v) { editor.putString("UpdateRequire", v).apply(); }
    public String getUpdateText() { return pref.getString("UpdateText", ""); }
    public void setUpdateText(String v) { editor.putString("UpdateText", v).apply(); }
    public String getUpdateTitle() { return pref.getString("UpdateTitle", ""); }
    public void setUpdateTitle(String v) { editor.putString("UpdateTitle", v).apply(); }
    /**
     * An int, 0 when unset, not a boolean.
     */
    public int getUseGoogleAd() { return pref.getInt("UseGoogleAd", 0); }
    public void setUseGoogleAd(int v) { editor.putInt("UseGoogleAd", v).apply(); }
    /**
     * "" when unset, so a parse of the unset value fails, unlike UserGems, whose default is "0".
     */
    public String getUserCoins() { return pref.getString("UserCoins", ""); }
    public void setUserCoins(String v) { editor.putString("UserCoins", v).apply(); }
    public String getUserCoinsInUsd() { return pref.getString("UserCoinsInUsd", ""); }
    public void setUserCoinsInUsd(String v) { editor.putString("UserCoinsInUsd", v).apply(); }
    public String getUserDaysInRows() { return pref.getString("UserDaysInRows", ""); }
    public void setUserDaysInRows(String v) { editor.putString("UserDaysInRows", v).apply(); }
    /**
     * Defaults to "0", so parsing the unset value gives 0.
     */
    public String getUserGems() { return pref.getString("UserGems", "0"); }
    public void setUserGems(String v) { editor.putString("UserGems", v).apply(); }
    public String getUserImage() { return pref.getString("UserImage", ""); }
    public void setUserImage(String v) { editor.putString("UserImage", v).apply(); }
    public void setUserInstaID(String v) { editor.putString("UserInstaID", v).apply(); }
    /**
     * The last-week and this-week figures are seven keys each, all stored as text with a ""
     * default and written one apply each.
     */
    public String getUserLastWeekCoin() { return pref.getString("UserLastWeekCoin", ""); }
    public void setUserLastWeekCoin(String v) { editor.putString("UserLastWeekCoin", v).apply(); }
    public String getUserLastWeekDailyPredictCoin() { return pref.getString("UserLastWeekDailyPredictCoin", ""); }
    public void setUserLastWeekDailyPredictCoin(String v) { editor.putString("UserLastWeekDailyPredictCoin", v).apply(); }
    public String getUserLastWeekDailyPredictRank() { return pref.getString("UserLastWeekDailyPredictRank", ""); }
    public void setUserLastWeekDailyPredictRank(String v) { editor.putString("UserLastWeekDailyPredictRank", v).apply(); }
    public String getUserLastWeekDailyPredictTotalWon() { return pref.getString("UserLastWeekDailyPredictTotalWon", ""); }
    public void setUserLastWeekDailyPredictTotalWon(String v) { editor.putString("UserLastWeekDailyPredictTotalWon", v).apply(); }
    public String getUserLastWeekHourlyPredictCoin() { return pref.getString("UserLastWeekHourlyPredictCoin", ""); }
    public void setUserLastWeekHourlyPredictCoin(String v) { editor.putString("UserLastWeekHourlyPredictCoin", v).apply(); }
    public String getUserLastWeekHourlyPredictRank() { return pref.getString("UserLastWeekHourlyPredictRank", ""); }
    public void setUserLastWeekHourlyPredictRank(String v) { editor.putString("UserLastWeekHourlyPredictRank", v).apply(); }
    public String getUserLastWeekHourlyPredictTotalWon() { return pref.getString("UserLastWeekHourlyPredictTotalWon", ""); }
    public void setUserLastWeekHourlyPredictTotalWon(String v) { editor.putString("UserLastWeekHourlyPredictTotalWon", v).apply(); }
    /**
     * Also written by setName, so both setters change this single value.
     */
    public String getUserName() { return pref.getString("UserName", ""); }
    public void setUserName(String v) { editor.putString("UserName", v).apply(); }
    public void setUserOwnRefCode(String v) { editor.putString("UserOwnRefCode", v).apply(); }
    public String getUserSetRefCode() { return pref.getString("UserSetRefCode", ""); }
    public void setUserSetRefCode(String v) { editor.putString("UserSetRefCode", v).apply(); }
    public void setUserTelegramID(String v) { editor.putString("UserTelegramID", v).apply(); }
    /**
     * The key keeps the three-e spelling "UserThisWeeekCoin" from the method name. Reading
     * "UserThisWeekCoin" instead would return the default.
     */
    public String getUserThisWeeekCoin() { return pref.getString("UserThisWeeekCoin", ""); }
    public void setUserThisWeeekCoin(String v) { editor.putString("UserThisWeeekCoin", v).apply(); }
    public String getUserThisWeekDailyPredictCoin() { return pref.getString("UserThisWeekDailyPredictCoin", ""); }
    public void setUserThisWeekDailyPredictCoin(String v) { editor.putString("UserThisWeekDailyPredictCoin", v).apply(); }
    public String getUserThisWeekDailyPredictRank() { return pref.getString("UserThisWeekDailyPredictRank", ""); }
    public void setUserThisWeekDailyPredictRank(String v) { editor.putString("UserThisWeekDailyPredictRank", v).apply(); }
    public String getUserThisWeekDailyPredictTotalWon() { return pref.getString("UserThisWeekDailyPredictTotalWon", ""); }
    public void setUserThisWeekDailyPredictTotalWon(String v) { editor.putString("UserThisWeekDailyPredictTotalWon", v).apply(); }
    public String getUserThisWeekHourlyPredictCoin() { return pref.getString("UserThisWeekHourlyPredictCoin", ""); }
    public void setUserThisWeekHourlyPredictCoin(String v) { editor.putString("UserThisWeekHourlyPredictCoin", v).apply(); }
    public String getUserThisWeekHourlyPredictRank() { return pref.getString("UserThisWeekHourlyPredictRank", ""); }
    public void setUserThisWeekHourlyPredictRank(String v) { editor.putString("UserThisWeekHourlyPredictRank", v).apply(); }
    public String getUserThisWeekHourlyPredictTotalWon() { return pref.getString("UserThisWeekHourlyPredictTotalWon", ""); }
    public void setUserThisWeekHourlyPredictTotalWon(String v) { editor.putString("UserThisWeekHourlyPredictTotalWon", v).apply(); }
    public String getUserTodayCoin() { return pref.getString("UserTodayCoin", ""); }
    public void setUserTodayCoin(String v) { editor.putString("UserTodayCoin", v).apply(); }
    public String getUserToken() { return pref.getString("UserToken", ""); }
    public void setUserToken(String v) { editor.putString("UserToken", v).apply(); }
    public String getVersion() { return pref.getString("Version", ""); }
    public void setVersion(String v) { editor.putString("Version", v).apply(); }
    /**
     * Separate from ClubMember above, and false until written.
     */
    public boolean getVipMember() { return pref.getBoolean("VipMember", false); }
    public void setVipMember(boolean v) { editor.putBoolean("VipMember", v).apply(); }
    public String getVipRebuyButton() { return pref.getString("VipRebuyButton", ""); }
    public void setVipRebuyButton(String v) { editor.putString("VipRebuyButton", v).apply(); }
    public String getVipRebuyText() { return pref.getString("VipRebuyText", ""); }
    public void setVipRebuyText(String v) { editor.putString("VipRebuyText", v).apply(); }
    public String getVipText() { return pref.getString("VipText", ""); }
    public void setVipText(String v) { editor.putString("VipText", v).apply(); }
    public String getVipTextWithoutVideo() { return pref.getString("VipTextWithoutVideo", ""); }
    public void setVipTextWithoutVideo(String v) { editor.putString("VipTextWithoutVideo", v).apply(); }
    /**
     * VoteDesc and HourVoteDesc are separate text keys.
     */
    public String getVoteDesc() { return pref.getString("VoteDesc", ""); }
    public void setVoteDesc(String v) { editor.putString("VoteDesc", v).apply(); }
    public String getVungleAppId() { return pref.getString("VungleAppId", ""); }
    public void setVungleAppId(String v) { editor.putString("VungleAppId", v).apply(); }
    public String getVungleBanner() { return pref.getString("VungleBanner", ""); }
    public void setVungleBanner(String v) { editor.putString("VungleBanner", v).apply(); }
    public String getVungleFullpage() { return pref.getString("VungleFullpage", ""); }
    public void setVungleFullpage(String v) { editor.putString("VungleFullpage", v).apply(); }
    public String getVungleMediumBanner() { return pref.getString("VungleMediumBanner", ""); }
    public void setVungleMediumBanner(String v) { editor.putString("VungleMediumBanner", v).apply(); }
    public String getVungleRewardVideo() { return pref.getString("VungleRewardVideo", ""); }
    public void setVungleRewardVideo(String v) { editor.putString("VungleRewardVideo", v).apply(); }
    /**
     * The ten welcome-message fields, Action through Type, are separate keys with one apply each.
     * A message is fully stored only after every setter the caller needs has run.
     */
    public String getWelcomeMessageAction() { return pref.getString("WelcomeMessageAction", ""); }
    public void setWelcomeMessageAction(String v) { editor.putString("WelcomeMessageAction", v).apply(); }
    public String getWelcomeMessageButtonText() { return pref.getString("WelcomeMessageButtonText", ""); }
    public void setWelcomeMessageButtonText(String v) { editor.putString("WelcomeMessageButtonText", v).apply(); }
    public String getWelcomeMessageCloseText() { return pref.getString("WelcomeMessageCloseText", ""); }
    public void setWelcomeMessageCloseText(String v) { editor.putString("WelcomeMessageCloseText", v).apply(); }
    public String getWelcomeMessageId() { return pref.getString("WelcomeMessageId", ""); }
    public void setWelcomeMessageId(String v) { editor.putString("WelcomeMessageId", v).apply(); }
    public String getWelcomeMessageImage() { return pref.getString("WelcomeMessageImage", ""); }
    public void setWelcomeMessageImage(String v) { editor.putString("WelcomeMessageImage", v).apply(); }
    public String getWelcomeMessageLink() { return pref.getString("WelcomeMessageLink", ""); }
    public void setWelcomeMessageLink(String v) { editor.putString("WelcomeMessageLink", v).apply(); }
    public String getWelcomeMessageTag() { return pref.getString("WelcomeMessageTag", ""); }
    public void setWelcomeMessageTag(String v) { editor.putString("WelcomeMessageTag", v).apply(); }
    public String getWelcomeMessageText() { return pref.getString("WelcomeMessageText", ""); }
    public void setWelcomeMessageText(String v) { editor.putString("WelcomeMessageText", v).apply(); }
    public String getWelcomeMessageTitle() { return pref.getString("WelcomeMessageTitle", ""); }
    public void setWelcomeMessageTitle(String v) { editor.putString("WelcomeMessageTitle", v).apply(); }
    public String getWelcomeMessageType() { return pref.getString("WelcomeMessageType", ""); }
    public void setWelcomeMessageType(String v) { editor.putString("WelcomeMessageType", v).apply(); }
    /**
     * The title, text and version are written separately. WhatsNewVersion is text, while
     * LastSeenWhatsNewVersionCode is an int.
     */
    public String getWhatsNewText() { return pref.getString("WhatsNewText", ""); }
    public void setWhatsNewText(String v) { editor.putString("WhatsNewText", v).apply(); }
    public String getWhatsNewTitle() { return pref.getString("WhatsNewTitle", ""); }
    public void setWhatsNewTitle(String v) { editor.putString("WhatsNewTitle", v).apply(); }
    public String getWhatsNewVersion() { return pref.getString("WhatsNewVersion", ""); }
    public void setWhatsNewVersion(String v) { editor.putString("WhatsNewVersion", v).apply(); }
    public int getWinPercent() { return pref.getInt("WinPercent", 0); }
    public void setWinPercent(int v) { editor.putInt("WinPercent", v).apply(); }
    /**
     * Kept as the raw stored text, "" until written.
     */
    public String getWithdrawLeagueCondition() { return pref.getString("WithdrawLeagueCondition", ""); }
    public void setWithdrawLeagueCondition(String v) { editor.putString("WithdrawLeagueCondition", v).apply(); }
}
