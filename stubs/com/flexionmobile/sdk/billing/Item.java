// Stand-in for the Flexion billing SDK: Item, the details of one product.
package com.flexionmobile.sdk.billing;

public class Item {

    private final String id;
    private final String title;
    private final String description;
    private final String price;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;
    private final ItemType type;

    Item(String id, String title, String description, String price, String priceCurrencyCode, long priceAmountMicros, ItemType type) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public ItemType getType() {
        return type;
    }
}
