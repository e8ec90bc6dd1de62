/*
 * Id and name pair filled by its single two-argument constructor.
 */
package com.selbelor.anhydrous.employee.domain;

public class OrderInfo {

    public OrderInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String id;
    public String name;

}
