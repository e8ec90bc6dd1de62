/*
 * Province id and name, its City list, and a money string.
 */
package com.selbelor.anhydrous.employee.domain;

import java.util.List;

public class Province {
    public String id;
    public String name;
    public List<City> cityList;
    public String money;
}
