package com.tellevik.upbc.cashier;

/**
 * Drawable resource ids; constants only, no instances.
 */
public final class R$drawable {
    public static final int tellevik_button_confirm = 2131165411;
    public static final int tellevik_layout_circle_light_gray = 2131165412;
    public static final int tellevik_layout_circle_white = 2131165413;
    public static final int tellevik_tag = 2131165414;
    
    private R$drawable() {
    }
}
