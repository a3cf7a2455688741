package com.tellevik.upbc.cashier;

/**
 * Index constants 0 and 1 must match the positions of the ids in the array below.
 */
public final class R$styleable {
    public static final int[] tellevik_ExpandableLayout;
    public static final int tellevik_ExpandableLayout_tellevik_defCount = 0;
    public static final int tellevik_ExpandableLayout_tellevik_duration = 1;
    
    static {
        tellevik_ExpandableLayout = new int[] { 2130903434, 2130903435 };
    }
    
    private R$styleable() {
    }
}
