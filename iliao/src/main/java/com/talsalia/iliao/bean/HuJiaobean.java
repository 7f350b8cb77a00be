/*
 * Plain holder for one call record with six public string fields; the constructor takes them in
 * alphabetical field order, not display order, and HuJiAdapter shows the number, start time,
 * billing time and fee.
 */
package com.talsalia.iliao.bean;

/**
 * 话单记录
 */
public class HuJiaobean {
    public String billing_time;// 计费时长
    public String end_time;
    public String field_fee;// 金额
    public String field_rate;// 费率
    public String raw_to_number;// 呼叫的手机号
    public String start_time;

    public HuJiaobean(String billing_time, String end_time, String field_fee, String field_rate, String raw_to_number, String start_time) {
        this.billing_time = billing_time;
        this.end_time = end_time;
        this.field_fee = field_fee;
        this.field_rate = field_rate;
        this.raw_to_number = raw_to_number;
        this.start_time = start_time;
    }
}
