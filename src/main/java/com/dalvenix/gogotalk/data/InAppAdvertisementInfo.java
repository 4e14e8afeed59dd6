/*
 * Plain in-app ad record with an id, texts, link and image URLs, a start and end date, and status
 * and exposure integers that start at zero.
 */
package com.dalvenix.gogotalk.data;

import java.util.Date;

public class InAppAdvertisementInfo 
{
    public int Id;
    public String Title;
    public String Description;
    public String LinkUrl;
    public Date StartDate;
    public Date EndDate;
    public int Status = 0;
    public int Exposure = 0;
    public String ImageUrl;
}
