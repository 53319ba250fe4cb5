/*
 * Holds an order reply as a code, a message and a nested Data describing the order; values are
 * stored and returned without checks. Data's fields are all strings, the same types
 * GooglePayHelper.startGooglePay takes for its order number, product id, player id and money.
 */
package com.sh.androidptsdk.common.entity;

/**
 * The server's answer to an order request: code 1 is success; data stays null until set.
 */
public class PayInfo {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** The order: a web-pay url, or a product id for Google Play. */
    public static class Data {
        private String ordernum;
        /**
         * Kept as text, so no numeric conversion or rounding happens here; whatever string is set
         * comes back unchanged.
         */
        private String money;
        private String product_id;
        private String player_id;
        private String url;

        public String getOrdernum() {
            return ordernum;
        }

        public void setOrdernum(String ordernum) {
            this.ordernum = ordernum;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getPlayer_id() {
            return player_id;
        }

        public void setPlayer_id(String player_id) {
            this.player_id = player_id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
