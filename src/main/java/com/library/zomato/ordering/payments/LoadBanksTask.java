/*
 * Loads the net banking bank list into the fragment's shared banks field and switches the screen
 * between its progress, list and empty states. onPreExecute shows only the progress view, and
 * doInBackground fetches the list through RequestWrapper.peekCached under the BANKS_LIST key.
 * showBanks then either reveals the list and calls renderBanks, or shows the empty state.
 */
package com.library.zomato.ordering.payments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

class LoadBanksTask extends AsyncTask<Void, Void, Boolean> {

    final NetBankingFragment    fragment;

    LoadBanksTask(NetBankingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.fragmentView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
        fragment.fragmentView.findViewById(R.id.bank_scroll_view).setVisibility(View.GONE);
        fragment.fragmentView.findViewById(R.id.no_data_container).setVisibility(View.GONE);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = OrderSDK.getInstance().getApi_server() + "order/payments/get_banks.xml?" + OrderUtils.getUrlParams(fragment.activity.getApplicationContext());
        OrderUtils.log("url", url);
        // Raw cast of the cached object to a list. fragment.banks is written here on the
        // background thread and read afterwards by renderBanks and BankSelectListener.
        fragment.banks = (ArrayList) RequestWrapper.peekCached(url, "BANKS_LIST", 86400);

        // A null list and an empty list both give false, which leads to the empty state.
        if (fragment.banks == null || fragment.banks.size() <= 0)
            return false;

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showBanks(result);
    }

    protected void showBanks(Boolean flag) {
        // Skips all UI work if the fragment was detached while loading.
        if(fragment.isAdded()) {
            fragment.fragmentView.findViewById(R.id.progress_container).setVisibility(View.GONE);

            if (flag) {
                fragment.fragmentView.findViewById(R.id.bank_scroll_view).setVisibility(View.VISIBLE);
                fragment.fragmentView.findViewById(R.id.no_data_container).setVisibility(View.GONE);
                fragment.renderBanks();
            } else {
                // When offline the empty state shows the no-internet text. When online with no
                // banks the text is cleared, so only the empty container shows.
                if (!OrderUtils.isNetworkAvailable(fragment.activity.getApplicationContext()))
                    ((TextView) fragment.fragmentView.findViewById(R.id.no_data_text)).setText(fragment.getResources().getString(
                            R.string.no_internet_message));
                else
                    ((TextView) fragment.fragmentView.findViewById(R.id.no_data_text)).setText("");

                fragment.fragmentView.findViewById(R.id.bank_scroll_view).setVisibility(View.GONE);

                fragment.fragmentView.findViewById(R.id.no_data_container).setVisibility(View.VISIBLE);
            }
        }
    }
}
