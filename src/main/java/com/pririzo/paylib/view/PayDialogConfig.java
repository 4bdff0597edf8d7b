/*
 * Holds the data for one payment-selection dialog: the product with its display name and price,
 * the payload and extra passed on to doPay, the consumable flag, the language id and the callback.
 * PayDialog reads it through getters, and also reads the productId, payload and callback fields
 * directly, since both classes share a package.
 */
package com.pririzo.paylib.view;

import com.pririzo.paylib.event.YHPayCallback;

public class PayDialogConfig {

    /**
     * Language id 1 selects Chinese texts and the siyuanA font in PayDialog; any other value
     * selects English and siyuanB.
     */
    protected int languageId;
    protected String name;
    /**
     * Kept as text and shown after a yuan sign.
     */
    protected String price;
    protected String payload;

    protected String productId;
    protected boolean consumable;
    protected String extra;

    protected YHPayCallback callback;

    public YHPayCallback getCallback() {
        return callback;
    }
    public String getExtra() {
        return extra;
    }

    public int getLanguageId() {
        return languageId;
    }
    public String getName() {
        return name;
    }
    public String getPayload() {
        return payload;
    }
    public String getPrice() {
        return price;
    }
    public String getProductId() {
        return productId;
    }
    public boolean isConsumable() {
        return consumable;
    }

    public void setCallback(YHPayCallback callback) {
        this.callback = callback;
    }

    public void setConsumable(boolean consumable) {
        this.consumable = consumable;
    }


    public void setExtra(String extra) {
        this.extra = extra;
    }


    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setPayload(String payload) {
        this.payload = payload;
    }


    public void setPrice(String price) {
        this.price = price;
    }


    public void setProductId(String productId) {
        this.productId = productId;
    }

}
