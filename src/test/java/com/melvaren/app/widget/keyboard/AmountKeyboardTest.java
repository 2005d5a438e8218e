package com.melvaren.app.widget.keyboard;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melvaren.app.listener.ViewActionListener;
import com.melvaren.app.widget.textview.MoneyTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The amount keyboards as the cash-pay and sale screens use them. */
@RunWith(RobolectricTestRunner.class)
public class AmountKeyboardTest {

    @Test
    public void cashKeyboardTypesAWellFormedAmountIntoTheMoneyView() {
        MoneyTextView money = new MoneyTextView(RuntimeEnvironment.getApplication());
        NumericKeyboardView kb = new NumericKeyboardView(RuntimeEnvironment.getApplication());
        final List<String> events = new ArrayList<>();
        kb.setOnKeyboardListener(new ViewActionListener() {
            public void onViewPaired(View one, View two) { events.add("paired"); }
            public void onViewUnpaired(View one, View two) { events.add("confirmed"); }
            public void onViewChanged(View one, View two) { events.add("changed"); }
        });
        money.setAmount(25);
        kb.bindInputView(money, money.getTransmitChannel());
        press(kb, "0", "0", "7");
        assertEquals("7", kb.getFieldText(0));
        assertEquals("￥7.00", money.getText().toString());
        press(kb, ".", ".", "5", "6", "9");
        assertEquals("7.56", kb.getFieldText(0));
        assertEquals("￥7.56", money.getText().toString());
        press(kb, KeyboardLayout.KEY_DELETE);
        assertEquals(7.5, money.getAmount(), 0);
        press(kb, KeyboardLayout.KEY_CLEAR, ".", "3");
        assertEquals("0.3", kb.getFieldText(0));
        assertEquals("￥0.30", money.getText().toString());
        press(kb, KeyboardLayout.KEY_OK);
        assertEquals("[paired, changed, changed, changed, changed, changed, changed, changed, changed, changed, changed, confirmed]", events.toString());

        kb.bindInputView(money, money.getTransmitChannel());
        press(kb, "5");
        assertEquals("￥5.00", money.getText().toString());
        kb.bindInputView(money, null);
        press(kb, "9", "9");
        assertEquals(5, money.getAmount(), 0);
        money.setAmount(-12.5);
        assertEquals("-￥12.50", money.getText().toString());
    }

    @Test
    public void discountKeyboardShowsRateInZheAndRefusesMoreThanTen() {
        DiscountKeyboard kb = new DiscountKeyboard(RuntimeEnvironment.getApplication());
        final List<Double> chosen = new ArrayList<>();
        kb.setDiscountKeyboardListener(new DiscountKeyboard.DiscountKeyboardListener() {
            public void onDiscountChosen(double discount) { chosen.add(discount); }
        });
        kb.show(0.85);
        assertEquals("8.5", kb.getFieldText(0));
        press(kb, "1", "0", ".", "5", KeyboardLayout.KEY_OK);
        assertEquals("折扣不能大于10折", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, kb.getVisibility());
        assertEquals(0, chosen.size());
        press(kb, KeyboardLayout.KEY_CLEAR, "3", ".", "3", KeyboardLayout.KEY_OK);
        assertEquals(View.GONE, kb.getVisibility());
        assertEquals(0.33, chosen.get(0), 0);

        kb.show(0.33);
        assertEquals("3.3", kb.getFieldText(0));
        press(kb, KeyboardLayout.KEY_OK);
        assertEquals(0.33, chosen.get(1), 0);
        kb.show(1);
        press(kb, "9", KeyboardLayout.KEY_OK);
        assertEquals(0.9, chosen.get(2), 0);
    }

    private static void press(KeyboardLayout kb, String... keys) {
        for (String key : keys) {
            kb.pressKey(key);
        }
    }
}
