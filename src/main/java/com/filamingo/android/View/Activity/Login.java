/*
 * Shows a username field and a sign-in card; clicking the card or the keyboard's Done action runs
 * signIn. signIn checks the name, posts it as a form to the LOGIN endpoint through ApiRequest, and
 * in the callback rebuilds the response into the {name, value} register array that Setting stores.
 * On success it starts MainActivity and finishes this screen.
 */
package com.filamingo.android.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.api.ApiRequest;
import okhttp3.FormBody;

/**
 * Sign-in: sends the user name to the sign-in service, stores the register data it returns
 * (JWT, token, user id, name, ...) and opens MainActivity.
 */
public class Login extends AppCompatActivity {

    TextInputEditText usernameInput;
    MaterialCardView signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameInput = findViewById(R.id.login_username);
        signInButton = findViewById(R.id.login_button);

        // Recolours the card when it gains or loses focus, so keyboard or directional navigation
        // shows which control is selected.
        signInButton.setOnFocusChangeListener((v, hasFocus) -> signInButton.setCardBackgroundColor(
                ContextCompat.getColor(this, hasFocus ? R.color.colorAccent : R.color.colorAccentDark2)));
        signInButton.setOnClickListener(v -> signIn());
        // Other editor actions return false so that the default handling still runs.
        usernameInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                signIn();
                return true;
            }
            return false;
        });
    }

    private void signIn() {
        // getText can be null, so it is treated as empty; trimming makes a name of only spaces
        // fail the check below.
        String username = usernameInput.getText() == null ? "" : usernameInput.getText().toString().trim();
        if (username.isEmpty()) {
            usernameInput.setError(getString(R.string.login_enter_username));
            return;
        }
        ApiRequest request = new ApiRequest(this, ApiEndpoints.LOGIN, "");
        request.setBody(new FormBody.Builder().add("username", username).build());
        request.setCallback((result, tag) -> {
            try {
                JSONObject json = new JSONObject(result);
                JSONArray register = new JSONArray();
                // jwt, token and user_id are required: getString throws if any is missing, the
                // catch below runs, and nothing is stored. The optional fields become empty
                // strings instead.
                register.put(entry("JWT", json.getString("jwt")));
                register.put(entry("token", json.getString("token")));
                // Stored under the name id, which setRegisterModels copies into UserId and getId
                // reads back.
                register.put(entry("id", json.getString("user_id")));
                register.put(entry("name", json.optString("name")));
                register.put(entry("username", json.optString("username")));
                register.put(entry("phone", json.optString("phone")));
                register.put(entry("url", json.optString("url")));
                // Saved before MainActivity starts; because the write is committed synchronously,
                // the next screen already sees the user as signed in.
                Setting.setRegisterModels(register, this);
                startActivity(new Intent(this, MainActivity.class));
                // Finishing removes the sign-in screen from the back stack, so Back from
                // MainActivity does not return here.
                finish();
            } catch (JSONException | NullPointerException e) {
                // an error or "dismiss": ApiRequest has already told the user
                e.printStackTrace();
            }
        });
        try {
            // A failure to start the request is only logged; the user stays on this screen and can
            // try again.
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one {name, value} pair in the shape that Setting's toModels reads.
     */
    private static JSONObject entry(String name, String value) throws JSONException {
        return new JSONObject().put("name", name).put("value", value);
    }
}
