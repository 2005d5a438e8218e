/*
 * Shop view that also receives a product name to display.
 */
package com.melvaren.app.callback.shop;

public interface ProductNameView extends ShopBaseView {

    void showProductName(String name);

}
