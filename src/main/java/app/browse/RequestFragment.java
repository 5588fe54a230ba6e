/*
 * Collects a content request made up of a title, an IMDb id and a description, and posts it with
 * the stored user id. Only the title is required; submitting with an empty title marks that field
 * with an error and sends nothing. When the fragment is created, it takes over the focus listener
 * of the shared MainTabs.contentFrame anchor, so focus moves into the title card. Focused buttons
 * are highlighted by switching the card background between white and black.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;

import okhttp3.FormBody;

import app.api.ApiEndpoints;
import app.api.ApiRequest;

public class RequestFragment extends Fragment {

    TextInputEditText titleInput, imdbInput, descriptionInput;
    MaterialCardView submitCard, titleCard;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_request, container, false);

        bindViews();

        // Move focus from the tab anchor into the page
        MainTabs.contentFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                titleCard.requestFocus();
            }
        });

        // The focus request is posted with a 30 ms delay, so the anchor gains focus only after the
        // view exists; its listener then passes focus to the title card.
        new Handler().postDelayed(() -> MainTabs.contentFrame.requestFocus(), 30);

        return rootView;
    }

    private void bindViews() {
        titleCard = rootView.findViewById(R.id.input_card);

        titleInput = rootView.findViewById(R.id.text_input);
        imdbInput = rootView.findViewById(R.id.imdb_input);
        descriptionInput = rootView.findViewById(R.id.description_input);

        submitCard = rootView.findViewById(R.id.submit_card);

        setupFocusListeners();

        submitCard.setOnClickListener(view -> {
            // Only a completely empty title is rejected; a title made only of spaces passes and is
            // sent as typed. The error text is the localized "title" string with a fixed suffix
            // appended.
            if (titleInput.getText().toString().equals(""))
                titleInput.setError(getString(R.string.title) + " نمیتواند خالی باشد !");
            else
                postRequest();
        });
    }

    private void setupFocusListeners() {
        submitCard.setOnFocusChangeListener(((view, hasFocus) -> {
            if (hasFocus)
                submitCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            else
                submitCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        }));

        titleCard.setOnFocusChangeListener(((view, hasFocus) -> {
            if (hasFocus)
                titleInput.requestFocus();
        }));
    }

    private void postRequest() {
        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.CONTENT_REQUEST,
                "");

        // The IMDb id and description are optional and are sent as empty strings when left blank.
        FormBody.Builder form = new FormBody.Builder()
                .add("user", Setting.getId(getContext()))
                .add("title", titleInput.getText().toString())
                .add("imdb_id", imdbInput.getText().toString())
                .add("description", descriptionInput.getText().toString());

        apiRequest.setBody(form.build());
        apiRequest.setShowProgress(true);
        try {
            apiRequest.execute();
            // The fields are cleared only when the server's answer is JSON, so an error or
            // "dismiss" (ApiRequest has already told the user) leaves the typed text in place.
            apiRequest.setCallback((response, requestTag) -> {
                if (!ApiRequest.isJsonObject(response)) return;
                Toast.makeText(getContext(), "درخواست با موفقیت اضافه شد!", Toast.LENGTH_SHORT).show();
                titleInput.setText("");
                imdbInput.setText("");
                descriptionInput.setText("");
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
