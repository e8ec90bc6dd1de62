/*
 * Plain holder for one banner slide: image, link, type and text.
 */
package com.selbelor.anhydrous.employee.domain;

public class AdBean {
    public String id;
    public String img;
    public String url;//跳转的商品详情
    public String type;
    public String content;
}
