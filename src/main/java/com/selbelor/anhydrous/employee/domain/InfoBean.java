/*
 * Flat record of string fields covering title and content, money amounts, status, cash-out type
 * and user profile data; no field is typed, checked or given a default.
 */
package com.selbelor.anhydrous.employee.domain;

public class InfoBean {
    public String id;
    public String title;
    public String content;
    public String createTime;
    public String orderCount;
    public String reason;
    public String mobile;
    public String type;
    public String money;
    public String amount;
    public String status;
    public String cashoutType;
    public String nickName;
    public String avatar;
    public String serviceIncome;
    public String starLevel;
    public String comboName;
}
