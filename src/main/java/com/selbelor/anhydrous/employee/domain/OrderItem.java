/*
 * Order row kept as strings: status, prices, commission, payment, shipping, the time of each
 * stage, and the linked GoodsItem. statusType is the only int field; every amount and time stays a
 * string, so any arithmetic or sorting must parse first. Fields are public and start as null, or
 * zero for statusType.
 */
package com.selbelor.anhydrous.employee.domain;

/**
 * 订单列表
 */
public class OrderItem {
    public String id;
    public String O_status;
    public int statusType;
    public String price;
    public String amount;

    public String comboName;
    public String brief;
    public String buyNumber;

    public String orderType;
    public String orderStatus;

    public String totalAmount;
    public String commission;//我的佣金
    public String payId;
    public String payType;
    public String payTime;
    public String orderNo;
    public String freight;
    public String productName;
    public String cover;
    public String receiverName;
    public String receiverPhone;
    public String addressInfo;
    public String carInfo;
    public String createTime;
    public String sendTime;
    public String startTime;
    public String washTime;
    public String finishTime;
    public String confirmTime;
    public String logisticsName;
    public String logisticsNo;
    public String payAmount;
    public GoodsItem orderGoods;
}
