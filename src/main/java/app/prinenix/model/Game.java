/*
 * Plain serializable holder for a game listing's display and registration data; fields are public
 * and also reachable through matching getters and setters, and no method checks or derives any
 * value.
 */
package app.prinenix.model;

import java.io.Serializable;

public class Game implements Serializable {
    /**
     * None of these strings has an initializer, so each stays null until a constructor or setter
     * assigns it.
     */
    public String gamePhotoUrl, title, id, gameDateTitle, gameDate, gameType, gamePrizeTitle, userGameStatus, registerText,
            lifeWithGemsText, gameGems, gamePrizeType, gameStatus, userPrizeValue;
    public int gameTotalRegistered;
    /**
     * Boxed Booleans stay null when unset, so unboxing getUserRegistered() or getHide() into a
     * boolean throws NullPointerException.
     */
    public Boolean userRegistered, isHide;

    /**
     * Not set by either constructor; it is only filled through setSubtitle or direct assignment.
     */
    public String subtitle;

    // Stores the id, title, date title and photo URL.
    public Game(String id, String title, String gameDateTitle, String gamePhotoUrl) {
        // Every other field keeps its default: null for the strings and Booleans, 0 for
        // gameTotalRegistered.
        this.id = id;
        this.title = title;
        this.gameDateTitle = gameDateTitle;
        this.gamePhotoUrl = gamePhotoUrl;
    }

    /**
     * Leaves all fields at their defaults, so callers fill the object field by field, for example
     * through the setters below.
     */
    public Game(){

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGameDateTitle() {
        return gameDateTitle;
    }

    public void setGameDateTitle(String gameDateTitle) {
        this.gameDateTitle = gameDateTitle;
    }

    public String getGamePhotoUrl() {
        return gamePhotoUrl;
    }

    public void setGamePhotoUrl(String gamePhotoUrl) {
        this.gamePhotoUrl = gamePhotoUrl;
    }

    public String getGameDate() {
        return gameDate;
    }

    public void setGameDate(String gameDate) {
        this.gameDate = gameDate;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getGamePrizeTitle() {
        return gamePrizeTitle;
    }

    public void setGamePrizeTitle(String gamePrizeTitle) {
        this.gamePrizeTitle = gamePrizeTitle;
    }

    public String getGamePrizeType() {
        return gamePrizeType;
    }

    public void setGamePrizeType(String gamePrizeType) {
        this.gamePrizeType = gamePrizeType;
    }

    public String getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(String gameStatus) {
        this.gameStatus = gameStatus;
    }

    public String getUserGameStatus() {
        return userGameStatus;
    }

    public void setUserGameStatus(String userGameStatus) {
        this.userGameStatus = userGameStatus;
    }

    public String getRegisterText() {
        return registerText;
    }

    public void setRegisterText(String registerText) {
        this.registerText = registerText;
    }

    public String getLifeWithGemsText() {
        return lifeWithGemsText;
    }

    public void setLifeWithGemsText(String lifeWithGemsText) {
        this.lifeWithGemsText = lifeWithGemsText;
    }

    public String getGameGems() {
        return gameGems;
    }

    public void setGameGems(String gameGems) {
        this.gameGems = gameGems;
    }

    /**
     * gameTotalRegistered is a primitive, so an unset count reads as 0 rather than null.
     */
    public int getGameTotalRegistered() {
        return gameTotalRegistered;
    }

    public void setGameTotalRegistered(int gameTotalRegistered) {
        this.gameTotalRegistered = gameTotalRegistered;
    }

    /**
     * Returns the stored Boolean as-is, which may be null when registration status was never set.
     */
    public Boolean getUserRegistered() {
        return userRegistered;
    }

    public void setUserRegistered(Boolean userRegistered) {
        this.userRegistered = userRegistered;
    }

    /**
     * Returns the prize value string unchanged; nothing here formats or parses it.
     */
    public String getUserPrizeValue() {
        return userPrizeValue;
    }

    public void setUserPrizeValue(String userPrizeValue) {
        this.userPrizeValue = userPrizeValue;
    }

    /**
     * Reads the isHide field; the accessor pair is named getHide/setHide rather than after the
     * field.
     */
    public Boolean getHide() {
        return isHide;
    }

    public void setHide(Boolean hide) {
        isHide = hide;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
