package com.solnefen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnefen.billing.IabHelper;
import com.solnefen.model.PurchaseHistoryModel;
import com.solnefen.model.dao.PurchaseHistoryModelDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    private static final String EMAIL = "hana@example.com";
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /** A member on the top screen once the day's login bonus and its history have come back. */
    private MainActivity member(int gem, int point) {
        server.addMember(EMAIL, "secret1", "はな", gem, point);
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        AppDriver.idleUntil("the login bonus in the history", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return new PurchaseHistoryModelDAO().getRecodeCount() > 0;
            }
        });
        return main;
    }

    private static String header(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The header's gem area, then the given cell of a purchase tab grid. */
    private static View cell(MainActivity main, int grid, int i) {
        ((View) main.findViewById(R.id.header_billing_currency_num).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, main.getCurrentPosition());
        return ((ViewGroup) main.findViewById(grid)).getChildAt(i);
    }

    @Test
    public void buyGemsFromTheHeaderGemArea() {
        final MainActivity main = member(0, 0);
        final int gem = server.member(EMAIL).gem;
        View first = cell(main, R.id.fragment_purchase_accounting_gridview, 0);
        assertEquals("100\n¥120\n550\n¥250\n1200\n¥490\n", AppDriver.texts(main.findViewById(R.id.fragment_purchase_accounting_gridview)));

        first.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(gem, server.member(EMAIL).gem);

        IabHelper.approveNextPurchase();
        ((ViewGroup) first.getParent()).getChildAt(1).performClick();
        AppDriver.idleUntil("the gems in the header", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return header(main, R.id.header_billing_currency_num).equals(String.valueOf(gem + 550));
            }
        });
        assertEquals(gem + 550, server.member(EMAIL).gem);
        assertTrue(MainActivity.pendingPurchases.isEmpty());
        AppDriver.idleUntil("the purchase in the history", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (PurchaseHistoryModel h : new PurchaseHistoryModelDAO().getSelectAll()) {
                    if (h.gd_event_type.equals("PURCHASE") && h.gd_balance.equals("550")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
