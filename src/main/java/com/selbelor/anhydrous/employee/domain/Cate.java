/*
 * Serializable id and name record with optional image and price strings; neither constructor sets
 * the checked flag, so it starts false.
 */
package com.selbelor.anhydrous.employee.domain;

import java.io.Serializable;

public class Cate implements Serializable {
    public String name;
    public String id;
    public String image;
    public String price;
    public Cate() {
    }

    public Cate(String id, String name) {
        this.name = name;
        this.id = id;
    }

    public boolean checked;
}
