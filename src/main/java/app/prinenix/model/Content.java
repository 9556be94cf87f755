/*
 * Holds one listed item's texts, access flags and attached lists as public fields with setters and
 * mostly matching getters.
 */
package app.prinenix.model;

import java.util.ArrayList;

/**
 * A news, lesson or league row as listed by the app.
 */
public class Content {

    /**
     * Every value here is text, including level, titleColor and publishDate. Callers parse them,
     * and anything never set stays null.
     */
    public String categoryID, categoryName, coinImage, coinName, coinShortname, description,
            featuredImageUrl, id, level, persianDesc, publishDate, subtitle, title, titleColor, type, userId,
            userPictureUrl, userRealName;
    /**
     * All four start false, so each is* getter returns false until its setter is called.
     */
    public boolean club, hasVipSubscription, lock, vip;
    /**
     * Both lists stay null until set. setFriends and setTags keep the caller's list object itself,
     * so later changes to that list show through here.
     */
    public ArrayList<Friend> friends;
    public ArrayList<String> tags;

    /**
     * categoryID, categoryName, friends and userId have setters but no getter, so they are read
     * through the public fields.
     */
    public void setCategoryID(String categoryID) { this.categoryID = categoryID; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public boolean isClub() { return club; }
    public void setClub(boolean club) { this.club = club; }
    public String getCoinImage() { return coinImage; }
    public void setCoinImage(String coinImage) { this.coinImage = coinImage; }
    public String getCoinName() { return coinName; }
    public void setCoinName(String coinName) { this.coinName = coinName; }
    public String getCoinShortname() { return coinShortname; }
    public void setCoinShortname(String coinShortname) { this.coinShortname = coinShortname; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getFeaturedImageUrl() { return featuredImageUrl; }
    public void setFeaturedImageUrl(String featuredImageUrl) { this.featuredImageUrl = featuredImageUrl; }
    public void setFriends(ArrayList<Friend> friends) { this.friends = friends; }
    public boolean isHasVipSubscription() { return hasVipSubscription; }
    public void setHasVipSubscription(boolean hasVipSubscription) { this.hasVipSubscription = hasVipSubscription; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public boolean isLock() { return lock; }
    public void setLock(boolean lock) { this.lock = lock; }
    /**
     * persianDesc and description are separate texts; neither getter falls back to the other when
     * one is null.
     */
    public String getPersianDesc() { return persianDesc; }
    public void setPersianDesc(String persianDesc) { this.persianDesc = persianDesc; }
    public String getPublishDate() { return publishDate; }
    public void setPublishDate(String publishDate) { this.publishDate = publishDate; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    /**
     * Hands out the stored list itself, so a caller that edits it changes this item's tags.
     */
    public ArrayList<String> getTags() { return tags; }
    public void setTags(ArrayList<String> tags) { this.tags = tags; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTitleColor() { return titleColor; }
    public void setTitleColor(String titleColor) { this.titleColor = titleColor; }
    /**
     * type is free text; nothing here checks it against a set of kinds.
     */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserPictureUrl() { return userPictureUrl; }
    public void setUserPictureUrl(String userPictureUrl) { this.userPictureUrl = userPictureUrl; }
    public String getUserRealName() { return userRealName; }
    public void setUserRealName(String userRealName) { this.userRealName = userRealName; }
    public boolean isVip() { return vip; }
    public void setVip(boolean vip) { this.vip = vip; }
}
