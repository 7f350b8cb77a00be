package com.talsalia.iliao.mode;

import com.talsalia.iliao.bean.AdvertisementBean;

import java.util.ArrayList;

/**
 * 拨号界面的广告与回拨提示音
 */
public class DialADMode {
    // 拨号界面的广告
    public static ArrayList<AdvertisementBean> sAdvertisementBeans3 = new ArrayList<>();
    // 下载的提示音地址, "123" 为默认提示音
    public static String sounds = "123";
}
