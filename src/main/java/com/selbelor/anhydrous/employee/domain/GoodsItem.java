/*
 * Serializable goods record kept as strings, including prices and buy count, with an image list;
 * Fragment1's goods list holds these.
 */
package com.selbelor.anhydrous.employee.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsItem implements Serializable {
    public String id;

    public String title;
    public String desc;
    public String price;
    public String oPrice;
    public String buyNum;
    public String img;
    public String transPrice;
    public ArrayList<String> imgs;
}
