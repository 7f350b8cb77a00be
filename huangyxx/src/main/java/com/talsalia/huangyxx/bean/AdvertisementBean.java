/*
 * Holds one advertisement image address, which DialActivity loads with Glide.
 */
package com.talsalia.huangyxx.bean;

/**
 * 广告
 */
public class AdvertisementBean {
    private String content;// 广告图片地址

    public AdvertisementBean(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
