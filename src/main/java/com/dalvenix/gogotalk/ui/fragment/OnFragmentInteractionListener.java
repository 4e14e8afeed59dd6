/*
 * Declares one callback, onFragmentInteraction, which takes a Uri argument.
 */
package com.dalvenix.gogotalk.ui.fragment;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
