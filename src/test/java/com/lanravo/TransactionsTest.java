/*
 * Tests the transactions list fragment by opening it, waiting for an exact adapter count and
 * rendering every adapter row as "type | amount | balance" lines. store() edits the server's
 * stored transaction array before the screen opens, either after the seeded entries or in place of
 * them. The tests cover the category spinner, where position 3 is the Ticketz filter, and the
 * footer's balance link. They also cover paging by 50 rows, late answers for a left filter or
 * screen, a user missing from preferences, and the choice and format of amounts.
 */
package com.lanravo;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.UserTransactionsFragment;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transactions per category, their amount formats, paging and the balance footer. */
public class TransactionsTest extends OnHome {
    /**
     * Set by open(rows) and read by rows(), so open must come first.
     */
    private ListView list;

    private View open(int rows) {
        View view = open(UserTransactionsFragment.newInstance());
        list = view.findViewById(R.id.balanceListView);
        // Waiting on the exact count keeps rows() from reading a list that is only partly filled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return view;
    }

    /** Type, amount and balance of each row. */
    private String rows() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With no convertView each row is built afresh from the adapter, so rows outside the
            // visible area are read too.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.balance_item_type, R.id.balance_item_amount, R.id.balance_item_balance}) {
                out.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.balance_item_balance ? "\n" : " | ");
            }
        }
        return out.toString();
    }

    /** Stores transactions for the user (after the seeded ones unless cleared first). */
    private void store(boolean clear, String... transactions) {
        JsonArray all = server.stored("/v1/users/1/transactions").getAsJsonArray();
        if (clear) {
            // Clearing drops the seeded transactions, which the six-row format test depends on.
            all.asList().clear();
        }
        for (String t : transactions) {
            JsonObject o = JsonParser.parseString(t).getAsJsonObject();
            o.addProperty("created_at", "2026-01-01T00:00:00Z");
            all.add(o);
        }
    }

    @Test
    public void eachCategoryListsItsTransactions_footerBalanceOpensHomeOnIt() {
        View view = open(4);
        assertEquals("Cash prize\nMatch ID: 205 | $1.80 | $25.50\nTicketz earned | 500 Ticketz | 12,500\n"
                + "Z prize\nMatch ID: 204 | 10 Z | 1200\nDeposit | $1,500 | $1,523\n", rows());
        ((Spinner) view.findViewById(R.id.spinnerTransactions)).setSelection(3);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Ticketz earned | 500 Ticketz | 12,500\n", rows());
        // The footer's three figures equal the balance column of the cash, Z and Ticketz rows
        // above, without the dollar sign.
        assertEquals("25.50\n1200\n12,500\n", texts(view.findViewById(R.id.skz_home_footer)));
        click(R.id.skz_home_footer_ticketz);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ticketz", intent.getStringExtra(UserTransactionsFragment.BALANCE_TAG));
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPage() {
        for (int i = 0; i < 50; i++) {
            store(false, "{id:'" + (500 + i) + "',type:'Bonus',z_amount:1,z_balance:" + i + "}");
        }
        open(50);
        list.setSelection(49);
        // 54 = 4 seeded + 50 stored. The first page held 50 rows (the seeded four and bonuses 0 to
        // 45), and the next page brings bonuses 46 to 49.
        waitFor(() -> list.getAdapter().getCount() == 54);
        assertTrue(rows().endsWith("Bonus | 1 Z | 46\nBonus | 1 Z | 47\nBonus | 1 Z | 48\nBonus | 1 Z | 49\n"));
        // Appending the page keeps the scroll position near the bottom instead of going back to
        // the top.
        assertTrue(list.getFirstVisiblePosition() > 40);
    }

    @Test
    public void lateAnswersOfALeftFilterOrScreenAreDropped_aFailedNextPageKeepsTheRowsAndIsAskedAgain() throws Exception {
        for (int i = 0; i < 50; i++) {
            store(false, "{id:'" + (500 + i) + "',type:'Bonus',z_amount:1,z_balance:" + i + "}");
        }
        View view = open(50);
        Spinner filter = view.findViewById(R.id.spinnerTransactions);
        // the next page is still out when the Ticketz filter is chosen
        CountDownLatch hold = holdRequests();
        list.setSelection(49);
        waitFor(() -> true);
        // The filter changes while the next-page request is held; after the release only the
        // Ticketz row remains, so the late Bonus page was not appended.
        filter.setSelection(3);
        waitFor(() -> true);
        hold.countDown();
        drain();
        assertEquals("Ticketz earned | 500 Ticketz | 12,500\n", rows());

        // An object as z_amount, stored after the 50 bonuses, falls on the next page of the All
        // filter and makes that page fail; the list keeps its 50 rows.
        store(false, "{id:'599',type:'Unreadable',z_amount:{}}");
        filter.setSelection(0);
        waitFor(() -> list.getAdapter().getCount() == 50);
        list.setSelection(49);
        waitFor(() -> true);
        drain();
        assertEquals(50, list.getAdapter().getCount());
        JsonArray all = server.stored("/v1/users/1/transactions").getAsJsonArray();
        // With the unreadable entry removed, the relayout asks for the next page again and the
        // four remaining rows arrive.
        all.remove(all.size() - 1);
        list.requestLayout();
        waitFor(() -> list.getAdapter().getCount() == 54);

        // the screen is left before the answer comes
        hold = holdRequests();
        filter.setSelection(3);
        waitFor(() -> true);
        // The pop happens while the Ticketz request is held, so its answer reaches a screen that
        // has already gone and drain must finish regardless.
        home.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the closing slide
        hold.countDown();
        drain();
    }

    @Test
    public void withNoStoredUserTheFiltersAskForNothing() {
        signIn();
        home = launch(HomeActivity.class, new Intent(app, HomeActivity.class)).get();
        waitFor(() -> screen() != null);
        // The user is cleared after Home is up and before the screen opens, so the filters have no
        // user to ask for and the list stays invisible.
        LanravoUserPreferences.instance(app).updateUser(null);
        UserTransactionsFragment screen = UserTransactionsFragment.newInstance();
        home.navigateTo(screen);
        waitFor(() -> screen.getView() != null && ((Spinner) screen.getView().findViewById(R.id.spinnerTransactions)).getAdapter() != null);
        waitFor(() -> true);
        assertEquals(View.INVISIBLE, screen.getView().findViewById(R.id.balanceListView).getVisibility());
    }

    @Test
    public void zThenCashThenTicketzAmountIsShown_cashKeepsCentsOnlyUnderAThousand() {
        // The amount shown is the first non-zero of Z, cash and Ticketz: a shows Z despite its
        // cash and Ticketz, b shows cash over Ticketz, e shows Ticketz, and f, all zero, falls
        // back to cash.
        store(true, "{type:'a',z_amount:-5,z_balance:10,cash_amount:2,cash_balance:3,ticketz_amount:7}",
                "{type:'b',z_amount:0,cash_amount:999.5,cash_balance:-999.99,ticketz_amount:7}",
                "{type:'c',z_amount:0,cash_amount:-1000,cash_balance:1000}",
                "{type:'d',z_amount:0,cash_amount:1234.56,cash_balance:-12345.67}",
                "{type:'e',z_amount:0,cash_amount:0,cash_balance:3,ticketz_amount:-1500,ticketz_balance:20000}",
                "{type:'f',z_amount:0,cash_amount:0,cash_balance:5,ticketz_amount:0}");
        open(6);
        // Cash keeps cents only under a thousand in size: 999.5 reads $999.50 and -999.99 keeps
        // its cents, while 1234.56 reads $1,234 and -12345.67 reads $-12,345, cut rather than
        // rounded.
        assertEquals("a | -5 Z | 10\nb | $999.50 | $-999.99\nc | $-1,000 | $1,000\nd | $1,234 | $-12,345\n"
                + "e | -1,500 Ticketz | 20,000\nf | $0.00 | $5.00\n", rows());
    }
}
