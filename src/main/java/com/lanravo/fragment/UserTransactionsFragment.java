/*
 * Lists the stored user's transactions, filtered by a category chosen in a spinner and paged as
 * the list is scrolled to its end, above a footer showing the user's balances. onCreateView
 * requests the categories. Their arrival builds the spinner, and each selection resets paging and
 * requests a first page, with this fragment as the request callback. success drops any response
 * whose URL category or starting_after differs from the current filter and offset, then appends
 * rows and rebuilds the adapter. The fields offset, filter, isUpdate and lastVisibleItem are the
 * paging state shared by the scroll listener, the requests and both callbacks.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.Transaction;
import com.lanravo.model.TransactionCategory;
import com.lanravo.model.User;
import com.lanravo.userBalance.BalanceItem;
import com.lanravo.userBalance.BalanceItemAdapter;
import com.lanravo.util.NumberUtils;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *Fragment to show user balance (transactions list)
 */

public class UserTransactionsFragment extends RecyclerViewFragment implements Callback<Transaction[]>
{

    /**
     * Read once from preferences in onAttach and possibly null, which setupFooter and
     * checkSpinnerSelectedItem check.
     */
    private User user;
    private UserApi userApi;
    private View result;
    private Spinner transactionFilterSpinner;

    private BalanceItemAdapter balanceItemAdapter;
    private ListView balanceListView;
    /**
     * Rows gathered across every page loaded for the current filter; a spinner selection replaces
     * it with an empty list.
     */
    private ArrayList<BalanceItem> balanceItemsArray;
    private LanravoUserPreferences lanravoPreferences;
    /**
     * Kept index-aligned with the spinner's texts, so a spinner position maps straight to its
     * category.
     */
    private ArrayList<TransactionCategory> categoriesArrayList;

    private final int pageSize = 50;
    /**
     * Paging cursor: "0" for a fresh filter, then the id of the last transaction received. It is
     * sent with each request and compared with the response's starting_after parameter.
     */
    private String offset = "0";
    /**
     * Category type of the current spinner choice; it is sent with each request and compared with
     * the response's category parameter.
     */
    public String filter = "";
    /**
     * True while a next-page request is out. It stops the scroll listener from firing again and
     * tells the row builder to restore the scroll position.
     */
    private boolean isUpdate = false;
    private int lastVisibleItem = 0;

    /**
     * Intent extra key and values passed to HomeActivity, naming the balance the user tapped.
     */
    public final static String BALANCE_TAG = "tag_balance";
    public final static String CASH_VALUE_TAG = "cash";
    public final static String Z_VALUE_TAG = "z";
    public final static String TICKETZ_VALUE_TAG = "ticketz";
    public final static String EMPTY_VALUE = "";

    public static UserTransactionsFragment newInstance() {
        return new UserTransactionsFragment();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        lanravoPreferences = LanravoUserPreferences.instance(activity);
        // The API is ready before onCreateView asks for categories.
        userApi = ApiClient.getInstance(getActivity()).user();
        user = lanravoPreferences.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState)
    {
        super.onCreateView(aInflater, aContainer, aSavedState);

        result = aInflater.inflate(R.layout.fragment_user_transactions, aContainer, false);

        // Empty until the categories request succeeds, when the response list replaces it.
        categoriesArrayList = new ArrayList<>();
        getTransactionCategories();
        // The footer is filled at once from the stored user rather than fetched.
        setupFooter(byId(result, R.id.skz_home_footer));

        return result;
    }

