/*
 * Declares an adapter class that holds no fields and defines no methods.
 */
package com.dalvenix.gogotalk.ui.listadapter;

public class MyTopicListAdapter {
}
