package com.tellevik.upbc.cashier;

/**
 * These two ids also make up R$styleable.tellevik_ExpandableLayout, in this order.
 */
public final class R$attr {
    public static final int tellevik_defCount = 2130903434;
    public static final int tellevik_duration = 2130903435;
    
    private R$attr() {
    }
}
