/*
 * Holds one answer to a question: the responder's id, nickname and photo, the question id, the
 * answer text, creation and modification times, and an acceptance marker. Fields are private and
 * reached only through the constructors and plain getters and setters, none of which check or
 * convert values. Unlike Article, the class is not Serializable.
 */
package com.alvivia.edu345.os.entity;

public class Comment {
    /** 应答ID **/
    private String responserID;

    /** 应答者昵称 **/
    private String responserName;

    /** 应答者照片 **/
    private String responserPhoto;

    /** 问题ID**/
    private String questionId;

    /** 回答内容 **/
    private String commentText;

    /** 最后修改时间 **/
    private String modifyTime;

    /** 应答创建时间 **/
    private String commentTime;

    /**
     * The acceptance marker is kept as a String, with no values defined here.
     */
    private String isAccept;
    
    public Comment() {
    }

    /**
     * Leaves modifyTime null; use the eight-argument form or setModifyTime to fill it.
     */
    public Comment(String responserID, String responserName, String responserPhoto, String questionId, String commentText, String commentTime, String isAccept) {
        super();
        this.responserID = responserID;
        this.responserName = responserName;
        this.responserPhoto = responserPhoto;
        this.questionId = questionId;
        this.commentText = commentText;
        this.commentTime = commentTime;
        this.isAccept = isAccept;
    }

    /**
     * commentTime comes before modifyTime, and both are Strings, so swapping the two arguments
     * compiles and silently stores the times in the wrong fields.
     */
    public Comment(String responserID, String responserName,
            String responserPhoto, String questionId, String commentText,
            String commentTime, String modifyTime, String isAccept) {
        super();
        this.responserID = responserID;
        this.responserName = responserName;
        this.responserPhoto = responserPhoto;
        this.questionId = questionId;
        this.commentText = commentText;
        this.commentTime = commentTime;
        this.modifyTime = modifyTime;
        this.isAccept = isAccept;
    }

    public String getResponserID() {
        return responserID;
    }

    public void setResponserID(String responserID) {
        this.responserID = responserID;
    }

    public String getResponserName() {
        return responserName;
    }

    public void setResponserName(String responserName) {
        this.responserName = responserName;
    }

    public String getResponserPhoto() {
        return responserPhoto;
    }

    public void setResponserPhoto(String responserPhoto) {
        this.responserPhoto = responserPhoto;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getIsAccept() {
        return isAccept;
    }

    public void setIsAccept(String isAccept) {
        this.isAccept = isAccept;
    }

}
