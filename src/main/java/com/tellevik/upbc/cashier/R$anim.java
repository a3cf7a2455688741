package com.tellevik.upbc.cashier;

/**
 * Animation resource ids; the class holds constants only and cannot be instantiated.
 */
public final class R$anim {
    public static final int tellevik_cashier_enter = 2130772000;
    public static final int tellevik_cashier_exit = 2130772001;
    
    private R$anim() {
    }
}
