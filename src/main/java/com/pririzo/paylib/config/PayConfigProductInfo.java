/*
 * Holds one product of the pay config as Gson fills it. The JSON key product_id maps to productId,
 * while name and price bind by their own names. There are only getters, so values come only from
 * deserialization; toString lists all three fields.
 */
package com.pririzo.paylib.config;

import com.google.gson.annotations.SerializedName;

/**
 * A product of the pay config. The price is text, shown as given.
 */
public class PayConfigProductInfo {
    @SerializedName("product_id")
    protected String productId;
    protected String name;
    protected String price;

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "PayConfigProductInfo{" +
                "productId='" + productId + '\'' +
                ", name='" + name + '\'' +
                ", price='" + price + '\'' +
                '}';
    }
}
