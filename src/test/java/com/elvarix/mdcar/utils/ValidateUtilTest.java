package com.elvarix.mdcar.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

public class ValidateUtilTest {

    @Test
    public void yuanAndKilometresShownInTenThousands() {
        assertEquals("13.98", ValidateUtil.getValue("139800"));
        assertEquals("3.5", ValidateUtil.getValue("35000"));
        assertEquals("123.46", ValidateUtil.getValue("1234567"));
        assertEquals("0", ValidateUtil.getValue(null));
        assertEquals("12.50", ValidateUtil.getPrice("125000"));
        assertEquals("0.00", ValidateUtil.getPrice(""));
        assertEquals("123400", ValidateUtil.get0point(new BigDecimal("12.34").multiply(new BigDecimal(10000))));
    }
}
