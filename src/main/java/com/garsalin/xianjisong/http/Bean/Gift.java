/*
 * Every field is private and exposed as a getter/setter pair named after its JSON key, underscores
 * included, and fastjson fills the object through those setter names. Renaming a setter or field
 * therefore breaks the mapping for that key. The nested GiftInfoBean follows the same pattern, and
 * a key missing from the response leaves its field null, or 0 for the int flags.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * Monthly gift: last month's spend against the threshold, this month's gift, and whether it may be claimed.
 * Read through getters; fastjson fills it through the setters.
 */
public class Gift extends BaseModel {
    /**
     * The month and the amount stay strings exactly as received; no number parsing happens here.
     */
    private String last_month;
    private String min_active_amount;
    private String last_message;
    private String this_message;
    private GiftInfoBean gift_info;
    /**
     * The flags are kept as the ints the server sends; their meaning is decided by the code that
     * reads them.
     */
    private int is_vip;
    private int is_purchase;
    private int last_allow;

    public String getLast_month() {
        return last_month;
    }

    public void setLast_month(String last_month) {
        this.last_month = last_month;
    }

    public String getMin_active_amount() {
        return min_active_amount;
    }

    public void setMin_active_amount(String min_active_amount) {
        this.min_active_amount = min_active_amount;
    }

    public String getLast_message() {
        return last_message;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public String getThis_message() {
        return this_message;
    }

    public void setThis_message(String this_message) {
        this.this_message = this_message;
    }

    public GiftInfoBean getGift_info() {
        return gift_info;
    }

    public void setGift_info(GiftInfoBean gift_info) {
        this.gift_info = gift_info;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public int getIs_purchase() {
        return is_purchase;
    }

    public void setIs_purchase(int is_purchase) {
        this.is_purchase = is_purchase;
    }

    public int getLast_allow() {
        return last_allow;
    }

    public void setLast_allow(int last_allow) {
        this.last_allow = last_allow;
    }

    /**
     * The gift itself. The id stays a String: it travels as the GIFT_ID string extra.
     */
    public static class GiftInfoBean extends BaseModel {
        private String id;
        private String gift_name;
        private String content;
        private String image_url;
        private String goods_id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGift_name() {
            return gift_name;
        }

        public void setGift_name(String gift_name) {
            this.gift_name = gift_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }
    }
}
