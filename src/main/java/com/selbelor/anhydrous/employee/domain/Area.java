/*
 * Id and name pair, kept in each City's areaList.
 */
package com.selbelor.anhydrous.employee.domain;

public class Area {
    public String id;
    public String name;
}