    /**
     * Runs only after categories load, so balanceListView stays null until then. Once the adapter
     * is set, the Spinner normally reports its initial selection, which requests the first page
     * without any user action.
     */
    private void setupSpinner()
    {
        ArrayList<String> transactionTexts = new ArrayList<>();
        for (int i=0; i<categoriesArrayList.size(); i++)
            transactionTexts.add(categoriesArrayList.get(i).getText());

        String[] textsData = transactionTexts.toArray(new String[transactionTexts.size()]);

        transactionFilterSpinner = byId(result, R.id.spinnerTransactions);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(result.getContext(),
                R.layout.spinner_user_balance_item, textsData);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        transactionFilterSpinner.setAdapter(adapter);

        transactionFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checkSpinnerSelectedItem (position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        balanceListView = byId(result, R.id.balanceListView);
    }

    public void checkSpinnerSelectedItem (int position)
    {
        Timber.d("SELECTED ITEM ON SPINNER = " + transactionFilterSpinner.getItemAtPosition(position).toString());
        // Paging starts over for the new filter: cursor, rows and restore position are all reset.
        offset = "0";
        balanceItemsArray = new ArrayList<>();
        lastVisibleItem = 0;

        // Stays hidden until success receives a non-empty page, so a category with no transactions
        // leaves the list invisible.
        balanceListView.setVisibility(View.INVISIBLE);
        filter = categoriesArrayList.get(position).getType();

        // With no stored user there are no transactions to ask for.
        if (user == null) {
            return;
        }
        // First page for the chosen category, starting at offset "0".
        userApi.getTransactions(user.getId(), pageSize, offset, filter, this);
    }

    /**
     * Converts a page into rows, appends them, restripes the whole list, sets a new adapter,
     * restores the position after a next page, and reattaches the scroll listener.
     */
    private void getTransactionsForListView(Transaction[] transactions)
    {
        Timber.d("TRANSACTIONS COUNT = " + transactions.length);

        for (Transaction currentTransaction:transactions)
        {
            String matchID = currentTransaction.getMatchId();

            if (matchID != null) {
                matchID = "\nMatch ID: " + currentTransaction.getMatchId();
            } else {
                matchID = EMPTY_VALUE;
            }

            String amount = "";
            String balance = "";
            boolean zVisible = false;
            boolean isTicketz = false;
            String type = EMPTY_VALUE;

            // Exactly one currency is shown per row, checked in the order Z, cash, ticketz; the
            // first non-zero amount wins, and Z and ticketz rows set zVisible.
            if (currentTransaction.getZAmount().intValue() != 0)
            {
                type = getString(R.string.skz_user_balance_spinner_z);
                amount = currentTransaction.getZAmount().toString();
                balance = currentTransaction.getZBalance().toString();
                zVisible = true;
            }
            else if (currentTransaction.getCashAmount() != 0)
            {
                type = getString(R.string.skz_user_balance_spinner_cash);

                // Cash values with magnitude under 1000 keep two decimals (12.5 gives "$12.50");
                // larger ones are truncated to an int with grouping (1234.56 gives "$1,234"),
                // using the default locale.
                if (currentTransaction.getCashAmount() < 1000 && currentTransaction.getCashAmount() > -1000)
                    amount = "$"+String.format("%.2f", currentTransaction.getCashAmount()); //Use two decimals
                else
                    amount = "$"+String.format("%,d", currentTransaction.getCashAmount().intValue()); //Round to integer with thousands separator

                if (currentTransaction.getCashBalance() < 1000 && currentTransaction.getCashBalance() > -1000)
                    balance = "$"+String.format("%.2f", currentTransaction.getCashBalance());
                else
                    balance = "$"+String.format("%,d", currentTransaction.getCashBalance().intValue());
            }
            else if (currentTransaction.getTicketzAmount().intValue() != 0)
            {
                type = getString(R.string.skz_user_balance_spinner_ticket_z);
                amount = NumberUtils.formatTicketz(currentTransaction.getTicketzAmount().intValue());
                balance = NumberUtils.formatTicketz(currentTransaction.getTicketzBalance().intValue());
                zVisible = true;
                isTicketz = true;
            }
            else
            {
                // Reached when all three amounts are zero: cash formatting applies, so amount
                // reads "$0.00", and the type label stays empty.
                if (currentTransaction.getCashAmount() < 1000 && currentTransaction.getCashAmount() > -1000)
                    amount = "$"+String.format("%.2f", currentTransaction.getCashAmount());
                else
                    amount = "$"+String.format("%,d", currentTransaction.getCashAmount().intValue());

                if (currentTransaction.getCashBalance() < 1000 && currentTransaction.getCashBalance() > -1000)
                    balance = "$"+String.format("%.2f", currentTransaction.getCashBalance());
                else
                    balance = "$"+String.format("%,d", currentTransaction.getCashBalance().intValue());
            }

            // Create new listViewItem with balance details
            BalanceItem curBalanceItem = new BalanceItem(currentTransaction.getGameIconUrl(),
                    currentTransaction.getType()+matchID, currentTransaction.getCreatedAt(), amount, balance, zVisible, isTicketz, type);

            balanceItemsArray.add(curBalanceItem);

            // Save last transaction ID as the offset for the next page
            offset = currentTransaction.getId();
        }

        // Parity is recomputed over the whole list on every page, so rows 0, 2, 4 and so on are
        // gray whatever page they came from.
        for (int i=0; i<balanceItemsArray.size(); i++)
        {
            // Setting background color to none(transparent) and other color (gray) to differentiate list items
            if (i % 2 == 0)
                balanceItemsArray.get(i).setGrayBackground(R.color.balance_item_gray);
        }

        // The adapter is rebuilt with all rows on each page, which puts the list back at the top;
        // the setSelection below restores the position.
        balanceItemAdapter = new BalanceItemAdapter(result.getContext(), balanceItemsArray);

        if (balanceListView != null)
            balanceListView.setAdapter(balanceItemAdapter);

        if (isUpdate)
        {
            // A next page was loaded so we scroll back to where the user was
            isUpdate = false;
            // Jumps back to the row saved by the scroll listener before the next page was
            // requested.
            balanceListView.setSelection(lastVisibleItem);
        }

        // Pagination listView scroll listener
        balanceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Guarded by isUpdate, so only one next-page request is out at a time.
                if (!isUpdate)
                {
                    // Fires when the final row is on screen, including when a short list fits
                    // entirely on screen.
                    if (balanceListView.getLastVisiblePosition() == totalItemCount - 1)
                    {
                        isUpdate = true;

                        // Save index and top position
                        lastVisibleItem = balanceListView.getLastVisiblePosition() - visibleItemCount + 1;

                        getNextTransactions();
                    }
                }
            }
        });
    }

    private void getNextTransactions()
    {
        // Continues the current filter from the saved cursor. It is reached only from the scroll
        // listener, which exists only after a first page loaded.
        userApi.getTransactions(user.getId(), pageSize, offset, filter, this);
    }

    private void getTransactionCategories()
    {
        userApi.getTransactionCategories(new Callback<ArrayList<TransactionCategory>>() {
            @Override
            public void success(ArrayList<TransactionCategory> responseArray, Response response) {

                    // The spinner is built from this list, keeping positions and categories
                    // aligned.
                    categoriesArrayList = responseArray;
                    setupSpinner();       //Setup spinner with filter for transactions list

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure no spinner is built, so no transactions are ever requested.
                Timber.d("Error: " + error.toString());
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_user_balance_title);
    }

    /*
     * Setup footer with balances from user
     */
    public void setupFooter(View footer) {
        // Without a stored user, the footer keeps its layout defaults and has no click listeners.
        if (user != null) {

            Picasso.with(footer.getContext()).load(user.getAvatarUrl()).into((ImageView) byId(footer,
                    R.id.skz_home_footer_avatar)); // Avatar image

            TextView ticketz = byId(footer, R.id.skz_home_footer_ticketz);
            TextView cash = byId(footer, R.id.skz_home_footer_cash);
            TextView z = byId(footer, R.id.skz_home_footer_z);

            cash.setOnClickListener(cashListener);
            z.setOnClickListener(zListener);
            ticketz.setOnClickListener(ticketzListener);

            // Cash
            cash.setText(String.format("%.2f", user.getCashBalance()));

            // Ticketz
            if (user.getTicketzInfo() != null)
            {
                // The ticketz text is set only when ticketz info exists; otherwise that view keeps
                // its layout text.
                String ticketzFormatted = NumberUtils.formatTicketz(user.getTicketzInfo().getBalance());
                ticketz.setText("" + ticketzFormatted);
            }

            z.setText("" + (user.getZBalance()));
        }
    }

    /**
     * The three footer listeners differ only in the BALANCE_TAG value they pass to HomeActivity.
     */
    public View.OnClickListener cashListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            Intent homeActivity = new Intent(getActivity().getApplicationContext(), HomeActivity.class);
            homeActivity.putExtra(BALANCE_TAG, CASH_VALUE_TAG);
            startActivity(homeActivity);
        }
    };

    public View.OnClickListener zListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            Intent homeActivity = new Intent(getActivity().getApplicationContext(), HomeActivity.class);
            homeActivity.putExtra(BALANCE_TAG, Z_VALUE_TAG);
            startActivity(homeActivity);
        }
    };

    public View.OnClickListener ticketzListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            Intent homeActivity = new Intent(getActivity().getApplicationContext(), HomeActivity.class);
            homeActivity.putExtra(BALANCE_TAG, TICKETZ_VALUE_TAG);
            startActivity(homeActivity);
        }
    };

    @Override
    public void success(Transaction[] transactions, Response response) {
        Timber.d("TRANSACTION LENGTH= " + transactions.length);

        // The screen may have been left, or the filter changed, while the request was out: only the
        // page asked for this filter at this cursor goes into the rows.
        Uri url = Uri.parse(response.getUrl());
        // Example: the filter switches from "cash" to "z" while a cash page is out; the response's
        // category is "cash", so it is dropped. A next page sent from cursor "abc" is likewise
        // dropped once a new selection has reset offset to "0".
        if (!isAdded() || !TextUtils.equals(url.getQueryParameter("category"), filter)
                || !TextUtils.equals(url.getQueryParameter("starting_after"), offset)) {
            return;
        }

        // An empty page means there are no more transactions to paginate
        if (transactions.length != 0) {
            // The list becomes visible only once rows exist to show.
            balanceListView.setVisibility(View.VISIBLE);
            getTransactionsForListView(transactions);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Timber.e("FAILURE GET TRANSACTIONS INFO = " + error.toString());

        // A failed next page keeps the rows shown, and the next scroll to the end asks again.
        if (isUpdate) {
            // Clearing the flag lets the scroll listener ask again on the next scroll to the end.
            isUpdate = false;
            return;
        }

        // Create empty adapter to show blank view
        balanceItemAdapter = new BalanceItemAdapter(result.getContext(), new ArrayList<BalanceItem>());

        // balanceListView is null if the categories never loaded, as setupSpinner is what looks it
        // up.
        if (balanceListView != null)
            balanceListView.setAdapter(balanceItemAdapter);
    }
}
