/*
 * Plain id-and-name pair for a topic category, with no constructor logic.
 */
package com.dalvenix.gogotalk.data;

public class TopicsCategory
{
    public int id;
    public String name;
}
