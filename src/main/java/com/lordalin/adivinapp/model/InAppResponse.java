/*
 * Couples a purchased InApp product with the Market that handled the purchase, and prints both
 * separated by " | ".
 */
package com.lordalin.adivinapp.model;

import com.lordalin.adivinapp.enums.InApp;
import com.lordalin.adivinapp.enums.Market;

public class InAppResponse {

    public InApp inapp;

    public Market market;
    
    public InAppResponse(InApp inapp, Market m) {
        this.inapp = inapp;
        this.market = m;
    }
    
    @Override
    public String toString() {
        return "" + inapp + " | " + market;
    }
}
