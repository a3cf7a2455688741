package com.tellevik.upbc.cashier;

/**
 * Color resource ids; constants only, no instances.
 */
public final class R$color {
    public static final int tellevik_black = 2131034290;
    public static final int tellevik_dark_gray = 2131034291;
    public static final int tellevik_gray = 2131034292;
    public static final int tellevik_light_gray = 2131034293;
    public static final int tellevik_primary = 2131034294;
    public static final int tellevik_white = 2131034295;
    
    private R$color() {
    }
}
