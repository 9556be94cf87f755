/*
 * Holds one comment and the answer shown under it as public text fields, including the counts, the
 * scores and the isAnswer flag.
 */
package app.prinenix.model;

/**
 * A comment on news or a video, with its optional answer; every value is text.
 */
public class Comment {

    /**
     * The answer fields mirror the comment's user fields under an answer prefix. Because counts
     * and isAnswer are strings, callers parse them, and an absent value is null rather than 0 or
     * false.
     */
    public String answerComment, answerCount, answerDate, answerId, answerUserDescription, answerUserId,
            answerUserPictureUrl, answerUserRealName, answerUserScore, cmid, comment, commentRate, date,
            isAnswer, negativesCount, positivesCount, userDescription, userId, userPictureUrl, userRealName,
            userScore;

    /**
     * Only comment, date, userPictureUrl and userRealName have getters. Every other value is
     * written through its setter and read from the public field.
     */
    public void setAnswerComment(String answerComment) { this.answerComment = answerComment; }
    public void setAnswerCount(String answerCount) { this.answerCount = answerCount; }
    public void setAnswerDate(String answerDate) { this.answerDate = answerDate; }
    public void setAnswerId(String answerId) { this.answerId = answerId; }
    public void setAnswerUserDescription(String answerUserDescription) { this.answerUserDescription = answerUserDescription; }
    public void setAnswerUserId(String answerUserId) { this.answerUserId = answerUserId; }
    public void setAnswerUserPictureUrl(String answerUserPictureUrl) { this.answerUserPictureUrl = answerUserPictureUrl; }
    public void setAnswerUserRealName(String answerUserRealName) { this.answerUserRealName = answerUserRealName; }
    public void setAnswerUserScore(String answerUserScore) { this.answerUserScore = answerUserScore; }
    public void setCmid(String cmid) { this.cmid = cmid; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public void setCommentRate(String commentRate) { this.commentRate = commentRate; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    /**
     * Takes text, so any string is kept as is, with no check that it reads as a boolean.
     */
    public void setIsAnswer(String isAnswer) { this.isAnswer = isAnswer; }
    /**
     * Vote counts are stored unchanged as text; nothing here adds them up or checks them.
     */
    public void setNegativesCount(String negativesCount) { this.negativesCount = negativesCount; }
    public void setPositivesCount(String positivesCount) { this.positivesCount = positivesCount; }
    public void setUserDescription(String userDescription) { this.userDescription = userDescription; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserPictureUrl() { return userPictureUrl; }
    public void setUserPictureUrl(String userPictureUrl) { this.userPictureUrl = userPictureUrl; }
    public String getUserRealName() { return userRealName; }
    public void setUserRealName(String userRealName) { this.userRealName = userRealName; }
    public void setUserScore(String userScore) { this.userScore = userScore; }
}
