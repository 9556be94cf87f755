/*
 * Holds one review or reply together with the author details shown beside it, and declares
 * Serializable so it can be passed between components. applyUserJson fills the author fields from
 * the nested user object, and the remaining accessors store and return values unchanged.
 */
package app.prinenix.model;

import org.json.JSONObject;

import java.io.Serializable;

import app.prinenix.helper.AvatarFrames;

/**
 * A user review or reply, with its author as sent in the "user" object.
 */
public class Review implements Serializable {

    public String articleId, articleTitle, avatarPath, body, createDate, id, status, title, userId, userName,
            userReviewRating;
    public ProfileState.AvatarFrame avatarFrame;
    /**
     * countLike, level and replyCount start at 0, and userLiked starts false.
     */
    public int countLike, level, replyCount;
    public boolean userLiked;

    /** Reads the author from the review's "user" object (userId, username, userImage, level, avatar_frame). */
    public void applyUserJson(JSONObject user) {
        // A null user object leaves every author field as it was.
        if (user == null) return;
        // optString falls back to the current value. A user object without userId, username or
        // userImage therefore keeps what was set before instead of clearing it.
        userId = user.optString("userId", userId);
        userName = user.optString("username", userName);
        avatarPath = user.optString("userImage", avatarPath);
        // Unlike the three text fields, frame and level are always overwritten with what
        // AvatarFrames reads from this object, even when those keys are missing.
        avatarFrame = AvatarFrames.parseFrame(user);
        level = AvatarFrames.parseLevel(user);
    }

    public String getArticleId() { return articleId; }
    public void setArticleId(String articleId) { this.articleId = articleId; }
    public String getArticleTitle() { return articleTitle; }
    public void setArticleTitle(String articleTitle) { this.articleTitle = articleTitle; }
    public ProfileState.AvatarFrame getAvatarFrame() { return avatarFrame; }
    public String getAvatarPath() { return avatarPath; }
    public void setAvatarPath(String avatarPath) { this.avatarPath = avatarPath; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public int getCountLike() { return countLike; }
    public void setCountLike(int countLike) { this.countLike = countLike; }
    public String getCreateDate() { return createDate; }
    public void setCreateDate(String createDate) { this.createDate = createDate; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getLevel() { return level; }
    public int getReplyCount() { return replyCount; }
    public void setReplyCount(int replyCount) { this.replyCount = replyCount; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public boolean getUserLiked() { return userLiked; }
    public void setUserLiked(boolean userLiked) { this.userLiked = userLiked; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserReviewRating() { return userReviewRating; }
    public void setUserReviewRating(String userReviewRating) { this.userReviewRating = userReviewRating; }
}
