/*
 * City id and name, plus its Area list, nested under Province.
 */
package com.selbelor.anhydrous.employee.domain;

import java.util.List;

public class City {
    public String id;
    public String name;
    public List<Area> areaList;
}
