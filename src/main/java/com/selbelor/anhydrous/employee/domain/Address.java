/*
 * Serializable, all-public address record: id fields, address text, contact and phone, plus flags
 * for default and selected state.
 */
package com.selbelor.anhydrous.employee.domain;

import java.io.Serializable;

public class Address implements Serializable {
    public String id;
    public String areaid;
    public String pid;
    public String cid;
    public String ssx;
    public String address;
    public String person;
    public String tel;
    public boolean isFemale;
    public boolean isDetault;//是否是默认地址
    public boolean isSelect;//是否选中了
}
