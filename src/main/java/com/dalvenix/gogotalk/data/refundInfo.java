/*
 * Plain refund request record with a user id, account, bank name, request and input amounts with
 * their dates, and a status integer.
 */
package com.dalvenix.gogotalk.data;

import java.util.Date;

public class refundInfo
{
    public int user_id = 0;
    public String request_account ="";
    public String bank_name ="";
    public int request_money = 0;
    public Date request_date;
    public int input_money = 0;
    public Date input_date;
    public int status = 0;

}
