/*
 * Holds app-wide constants; as interface fields they are all implicitly public, static and final,
 * so the URLs and paths below are computed once, when the interface is first initialized.
 */
package com.dalvenix.gogotalk;

import android.os.Environment;

public interface Const {

    int     g_app_type = 1;

    /**
     * Each image URL takes its host from the gogotalk.images10 system property, falls back to the
     * built-in address when that property is unset, and then appends a fixed path.
     */
    String default_male_url = System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/default_male.png";
    String default_female_url = System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/default_female.png";
    String image_checking_url = System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/image_checking.png";

    String onestore_url = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000732841";


    int    g_call_limit_time = 15000;
    String[] g_break_keyword = new String[]{"test", "조건만남"};

    int     g_socket_timeout = 50000;

    boolean is_capture_disable = true;
    boolean is_emulator        = false;
    int     g_VideoChatPointLimit = 900;
    int     g_VideoChatCashCharge = 11;
    boolean is_main_banner_vertical = true;          // main 하단 banner 세로, 가로 배너
    int     g_topic_banner_pos = 7;

	String filename = "logXX.txt";
	String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BSysLog/" + filename;
	String foldername = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BSysLog";
}
