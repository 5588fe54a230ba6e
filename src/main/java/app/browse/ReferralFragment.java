/*
 * Shows the user's referral code and referral count, and lets a user who has not yet used a
 * referral submit someone else's code. On creation the fragment starts a background lookup of the
 * referral info, then reads the stored REFRAL_USED flag to decide whether the code form is shown.
 * The flag also steers where focus goes when the shared tab anchor MainTabs.contentFrame gains
 * focus. Submitting posts the typed code together with the stored user id, and a successful reply
 * updates the subscription-days text on the main activity.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;

public class ReferralFragment extends Fragment {

    MaterialCardView submitCard, codeCard;
    TextInputEditText codeInput;
    LinearLayout referralUsedLayout;
    TextView referralCodeText, referralCountText;
    /**
     * Starts false, so the form stays reachable when no REFRAL_USED entry is stored; the anchor's
     * focus listener reads it each time it fires, not when the listener is created.
     */
    boolean referralUsed = false;
    View rootView;

    public ReferralFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_referral, container, false);

        codeCard = rootView.findViewById(R.id.input_card);
        referralUsedLayout = rootView.findViewById(R.id.various);

        referralCountText = rootView.findViewById(R.id.staff);
        referralCodeText = rootView.findViewById(R.id.bar);

        codeInput = rootView.findViewById(R.id.text_input);
        submitCard = rootView.findViewById(R.id.submit_card);

        // Focused cards turn white and unfocused ones black, which is the only visual cue for
        // where keyboard or remote focus sits.
        submitCard.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                submitCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            else
                submitCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        });

        // The card is what receives focus during navigation, so it hands focus to the text field
        // inside it to make typing possible.
        codeCard.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                codeInput.requestFocus();
        });

        // Runs before the REFRAL_USED check below; the reply only fills the code and count labels,
        // so the two steps do not depend on each other.
        loadReferralInfo();

        submitCard.setOnClickListener(view -> sendReferralCode());

        // Only entries named REFRAL_USED matter, and only the exact, case-sensitive value "TRUE"
        // hides the form; any other value shows it. If several such entries exist, the last one
        // decides both the visibility and referralUsed.
        for (InfoModel infoModel : Setting.getInfoModels(getContext())) {
            switch (infoModel.getName()) {
                case "REFRAL_USED":
                    if (infoModel.getValue().equals("TRUE")) {
                        referralUsedLayout.setVisibility(View.GONE);
                        referralUsed = true;
                    } else {
                        referralUsedLayout.setVisibility(View.VISIBLE);
                        referralUsed = false;
                    }
                    break;

            }
        }

        // Move focus from the tab anchor into the page, or past it when the code form is hidden
        MainTabs.contentFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!referralUsed)
                    codeCard.requestFocus();
                else
                    MainTabs.cardSix.requestFocus();
            }
        });

        // Posting the request to the handler defers it until after the view has been returned and
        // attached. When the anchor then gains focus, the listener above moves focus on to the
        // code card, or to MainTabs.cardSix when the form is hidden.
        new Handler().postDelayed(() -> MainTabs.contentFrame.requestFocus(), 5);

        return rootView;
    }

    private void loadReferralInfo() {
        List<InfoModel> infoModels = Setting.getRegisterModels(getContext());
        // Stays empty when the registration data holds no "token" entry; the request is still
        // sent, with an empty last path segment.
        String token = "";

        for (InfoModel infoModel : infoModels) {
            if (infoModel.getName().equals("token"))
                token = infoModel.getValue();
        }

        // The path is built as "/" + id + "/" + token, for example "/42/abc" when the id is 42 and
        // the token is abc.
        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.REFERRAL_INFO,
                "/" + Setting.getId(getContext()) + "/" + token);

        // The lookup runs quietly in the background, while submitting a code shows progress.
        apiRequest.setShowProgress(false);

        try {
            apiRequest.execute();
            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String response, String requestTag) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // The reply is read as a list of name/value pairs; names other than the
                        // two below are ignored, and an empty list leaves both labels unchanged.
                        JSONArray jsonArray = jsonObject.getJSONArray("values");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getJSONObject(i).getString("name").equals("REFRAL_CODE"))
                                referralCodeText.setText(jsonArray.getJSONObject(i).getString("value"));
                            else if (jsonArray.getJSONObject(i).getString("name").equals("REFRALS_COUNT"))
                                referralCountText.setText(jsonArray.getJSONObject(i).getString("value"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendReferralCode() {
        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.REFERRAL_SUBMIT,
                "");

        // The same stored user id identifies the user here as in the info lookup, but it goes in
        // the form body instead of the URL path.
        FormBody.Builder form = new FormBody.Builder()
                .add("user", Setting.getId(getContext()))
                .add("refral_code", codeInput.getText().toString());

        apiRequest.setBody(form.build());
        apiRequest.setShowProgress(true);
        try {
            apiRequest.execute();
            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String response, String requestTag) {
                    try {
                        codeInput.setText("");

                        Toast.makeText(getContext(), R.string.referral_success, Toast.LENGTH_SHORT).show();

                        JSONObject jsonObject = new JSONObject(response);

                        JSONArray jsonArray = jsonObject.getJSONArray("values");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getJSONObject(i).getString("name").equals("SUBSCRIBED_DAYS")) {
                                // Writes straight into a view held by the main activity's shared
                                // instance, so that instance must exist while this reply is
                                // handled.
                                MainActivity.getInstance().subscriptionDaysText.setText(jsonArray.getJSONObject(i).getString("value"));
                            }
                        }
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
