/*
 * Summary row for Fragment2's order list: type, combo, address, car and commission.
 */
package com.selbelor.anhydrous.employee.domain;

public class PublicOrder {
    public String id;
    public String orderType;
    public String comboName;
    public String address;
    public String carInfo;
    public String commission;
}
