/*
 * Two ad providers as constants, each holding a short lowercase key string.
 */
package com.veldetix.lib.bean;

public enum  AdProviderType {

    /**
     * 优量汇
     */
    YLH("ylh"),

    /**
     * 穿山甲
     */
    CSJ("csj");

    private String name;

    AdProviderType(String name) {
        this.name = name;
    }
}
