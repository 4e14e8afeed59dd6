/*
 * Serializable question-and-answer record with a kind, a user id, question and answer texts with
 * their dates, and a status integer.
 */
package com.dalvenix.gogotalk.data;

import java.io.Serializable;
import java.util.Date;

public class QADataInfo implements Serializable
{
    public int id;
    public int kind;
    public int user_id;
    public String question;
    public Date question_date;
    public String answer;
    public Date answer_date;
    public int status;
}
