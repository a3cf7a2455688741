package com.tellevik.upbc.cashier;

/**
 * Image resource ids. The tellevik_pay_type_ entries are named one per pay option; the tellevik_base_
 * entries are shared icons. Constants only, no instances.
 */
public final class R$mipmap {
    public static final int tellevik_base_arrow = 2131623937;
    public static final int tellevik_base_clear = 2131623938;
    public static final int tellevik_base_close = 2131623939;
    public static final int tellevik_base_loading = 2131623940;
    public static final int tellevik_base_rmb = 2131623941;
    public static final int tellevik_base_search = 2131623942;
    public static final int tellevik_base_selected = 2131623943;
    public static final int tellevik_base_service = 2131623944;
    public static final int tellevik_base_unselected = 2131623945;
    public static final int tellevik_cashier_title = 2131623946;
    public static final int tellevik_pay_type_alipay = 2131623947;
    public static final int tellevik_pay_type_cuppay = 2131623948;
    public static final int tellevik_pay_type_wxpay = 2131623949;
    
    private R$mipmap() {
    }
}
