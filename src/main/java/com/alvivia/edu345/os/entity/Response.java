/*
 * Serializable answer record with public string fields only: body, dates, accept flag, owner and
 * owner type, and the question's id and body.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;

public class Response implements Serializable{
    public String itemBody;
    public String itemLastDate;
    public String itemIsAccept;
    public String itemID;
    public String itemOwnType_r;
    public String itemQuestion;
    public String itemFirstDate;
    public String itemPhoto_r;
    public String itemQuestionBody;
    public String itemQuestionBody_r;
    public String itemOwn;
    public String itemOwnName_r;
}
