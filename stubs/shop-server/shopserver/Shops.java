// Shop server stand-in (see ShopServer): how shop rows of the data file are shown in the app.
package shopserver;

import com.alibaba.fastjson.JSONObject;

class Shops {

    /** A shop as the shop list shows it, with its goods count and sales summed from its goods. */
    static JSONObject brief(Store store, JSONObject shop) {
        int goodsCount = 0;
        int sales = 0;
        for (JSONObject goods : store.where("goods", "supplier_id", shop.getString("supplier_id"))) {
            goodsCount++;
            sales += goods.getIntValue("sales");
        }
        return StartApi.obj("supplier_id", shop.getString("supplier_id"), "supplier_name", shop.getString("supplier_name"),
                "supplier_logo", store.img("shop_" + shop.getString("supplier_id")),
                "supplier_address", shop.getString("supplier_address"), "star", shop.getIntValue("star"),
                "sale_num", String.valueOf(sales), "goods_number", String.valueOf(goodsCount), "distance", "");
    }

    /** Great-circle distance from (lat, lon) to the shop, in km. */
    static double distanceKm(double lat, double lon, JSONObject shop) {
        double lat2 = shop.getDoubleValue("supplier_latitude");
        double lon2 = shop.getDoubleValue("supplier_longitude");
        double dLat = Math.toRadians(lat2 - lat);
        double dLon = Math.toRadians(lon2 - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
