/*
 * Holds a map from string keys to PayConfigProductInfo entries; the map is null until setProducts
 * supplies one.
 */
package com.pririzo.paylib.config;

import java.util.Map;

public class PayConfigProducts {
    protected Map<String, PayConfigProductInfo> products;

    public PayConfigProducts() {
    }

    public Map<String, PayConfigProductInfo> getProducts() {
        return products;
    }

    public void setProducts(Map<String, PayConfigProductInfo> products) {
        this.products = products;
    }
}
