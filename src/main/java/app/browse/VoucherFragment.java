/*
 * Redeems a voucher code: the typed code is posted for checking, and the package id and title from
 * the reply are handed to a subscription dialog. Two more cards each open an image info dialog,
 * one for a purchase guide and one for a shop. When the fragment is created, it sets the focus
 * listener of the shared MainTabs.contentFrame anchor so that focus lands on the code card. Every
 * focusable card is highlighted with a white background and drops back to black when it loses
 * focus.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.dialog.DialogHelper;

public class VoucherFragment extends Fragment {

    MaterialCardView applyCard, shopCard, guideCard, codeCard;
    TextInputEditText codeInput;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_voucher, container, false);

        bindViews();

        // Move focus from the tab anchor into the page
        MainTabs.contentFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                codeCard.requestFocus();
            }
        });

        // The focus request is posted with a 5 ms delay, so it runs after the view is returned;
        // the anchor's listener then moves focus into the code card.
        new Handler().postDelayed(() -> MainTabs.contentFrame.requestFocus(), 5);

        return rootView;
    }

    private void bindViews() {
        shopCard = rootView.findViewById(R.id.action_bar);
        guideCard = rootView.findViewById(R.id.and);
        codeCard = rootView.findViewById(R.id.input_card);
        
        // The code field is looked up under the id "bar", not "text_input" as on the other input
        // pages.
        codeInput = rootView.findViewById(R.id.bar);
        applyCard = rootView.findViewById(R.id.submit_card);

        setupFocusListeners();

        // An empty code shows an inline error and sends no request; any other text, including
        // spaces, goes to the server unchanged.
        applyCard.setOnClickListener(view -> {
            if (codeInput.getText().toString().equals(""))
                codeInput.setError(getString(R.string.voucher_code_empty));
            else
                redeemVoucher();
        });

        guideCard.setOnClickListener(view -> {
            // Passes a fixed, percent-encoded page address and two caption strings to the dialog
            // helper; the same helper and call shape serve the shop card below.
            new DialogHelper().showImageInfoDialog
                    (getActivity(), "https://site.example/%d8%ae%d8%b1%db%8c%d8%af" +
                            "-%d8%a7%d8%b4%d8%aa%d8%b1%d8%a7%da%a9-%d8%a8%d8%a7" +
                            "-%da%a9%d8%a7%d8%b1%d8%aa-%d9%87%d8%a7%db%8c-%d8%a8%db%8c%d9%86-%d8%a7%d9%84" +
                            "%d9%85%d9%84%d9%84%db%8c/", "راهنمای خرید کد ووچر ، اسکن کنید", "راهنمای خرید کد ووچر ، کلیک کنید");
        });


        shopCard.setOnClickListener(view -> {
            new DialogHelper().showImageInfoDialog
                    (getActivity(), "https://shop.example/", "خرید کد ووچر ، اسکن کنید", "خرید کد ووچر ، کلیک کنید");
        });
    }

    /**
     * The three action cards share the same white and black highlight, while the code card
     * forwards its focus to the text field it contains.
     */
    private void setupFocusListeners() {
        shopCard.setOnFocusChangeListener(((view, hasFocus) -> {
            if (hasFocus)
                shopCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            else
                shopCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        }));

        guideCard.setOnFocusChangeListener(((view, hasFocus) -> {
            if (hasFocus)
                guideCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            else
                guideCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        }));

        applyCard.setOnFocusChangeListener(((view, hasFocus) -> {
            if (hasFocus)
                applyCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            else
                applyCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        }));

        codeCard.setOnFocusChangeListener(((view, hasFocus) -> {
            if (hasFocus)
                codeInput.requestFocus();
        }));
    }

    private void redeemVoucher() {
        ApiRequest apiRequest = new ApiRequest(getActivity(),
                ApiEndpoints.VOUCHER_CHECK,
                "");

        // Only the voucher code is sent, unlike the referral and content request forms, which also
        // include the stored user id.
        FormBody.Builder form = new FormBody.Builder()
                .add("vouchercode", codeInput.getText().toString());

        apiRequest.setBody(form.build());
        apiRequest.setShowProgress(true);

        try {
            apiRequest.execute();
            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String response, String requestTag) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Either value stays empty if the reply lacks the matching entry; the
                        // dialog is still shown with whatever was found.
                        String packageId = "", packageTitle = "";

                        JSONArray jsonArray = jsonObject.getJSONArray("values");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getJSONObject(i).getString("name").equals("PACKAGE_ID"))
                                packageId = jsonArray.getJSONObject(i).getString("value");

                            else if (jsonArray.getJSONObject(i).getString("name").equals("PACKAGE_TITLE"))
                                packageTitle = jsonArray.getJSONObject(i).getString("value");

                        }

                        // The code passed to the dialog is read from the field when the reply
                        // arrives, so edits made while the request was pending would be included.
                        new DialogHelper().showSubscriptionDialog
                                (getActivity(), codeInput.getText().toString(), packageId, packageTitle);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
