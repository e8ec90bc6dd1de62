/*
 * Turns org.json arrays and objects from server responses into the app's domain beans: ads, goods,
 * provinces with nested cities and areas, addresses, wash and mall orders, rankings, balance and
 * withdraw records, messages and people. Every method is static and keeps no state, so calls can
 * come in any order. Elements and nested objects are fetched with getJSONObject/getJSONArray,
 * which throw JSONException when missing or of the wrong type. Scalar fields use optString, which
 * gives an empty string for an absent key. List methods keep the input order, return a fresh list
 * (empty for an empty array), and let one malformed element abort the whole parse.
 */
package com.selbelor.anhydrous.employee.protocol;

import android.text.TextUtils;

import com.selbelor.anhydrous.employee.domain.AdBean;
import com.selbelor.anhydrous.employee.domain.Address;
import com.selbelor.anhydrous.employee.domain.Area;
import com.selbelor.anhydrous.employee.domain.City;
import com.selbelor.anhydrous.employee.domain.GoodsItem;
import com.selbelor.anhydrous.employee.domain.InfoBean;
import com.selbelor.anhydrous.employee.domain.OrderItem;
import com.selbelor.anhydrous.employee.domain.Province;
import com.selbelor.anhydrous.employee.domain.PublicOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseProtocol {

    /**
     * Builds one AdBean per array element; the server's sliderImg and jumpType keys land in img
     * and type.
     */
    public static List<AdBean> parseAd(JSONArray ja) throws JSONException {
        List<AdBean> al = new ArrayList<>();

        for(int index = 0;index<ja.length();index++){
            AdBean ad = new AdBean();
            JSONObject jo = ja.getJSONObject(index);

            ad.id = jo.optString("id");
            ad.img = jo.optString("sliderImg");
            ad.content = jo.optString("content");
            ad.type = jo.optString("jumpType");

            al.add(ad);
        }

        return al;
    }

    /**
     * Reads the Pro_-prefixed key set and fills only id, title, price and img, leaving oPrice,
     * desc and buyNum unset.
     */
    public static List<GoodsItem> parseNormalGoods(JSONArray ja) throws JSONException{
        List<GoodsItem> al = new ArrayList<>();
        for(int index = 0;index<ja.length();index++){
            JSONObject jo = ja.getJSONObject(index);

            GoodsItem item = new GoodsItem();

            item.id = jo.optString("Pro_ID");
            item.title = jo.optString("Pro_Title");
            item.price = jo.optString("Pro_newPrice");
            item.img = jo.optString("Pro_logo");

            al.add(item);

        }

        return al;
    }

    /**
     * Goods list in the productId/productName key scheme, which also carries original price, brief
     * and sales count into oPrice, desc and buyNum.
     */
    public static List<GoodsItem> parseGoods(JSONArray ja) throws JSONException{
        List<GoodsItem> al = new ArrayList<>();
        for(int index = 0;index<ja.length();index++){
            JSONObject jo = ja.getJSONObject(index);

            GoodsItem item = new GoodsItem();

            item.id = jo.optString("productId");
            item.title = jo.optString("productName");
            item.img = jo.optString("cover");
            item.price = jo.optString("price");
            item.oPrice = jo.optString("originalPrice");
            item.desc = jo.optString("brief");
            item.buyNum = jo.optString("sales");

            al.add(item);
        }
        return al;
    }

    /**
     * Only the first element of the outer array is read, and its goodsList supplies the items, so
     * any later outer elements are ignored.
     */
    public static List<GoodsItem> parseOrderGoods(JSONArray ja) throws JSONException {

        // An empty outer array makes this getJSONObject(0) throw JSONException instead of
        // returning an empty list.
        JSONObject goods = ja.getJSONObject(0);

        JSONArray ja2 = goods.getJSONArray("goodsList");

        List<GoodsItem> al = new ArrayList<>();
        for(int index = 0;index<ja2.length();index++){
            JSONObject jo = ja2.getJSONObject(index);

            GoodsItem item = new GoodsItem();

            item.id = jo.optString("gid");
            item.title = jo.optString("gname");
            item.img = jo.optString("gimage");
            item.price = jo.optString("price");

            al.add(item);

        }
        return al;
    }

    /**
     * Walks a three-level tree (province, then citylist, then arealist); every province needs a
     * citylist array and every city an arealist array, or getJSONArray throws. For example, one
     * province holding two cities, the first with three areas, gives one Province whose cityList
     * has size 2 and whose first City has an areaList of size 3.
     */
    public static List<Province> parseProvinceList(JSONArray ja) throws JSONException{
        List<Province> al = new ArrayList<>();

        for(int ip = 0;ip <ja.length();ip++){
            JSONObject jo = ja.getJSONObject(ip);

            Province province = new Province();
            province.name = jo.optString("pname");
            province.id = jo.optString("pid");

            JSONArray ja2 = jo.getJSONArray("citylist");
            // The list is created before the loop, so a province with an empty citylist still ends
            // up with an empty, non-null cityList.
            province.cityList = new ArrayList<>();

            for(int ic = 0;ic<ja2.length();ic++){
                JSONObject jo2 = ja2.getJSONObject(ic);

                City city = new City();
                city.name = jo2.optString("cname");
                city.id = jo2.optString("cid");

                // Same for areas: a city with an empty arealist gets an empty areaList rather than
                // none.
                city.areaList = new ArrayList<>();

                JSONArray ja3 = jo2.getJSONArray("arealist");

                for(int ia = 0;ia<ja3.length();ia++){
                    JSONObject jo3 = ja3.getJSONObject(ia);

                    Area area = new Area();
                    area.id = jo3.optString("aid");
                    area.name = jo3.optString("aname");

                    city.areaList.add(area);
                }

                province.cityList.add(city);
            }

            al.add(province);

        }
        return al;
    }

    /**
     * Addresses carry two flag fields that the server sends as strings and that are read as
     * booleans.
     */
    public static List<Address> parseAddressList(JSONArray ja) throws JSONException {
        List<Address> al = new ArrayList<>();

        for(int a = 0;a<ja.length();a++){
            JSONObject jo = ja.getJSONObject(a);

            Address address  =new Address();
            address.id = jo.optString("addressId");
            address.person = jo.optString("userName");
            address.tel = jo.optString("mobile");
            address.address = jo.optString("addressInfo");
            // Only the exact string "1" means true; "0", any other value or a missing key (which
            // gives "") yields false. The same rule applies to defAddress below.
            address.isFemale = jo.optString("sex").equals("1");
            address.ssx = jo.optString("addressArea");
            address.isDetault = jo.optString("defAddress").equals("1");

            al.add(address);
        }
        return al;
    }

    /**
     * Uses the same keys as parseAddressList but skips sex and defAddress, so isFemale and
     * isDetault keep their default values.
     */
    public static Address parseDefAddress(JSONObject jo) throws JSONException{
        Address address = new Address();

        address.id = jo.optString("addressId");
        address.person = jo.optString("userName");
        address.tel = jo.optString("mobile");
        address.ssx = jo.optString("addressArea");
        address.address = jo.optString("addressInfo");

        return address;
    }

    /**
     * Each wash order must contain comboObj and carInfoObj objects, or getJSONObject throws and
     * the whole list fails.
     */
    public static List<OrderItem> parseServiceOrder(JSONArray ja, int orderType) throws JSONException {
        List<OrderItem> al = new ArrayList<>();

        for(int i = 0;i<ja.length();i++){
            JSONObject jo  = ja.getJSONObject(i);

            OrderItem order = new OrderItem();
            order.id = jo.optString("washOrderId");

            JSONObject jo2 = jo.getJSONObject("comboObj");

            order.comboName =  jo2.optString("comboName");

            JSONObject jo3 = jo.getJSONObject("carInfoObj");
            // Plate prefix and number are joined directly, then tab-separated from type and
            // colour: provinceShort "A", plateNo "12345", carType "SUV", color "white" gives
            // "A12345\tSUV\twhite".
            order.carInfo = jo3.optString("provinceShort")+jo3.optString("plateNo")+"\t"
                    +jo3.optString("carType")+"\t"+jo3.optString("color");

            order.washTime = jo.optString("washTime");
            order.startTime = jo.optString("startTime");
            order.finishTime = jo.optString("finishTime");

            // Area and detail are joined with no separator, so "X" and "Y" become "XY".
            order.addressInfo = jo.optString("address")+jo.optString("addressInfo");

            order.commission = jo.optString("commission");

            order.orderType = jo.optString("orderType");

            order.orderStatus =jo.optString("orderStatus");

            // The same orderStatus value is stored in both orderStatus and O_status, so code
            // reading either field sees it.
            order.O_status = jo.optString("orderStatus");
            al.add(order);
        }
        return al;
    }

    public static OrderItem parseOrderDetails(JSONObject jo) throws JSONException{
        OrderItem order = new OrderItem();

        return order;
    }

    /**
     * Goods detail uses the g-prefixed keys and gprice for price; imageList is required, and each
     * entry contributes its "image" string to imgs in order.
     */
    public static GoodsItem parseGoodsDetail(JSONObject jo) throws JSONException {
        GoodsItem goods = new GoodsItem();

        goods.id = jo.optString("gid");
        goods.title = jo.optString("gname");
        goods.price = jo.optString("gprice");

        JSONArray ja = jo.getJSONArray("imageList");
        goods.imgs = new ArrayList<>();

        for(int i = 0;i<ja.length();i++){
            JSONObject jo2 = ja.getJSONObject(i);
            goods.imgs.add(jo2.optString("image"));
        }

        return goods;
    }

    /**
     * Ranking rows map serviceQuantity to orderCount and also fill avatar, nickName, starLevel and
     * serviceIncome.
     */
    public static List<? extends InfoBean> parseRanking(JSONArray ja) throws JSONException {
        List<InfoBean> infos = new ArrayList<>();
        for(int i = 0;i<ja.length();i++){
            JSONObject jo = ja.getJSONObject(i);

            InfoBean info = new InfoBean();
            info.avatar = jo.optString("avatar");
            info.nickName = jo.optString("nickName");
            info.orderCount = jo.optString("serviceQuantity");
            info.starLevel = jo.optString("starLevel");
            // A missing or empty starLevel is replaced with "0", so this field is never empty even
            // though the other fields may be "".
            if (TextUtils.isEmpty(info.starLevel)){
                info.starLevel = "0";
            }
            info.serviceIncome = jo.optString("serviceIncome");

            infos.add(info);
        }
        return infos;
    }

    /**
     * Grab-order rows need the same two nested objects as parseServiceOrder, but carInfo leaves
     * out the plate: "SUV" and "white" become "SUV\twhite".
     */
    public static Collection<? extends PublicOrder> parseSnatchOrderList(JSONArray ja) throws JSONException {
        List<PublicOrder> list = new ArrayList<>();
        for(int i = 0;i<ja.length();i++){
            JSONObject jo = ja.getJSONObject(i);
            PublicOrder order = new PublicOrder();

            order.id = jo.optString("washOrderId");
            order.address = jo.optString("address")+jo.optString("addressInfo");
            order.orderType = jo.optString("orderType");

            JSONObject jo2 = jo.getJSONObject("comboObj");
            order.comboName = jo2.optString("comboName");

            JSONObject jo3 = jo.getJSONObject("carInfoObj");
            order.carInfo = jo3.optString("carType")+"\t"+jo3.optString("color");

            order.commission = jo.optString("commission");

            list.add(order);
        }
        return list;
    }

    /**
     * In mall order lists, the server's amount key is stored in the price field, not in amount.
     */
    public static Collection<? extends OrderItem> parseMallOrder(JSONArray ja) throws JSONException {
        List<OrderItem> list = new ArrayList<>();
        for(int i = 0; i < ja.length(); i++){
            JSONObject jo = ja.getJSONObject(i);
            OrderItem order = new OrderItem();
            order.id = jo.optString("orderId");       //订单id
            order.orderNo = jo.optString("orderNo");       //订单编号
            order.O_status = jo.optString("orderStatus");      //订单状态
            order.cover = jo.optString("cover");           //商品封面
            order.productName = jo.optString("productName");   //商品名称
            order.brief = jo.optString("brief");           //商品简介
            order.buyNumber = jo.optString("buyNumber");      //购买数量
            order.price = jo.optString("amount");           //商品价格

            list.add(order);
        }

        return list;
    }

    /**
     * Detail fields come from two levels: receiver, payment, logistics and timestamps from the top
     * object, and goods fields from the required nested product object.
     */
    public static OrderItem parseMallOrderDetail(JSONObject jo) throws JSONException{
        OrderItem order = new OrderItem();

        order.createTime = jo.optString("createTime");          //订单创建时间
        order.O_status = jo.optString("orderStatus");         //订单状态
        order.receiverName = jo.optString("receiverName");      //收件人
        order.receiverPhone = jo.optString("receiverPhone");     //手机号码
        // addressArea and addressInfo are joined with no separator.
        order.addressInfo = jo.optString("addressArea") + jo.optString("addressInfo");       //收货地址

        // A missing product object throws here, after the receiver fields above have already been
        // read.
        JSONObject jo2 = jo.getJSONObject("product");
        order.cover = jo2.optString("cover");           //商品封面
        order.productName = jo2.optString("productName");   //商品名称
        order.brief = jo2.optString("brief");           //商品简介
        order.price = jo2.optString("price");           //价格
        order.buyNumber = jo2.optString("buyNumber");       //数量

        order.payType = jo.optString("payType");           //支付类型
        order.freight = jo.optString("freight");           //运费
        order.totalAmount = jo.optString("totalAmount");       //总价
        // Here amount keeps its own field, apart from the product price read from product above.
        order.amount = jo.optString("amount");           //实际支付
        order.payAmount = jo.optString("payAmount");         //已经支付的金额

        order.orderNo = jo.optString("orderNo");           //订单编号
        order.payTime = jo.optString("payTime");           //订单支付时间
        order.sendTime = jo.optString("sendTime");          //发货时间
        order.confirmTime = jo.optString("confirmTime");       //确认时间
        order.logisticsName = jo.optString("logisticsName");     //物流公司名称
        order.logisticsNo = jo.optString("logisticsNo");       //物流单号
        order.payId = jo.optString("payId");             //支付交易号

        return order;
    }

    /**
     * Each balance entry copies title, amount, type and createTime; the Collection wildcard return
     * lets callers addAll the result into a List<InfoBean>.
     */
    public static Collection<? extends InfoBean> parseBanlanceRecord(JSONArray ja) throws JSONException{
        List<InfoBean> list = new ArrayList<>();
        for(int i = 0; i < ja.length(); i++){
            JSONObject jo = ja.getJSONObject(i);

            InfoBean info = new InfoBean();
            info.title = jo.optString("title");
            info.amount = jo.optString("amount");
            info.type = jo.optString("type");
            info.createTime = jo.optString("createTime");

            list.add(info);
        }
        return list;
    }

    /**
     * Withdraw entries fill cashoutType, money, status, reason and createTime, a different
     * InfoBean subset from balance records.
     */
    public static Collection<? extends InfoBean> parseWithdrawRecord(JSONArray ja) throws JSONException{
        List<InfoBean> list = new ArrayList<>();
        for(int i = 0; i < ja.length(); i++){
            JSONObject jo = ja.getJSONObject(i);

            InfoBean info = new InfoBean();
            info.cashoutType = jo.optString("cashoutType");
            info.money = jo.optString("money");
            info.status = jo.optString("status");
            info.reason = jo.optString("reason");
            info.createTime = jo.optString("createTime");

            list.add(info);
        }
        return list;
    }

    /**
     * The message id comes from msgId and is stored in the shared id field.
     */
    public static Collection<? extends InfoBean> parseMessageList(JSONArray ja) throws JSONException{
        List<InfoBean> list = new ArrayList<>();
        for(int i = 0; i < ja.length(); i++){
            JSONObject jo = ja.getJSONObject(i);
            InfoBean info = new InfoBean();

            info.content = jo.optString("content");
            info.createTime = jo.optString("createTime");
            info.id = jo.optString("msgId");
            info.title = jo.optString("title");

            list.add(info);
        }
        return list;
    }

    /**
     * Person rows fill avatar, mobile, nickName and createTime only.
     */
    public static Collection<? extends InfoBean> parsePerson(JSONArray ja) throws JSONException{
        List<InfoBean> list = new ArrayList<>();

        for(int i = 0;i<ja.length();i++){

            JSONObject jo = ja.getJSONObject(i);
            InfoBean info = new InfoBean();

            info.avatar = jo.optString("avatar");
            info.mobile = jo.optString("mobile");
            info.nickName = jo.optString("nickName");
            info.createTime = jo.optString("createTime");

            list.add(info);
        }

        return list;
    }

    /**
     * Each row needs both carInfoObj and comboObj; the mobile number comes from carInfoObj, not
     * the top level.
     */
    public static Collection<? extends InfoBean> parsePersonOrder(JSONArray ja)throws JSONException {
        List<InfoBean> list = new ArrayList<>();

        for(int i = 0; i < ja.length(); i++){
            JSONObject jo = ja.getJSONObject(i);

            InfoBean info = new InfoBean();

            JSONObject jo2 = jo.getJSONObject("carInfoObj");
            JSONObject jo3 = jo.getJSONObject("comboObj");

            info.mobile = jo2.optString("mobile");
            info.comboName = jo3.optString("comboName");
            // The title is a fixed prefix followed directly by nickName and comboName with no
            // spaces, and content gets the same string.
            info.title = "用户"+
                    jo.optString("nickName")+jo3.optString("comboName");
            info.content = info.title;

            info.amount = jo.optString("amount");

            info.createTime = jo.optString("createTime");

            list.add(info);
        }

        return  list;
    }

    /**
     * A simpler person-order form that copies title, amount and createTime straight from the
     * top-level object.
     */
    public static Collection<? extends InfoBean> parsePersonOrder2(JSONArray ja) throws JSONException {
        List<InfoBean> list = new ArrayList<>();

        for(int i = 0; i < ja.length(); i++){
            JSONObject jo = ja.getJSONObject(i);

            InfoBean info = new InfoBean();

            info.title = jo.optString("title");
            info.amount = jo.optString("amount");
            info.createTime = jo.optString("createTime");

            list.add(info);
        }
        return list;
    }
}
