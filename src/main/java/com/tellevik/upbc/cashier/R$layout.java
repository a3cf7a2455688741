package com.tellevik.upbc.cashier;

/**
 * Layouts inflated by CashierFragment, AlertDialog2 and LoadingFragment respectively; constants
 * only.
 */
public final class R$layout {
    public static final int tellevik_fragment_cashier = 2131493007;
    public static final int tellevik_layout_alert = 2131493008;
    public static final int tellevik_layout_expandable = 2131493009;
    public static final int tellevik_layout_list_item = 2131493010;
    public static final int tellevik_layout_loading = 2131493011;
    
    private R$layout() {
    }
}
