/*
 * Shows the remaining subscribed days and a horizontal list of subscription plans taken from the
 * SUBSCRIPTIONS endpoint and held in Setting.subscriptionModels. onCreateView clears that list,
 * calls initViews and registers a focus listener on MainTabs.contentFrame that passes focus to the
 * first plan card. initViews stores this fragment in a static field and binds the views. It then
 * fills the days counter from stored info, wires the subscribe and help cards, and starts
 * loadSubscriptions. The reply refills the list and focuses contentFrame after 300 ms, which sets
 * off that listener.
 */
package app.browse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SubscriptionAdapter;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.dialog.DialogHelper;

import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SubscriptionModel;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SubscriptionFragment extends Fragment {

    View rootView;

    /**
     * Set in initViews, so getInstance returns null until a view has been created and afterwards
     * returns the instance that created the latest view.
     */
    static SubscriptionFragment instance;

    TextView daysLabel, helpLabel;

    RecyclerView recyclerView;
    SubscriptionAdapter adapter;

    LinearLayout loadingLayout;

    public TextView daysRemaining;

    /**
     * Static, so each new view replaces the cards held by the previous one.
     */
    public static MaterialCardView subscribeCard, helpCard;


    public static SubscriptionFragment getInstance() {
        return instance;
    }

    private void initViews() {

        instance = this;

        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        daysRemaining = rootView.findViewById(R.id.daysRemaining);
        subscribeCard = rootView.findViewById(R.id.subscribeCard);
        helpCard = rootView.findViewById(R.id.helpCard);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        daysLabel = rootView.findViewById(R.id.daysLabel);
        helpLabel = rootView.findViewById(R.id.helpLabel);

        initFocusListeners();

        // Only the SUBSCRIBED_DAYS entry is used: "FINISH" shows 0, any other value is shown as it
        // is, and if several entries share the name the last one wins.
        List<InfoModel> models = Setting.getInfoModels(getContext());

        for (InfoModel model : models) {
            switch (model.getName()) {
                case "SUBSCRIBED_DAYS":
                    if (model.getValue().equals("FINISH")) {
                        daysRemaining.setText("0");
                    } else {
                        daysRemaining.setText(model.getValue());
                    }
                    break;
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new SubscriptionAdapter(getContext(), Setting.subscriptionModels);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The list was cleared in onCreateView, so the strip stays empty until loadSubscriptions'
        // reply arrives.
        recyclerView.getAdapter().notifyDataSetChanged();

        subscribeCard.setOnClickListener(view -> {

            // If several register entries are named "token", the last one is used.
            String token = "";

            for (InfoModel model : Setting.getRegisterModels(getContext())) {
                if (model.getName().equals("token")) {
                    token = model.getValue();
                }
            }

            // The URL is PAYMENT followed by the stored id, a slash and the token, so id "7" and
            // token "abc" give PAYMENT + "7/abc".
            String url = ApiEndpoints.PAYMENT + Setting.getId(getContext())+"/"+token;
            new DialogHelper().showTimedPoster(getActivity(), url);

        });

        helpCard.setOnClickListener(view -> {
            // Opens help_url in whatever activity handles ACTION_VIEW; startActivity throws
            // ActivityNotFoundException if none does.
            Uri uri = Uri.parse(getString(R.string.help_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });

        loadSubscriptions();

    }

    /**
     * Focus turns a card's background to the accent colour and its label white; losing focus
     * restores background_color and textColor. No elevation change is made.
     */
    private void initFocusListeners() {

        subscribeCard.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                subscribeCard.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorAccentLight));
                daysLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
            } else {
                subscribeCard.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.background_color));
                daysLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.textColor));
            }
        });

        helpCard.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                helpCard.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorAccentLight));
                helpLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
            } else {
                helpCard.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.background_color));
                helpLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.textColor));
            }
        });

    }

    private void loadSubscriptions() {

        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.SUBSCRIPTIONS, "");
        apiRequest.setShowProgress(false);
        try {
            apiRequest.execute();
            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String response, String requestTag) {

                    try {
                        JSONArray array = new JSONArray(response);

                        // Cleared only after the response parses as an array. Invalid JSON keeps
                        // the old plans, while a bad entry midway leaves just the plans parsed
                        // before it.
                        Setting.subscriptionModels.clear();

                        SubscriptionModel model;

                        for (int i=0; i<array.length(); i++){
                            model = new SubscriptionModel(
                                    array.getJSONObject(i).getString("id"),
                                    array.getJSONObject(i).getString("title"),
                                    array.getJSONObject(i).getString("days"),
                                    array.getJSONObject(i).getString("skukey"),
                                    array.getJSONObject(i).getString("price"),
                                    array.getJSONObject(i).getString("priceoff")
                            );

                            Setting.subscriptionModels.add(model);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Outside the try, so the refresh, focus move and visibility changes happen
                    // even when parsing failed.
                    recyclerView.getAdapter().notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                            // Focusing contentFrame triggers the listener registered in
                            // onCreateView, which moves focus on to the first plan card.
                            MainTabs.contentFrame.requestFocus();
                        }
                    },300);

                    loadingLayout.setVisibility(View.GONE);
                    // The list is shown only once a reply has arrived.
                    recyclerView.setVisibility(View.VISIBLE);

                }
            });
        } catch (IOException e) {
            // If execute throws, no callback runs and loadingLayout stays visible.
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.subscription, container, false);
        Setting.subscriptionModels.clear();

        initViews();

        // Pass focus from the tab container on to the first plan card
        MainTabs.contentFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Posted so the lookup runs after pending layout; while the list is empty
                // getChildAt(0) is null, and the exception is caught and printed without a retry.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MaterialCardView materialCardView = recyclerView.getLayoutManager().getChildAt(0).findViewById(R.id.card);
                            materialCardView.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        return rootView;
    }

}
