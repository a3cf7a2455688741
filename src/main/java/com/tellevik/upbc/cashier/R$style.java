package com.tellevik.upbc.cashier;

/**
 *  define some theme and style
 */
public final class R$style {
    /**
     * tellevik_CashierTheme and tellevik_CashierAnimStyle serve the cashier; tellevik_DialogTheme is
     * applied as window animations.
     */
    public static final int tellevik_CashierAnimStyle = 2131886793;
    public static final int tellevik_CashierTheme = 2131886794;
    public static final int tellevik_DialogTheme = 2131886795;
    
    private R$style() {
    }
}
