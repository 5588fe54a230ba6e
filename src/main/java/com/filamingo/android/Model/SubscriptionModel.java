package com.filamingo.android.Model;

/**
 * A subscription package; price and priceoff are whole numbers as text, priceoff "0" for no discount.
 */
public class SubscriptionModel {
    private final String id;
    private final String title;
    private final String price;
    private final String priceoff;

    public SubscriptionModel(String id, String title, String days, String skukey, String price, String priceoff) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.priceoff = priceoff;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceoff() {
        return priceoff;
    }
}
