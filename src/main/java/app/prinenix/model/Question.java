/*
 * Holds one exam question: its text, an optional media type and URL, four answer texts each paired
 * with a key, and the correct answer with its key. Accessors store and return values unchanged.
 * Nothing here checks that trueAnswerKey matches one of the four answer keys, so code that grades
 * a choice must compare the keys itself.
 */
package app.prinenix.model;

/**
 * One exam question with four answers and their keys.
 */
public class Question {

    /**
     * Every field is text and starts as null. A question without media leaves questionMediaType
     * and questionMediaurl null unless they are set.
     */
    public String answer1, answer2, answer3, answer4, id, questionMediaType, questionMediaurl, questionText,
            trueAnswer, trueAnswerKey;
    /**
     * Each answerNKey pairs with answerN by its number, so answer2Key is the key of answer2. A
     * chosen answer is judged by comparing its key with trueAnswerKey.
     */
    public String answer1Key, answer2Key, answer3Key, answer4Key;

    public String getAnswer1() { return answer1; }
    public void setAnswer1(String answer1) { this.answer1 = answer1; }
    public String getAnswer1Key() { return answer1Key; }
    public void setAnswer1Key(String answer1Key) { this.answer1Key = answer1Key; }
    public String getAnswer2() { return answer2; }
    public void setAnswer2(String answer2) { this.answer2 = answer2; }
    public String getAnswer2Key() { return answer2Key; }
    public void setAnswer2Key(String answer2Key) { this.answer2Key = answer2Key; }
    public String getAnswer3() { return answer3; }
    public void setAnswer3(String answer3) { this.answer3 = answer3; }
    public String getAnswer3Key() { return answer3Key; }
    public void setAnswer3Key(String answer3Key) { this.answer3Key = answer3Key; }
    public String getAnswer4() { return answer4; }
    public void setAnswer4(String answer4) { this.answer4 = answer4; }
    public String getAnswer4Key() { return answer4Key; }
    public void setAnswer4Key(String answer4Key) { this.answer4Key = answer4Key; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getQuestionMediaType() { return questionMediaType; }
    public void setQuestionMediaType(String questionMediaType) { this.questionMediaType = questionMediaType; }
    public String getQuestionMediaurl() { return questionMediaurl; }
    public void setQuestionMediaurl(String questionMediaurl) { this.questionMediaurl = questionMediaurl; }
    public String getQuestionText() { return questionText; }
    public void setQuestionText(String questionText) { this.questionText = questionText; }
    public String getTrueAnswer() { return trueAnswer; }
    public void setTrueAnswer(String trueAnswer) { this.trueAnswer = trueAnswer; }
    public String getTrueAnswerKey() { return trueAnswerKey; }
    public void setTrueAnswerKey(String trueAnswerKey) { this.trueAnswerKey = trueAnswerKey; }
}
