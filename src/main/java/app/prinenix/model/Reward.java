/*
 * Carries one reward entry as public fields, each paired with a getter and setter that read or
 * write that field directly, with no checks or conversion. Numbers such as point, userLimit and
 * maxLimit are held as text, so callers must parse them. The join flags and isHide are boxed
 * Boolean and stay null until set. Implementing Serializable lets a whole instance go through Java
 * object serialization.
 */
package app.prinenix.model;

import java.io.Serializable;

public class Reward implements Serializable {
    public String id;
    public String title;
    public String image;
    public String type;
    public String subtitle;
    public String point;
    /**
     * specialText starts as an empty string, so unlike the other String fields it is non-null on a
     * fresh instance until someone sets it to null.
     */
    public String specialText = "";
    public String userLimit;
    public String maxLimit;
    public String dialogText;
    public String dialogImage;
    public String socialMediaLink;
    public String userReachedGift;
    public String instagramId;
    public String status;
    public String telegramId;
    public Boolean isJoinedInstagram;
    public Boolean isJoinedTelegram;
    public String socialId;
    public Boolean isJoinedSocial;
    public String socialName;
    public String hasPowerUp;
    public Boolean isHide;
    public String adsSource;

    public String joinText;
    public String joinButton;
    public String doneButton;

    /**
     * Leaves every field at its Java default, which is null for all of them, except specialText,
     * whose initializer sets it to empty.
     */
    public Reward() {}

    // Keeps the id, title, image and type.
    public Reward(String id, String title, String image, String type) {
        // All other fields stay null, and specialText stays empty.
        this.id = id;
        this.title = title;
        this.image = image;
        this.type = type;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getPoint() { return point; }
    /**
     * Point is stored as a String and nothing here checks it, so a non-numeric value is accepted
     * as is.
     */
    public void setPoint(String point) { this.point = point; }

    /**
     * userLimit and maxLimit are also plain text, and nothing here compares them or keeps one
     * within the other.
     */
    public String getUserLimit() { return userLimit; }
    public void setUserLimit(String userLimit) { this.userLimit = userLimit; }

    public String getMaxLimit() { return maxLimit; }
    public void setMaxLimit(String maxLimit) { this.maxLimit = maxLimit; }

    public String getDialogText() { return dialogText; }
    public void setDialogText(String dialogText) { this.dialogText = dialogText; }

    public String getDialogImage() { return dialogImage; }
    public void setDialogImage(String dialogImage) { this.dialogImage = dialogImage; }

    public String getSocialMediaLink() { return socialMediaLink; }
    public void setSocialMediaLink(String socialMediaLink) { this.socialMediaLink = socialMediaLink; }

    public String getUserReachedGift() { return userReachedGift; }
    public void setUserReachedGift(String userReachedGift) { this.userReachedGift = userReachedGift; }

    public String getInstagramId() { return instagramId; }
    public void setInstagramId(String instagramId) { this.instagramId = instagramId; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getTelegramId() { return telegramId; }
    public void setTelegramId(String telegramId) { this.telegramId = telegramId; }

    /**
     * Accessor names drop the field's is prefix, so isJoinedInstagram is read through
     * getJoinedInstagram and written through setJoinedInstagram; the telegram, social and hide
     * flags follow the same pattern.
     */
    public Boolean getJoinedInstagram() { return isJoinedInstagram; }
    public void setJoinedInstagram(Boolean joinedInstagram) { this.isJoinedInstagram = joinedInstagram; }

    public Boolean getJoinedTelegram() { return isJoinedTelegram; }
    public void setJoinedTelegram(Boolean joinedTelegram) { this.isJoinedTelegram = joinedTelegram; }

    public String getSocialId() { return socialId; }
    public void setSocialId(String socialId) { this.socialId = socialId; }

    public Boolean getJoinedSocial() { return isJoinedSocial; }
    public void setJoinedSocial(Boolean joinedSocial) { this.isJoinedSocial = joinedSocial; }

    public String getSocialName() { return socialName; }
    public void setSocialName(String socialName) { this.socialName = socialName; }

    public String getHasPowerUp() { return hasPowerUp; }
    public void setHasPowerUp(String hasPowerUp) { this.hasPowerUp = hasPowerUp; }

    /**
     * Returns the boxed flag, which is null until set; unboxing it into a boolean while it is null
     * throws NullPointerException.
     */
    public Boolean getHide() { return isHide; }
    public void setHide(Boolean hide) { isHide = hide; }

    public String getAdsSource() { return adsSource; }
    public void setAdsSource(String adsSource) { this.adsSource = adsSource; }

    public String getJoinText() { return joinText; }
    public void setJoinText(String joinText) { this.joinText = joinText; }

    public String getJoinButton() { return joinButton; }
    public void setJoinButton(String joinButton) { this.joinButton = joinButton; }

    public String getDoneButton() { return doneButton; }
    public void setDoneButton(String doneButton) { this.doneButton = doneButton; }

    public String getSpecialText() { return specialText; }
    /**
     * Accepts any value, including null, which replaces the empty-string default.
     */
    public void setSpecialText(String specialText) { this.specialText = specialText; }

}
