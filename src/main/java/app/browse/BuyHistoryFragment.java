/*
 * Shows the signed-in user's purchase history as a vertical list and hands D-pad focus on to the
 * tab bar or the list. onCreateView empties the shared Setting.buyHistoryModels list and then
 * calls setupList. setupList gives the adapter that same list and starts fetchBuyHistory. The
 * request's callback rebuilds the list in place and notifies the adapter, so the rows come from
 * whatever the last reply held.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BuyHistoryAdapter;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;

import com.filamingo.android.Model.BuyHistoryModel;
import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BuyHistoryFragment extends Fragment {
    View rootView;
    RecyclerView historyList;
    BuyHistoryAdapter historyAdapter;
    NestedScrollView scrollView;

    /**
     * The views must be bound before fetchBuyHistory runs, because the reply's callback uses
     * historyList to notify the adapter and to scroll.
     */
    private void setupList(){
        historyList = rootView.findViewById(R.id.list);
        scrollView = rootView.findViewById(R.id.scroll_view);
        historyAdapter = new BuyHistoryAdapter(getContext(), Setting.buyHistoryModels);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        historyList.setLayoutManager(linearLayoutManager);
        historyList.setAdapter(historyAdapter);
        historyList.getAdapter().notifyDataSetChanged();
        historyAdapter.notifyDataSetChanged();
        fetchBuyHistory();
    }

    /**
     * Builds the request path from the subscriber id and the stored "token" register value; for
     * example, id 42 and token "abc" give "/42/abc". When several "token" entries exist, the loop
     * keeps the last one.
     */
    private void fetchBuyHistory(){
        String token = "";
        List<InfoModel> registerData = Setting.getRegisterModels(getContext());
        for (InfoModel data : registerData){
            switch (data.getName()) {
                case "token":
                    token = data.getValue();
                    break;
            }
        }
        String link = "/"+Setting.getId(getContext()) + "/" + token;
        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.BUY_HISTORY,link);
        apiRequest.setShowProgress(false);
        // The request runs without its own progress indicator. An IOException from execute is only
        // logged, so the list keeps the empty state set in onCreateView.
        try {
            apiRequest.execute();
            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String response, String requestTag) {
                    try {
                        // Each reply clears the shared list and rebuilds it from a JSON array.
                        // Every object in the array needs transactionid, amount, ptitle,
                        // paymentdate and status. A missing key throws JSONException, which leaves
                        // only the rows added before the failing object.
                        JSONArray jsonArray = new JSONArray(response);
                        Setting.buyHistoryModels.clear();
                        for (int i=0; i<jsonArray.length(); i++){
                            BuyHistoryModel historyModel = new BuyHistoryModel(jsonArray.getJSONObject(i).getString("transactionid")
                                    ,jsonArray.getJSONObject(i).getString("amount")
                                    ,jsonArray.getJSONObject(i).getString("ptitle")
                                    ,jsonArray.getJSONObject(i).getString("paymentdate")
                                    ,jsonArray.getJSONObject(i).getString("status"));
                            Setting.buyHistoryModels.add(historyModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The notify runs after a parse failure too, so a partial or empty list is
                    // still drawn. After 300 ms the list scrolls back to its first row.
                    historyList.getAdapter().notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            historyList.scrollToPosition(0);
                        }
                    },300);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.buy_history_fragment, container, false);
        Setting.buyHistoryModels.clear();

        setupList();

        // The listener fires when the frame gains focus and again when it loses it. If the list
        // has fewer than 8 rows, focus moves to MainTabs.cardNine; otherwise it moves into the
        // scroll view. The list may still be empty at this point if the fetch has not replied yet,
        // and that case goes to cardNine.
        MainTabs.contentFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Setting.buyHistoryModels.size()<8){
                    MainTabs.cardNine.requestFocus();
                }else{
                    scrollView.requestFocus();
                }
            }
        });
        // If the frame did not already hold focus, this request fires the listener above at once,
        // which passes focus straight on.
        MainTabs.contentFrame.requestFocus();

        return rootView;
    }
}
