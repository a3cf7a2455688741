package com.tellevik.upbc.cashier;

public final class R$id {
    /**
     * Ids prefixed tellevik_fc_ are looked up by CashierFragment: close icon, amount, merchant name,
     * subject, pay type layout and pay button.
     */
    public static final int tellevik_fc_b_pay = 2131296546;
    public static final int tellevik_fc_el_pay_type = 2131296547;
    public static final int tellevik_fc_iv_CNY = 2131296548;
    public static final int tellevik_fc_iv_close = 2131296549;
    public static final int tellevik_fc_ll_bottom = 2131296550;
    public static final int tellevik_fc_rl = 2131296551;
    public static final int tellevik_fc_rl_amount = 2131296552;
    public static final int tellevik_fc_rl_busi_mer_name = 2131296553;
    public static final int tellevik_fc_rl_order_detail = 2131296554;
    public static final int tellevik_fc_rl_subject = 2131296555;
    public static final int tellevik_fc_rl_top = 2131296556;
    public static final int tellevik_fc_sv_pay_type = 2131296557;
    public static final int tellevik_fc_tv_amount = 2131296558;
    public static final int tellevik_fc_tv_busi_mer_name = 2131296559;
    public static final int tellevik_fc_tv_busi_mer_name_l = 2131296560;
    public static final int tellevik_fc_tv_choose_pay_type = 2131296561;
    public static final int tellevik_fc_tv_subject = 2131296562;
    public static final int tellevik_fc_tv_subject_l = 2131296563;
    /**
     * Ids prefixed tellevik_la_ belong to the alert layout; AlertDialog2 reads divide_2, msg, ok and
     * cancel.
     */
    public static final int tellevik_la_divide_1 = 2131296564;
    public static final int tellevik_la_divide_2 = 2131296565;
    public static final int tellevik_la_tv_cancel = 2131296566;
    public static final int tellevik_la_tv_msg = 2131296567;
    public static final int tellevik_la_tv_ok = 2131296568;
    public static final int tellevik_le_iv_icon = 2131296569;
    public static final int tellevik_le_ll_bottom = 2131296570;
    public static final int tellevik_le_ll_list = 2131296571;
    public static final int tellevik_le_tv_text = 2131296572;
    public static final int tellevik_li_iv_icon = 2131296573;
    public static final int tellevik_li_iv_selected = 2131296574;
    public static final int tellevik_li_rl_name = 2131296575;
    public static final int tellevik_li_tv_name = 2131296576;
    public static final int tellevik_li_tv_tag = 2131296577;
    /**
     * Looked up by LoadingFragment to find the view that rotates.
     */
    public static final int tellevik_ll_iv_loading = 2131296578;
    
    private R$id() {
    }
}
