package com.tellevik.upbc.cashier;

/**
 * tellevik_exit_msg, tellevik_continue_pay and tellevik_cancel feed the exit confirmation in
 * CashierFragment; tellevik_cancel is also AlertDialog2's default negative button text.
 */
public final class R$string {
    public static final int tellevik_app_not_install = 2131820670;
    public static final int tellevik_back = 2131820671;
    public static final int tellevik_busi_mer_name = 2131820672;
    public static final int tellevik_cancel = 2131820673;
    public static final int tellevik_choose_bank = 2131820674;
    public static final int tellevik_choose_pay_type = 2131820675;
    public static final int tellevik_continue_pay = 2131820676;
    public static final int tellevik_empty_bank_list = 2131820677;
    public static final int tellevik_exit_msg = 2131820678;
    public static final int tellevik_hide_other_pay_type = 2131820679;
    public static final int tellevik_loading_msg = 2131820680;
    public static final int tellevik_ok = 2131820681;
    public static final int tellevik_pay = 2131820682;
    public static final int tellevik_search = 2131820683;
    public static final int tellevik_show_other_pay_type = 2131820684;
    public static final int tellevik_subject = 2131820685;
    public static final int tellevik_tip1 = 2131820686;
    public static final int tellevik_tip2 = 2131820687;
    
    private R$string() {
    }
}
