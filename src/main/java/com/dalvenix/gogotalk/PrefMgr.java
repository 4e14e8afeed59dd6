package com.dalvenix.gogotalk;

import android.content.SharedPreferences;

/**
 * Thin wrapper over a SharedPreferences file (the callers pass "Bora_Prefs"). Every put is
 * written at once.
 */
public class PrefMgr {
    private SharedPreferences m_pref;

    public PrefMgr(SharedPreferences p_pref) {
        m_pref = p_pref;
    }

    public void put(String p_strKey, String p_strValue) {
        m_pref.edit().putString(p_strKey, p_strValue).apply();
    }

    public void put(String p_strKey, boolean p_bValue) {
        m_pref.edit().putBoolean(p_strKey, p_bValue).apply();
    }

    public String getString(String p_strKey, String p_strDefault) {
        return m_pref.getString(p_strKey, p_strDefault);
    }

    public boolean getBoolean(String p_strKey, boolean p_bDefault) {
        return m_pref.getBoolean(p_strKey, p_bDefault);
    }
}
