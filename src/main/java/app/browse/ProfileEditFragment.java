/*
 * Lets the user change their display name and avatar. bindViews fills the name field and avatar
 * from the stored register entries and attaches focus colours and click handlers. Tapping the
 * image card opens the system image picker with request code 10. onActivityResult turns the chosen
 * URI into a file path, keeps it in the static selectedImageFile and previews it. submitProfile
 * sends a multipart form with id, token, name and, if an image was picked, the image file. Its
 * callback copies the returned name and url back into the stored register JSON.
 */
package app.browse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.filamingo.android.R;
import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.Setting;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditFragment extends Fragment {

   /**
    * Static, so it is replaced each time a new view is bound; it always points at the latest
    * inflated avatar.
    */
   public static ImageView avatarImage;
   /**
    * Static and only set in onActivityResult, so a file picked in one instance of this fragment is
    * still uploaded by a later instance until another pick replaces it.
    */
   public static File selectedImageFile;
    View rootView;
    TextView imageLabel;

    MaterialCardView nameCard;
    MaterialCardView submitCard;
    TextInputEditText nameInput;
    MaterialCardView imageCard;

    /**
     * Queries the content resolver for the MediaStore DATA column and returns the value from the
     * first row. It returns null when the query gives no cursor.
     */
    private String getImagePath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };

        // Look up the file path of the picked image in the media store
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the row has no DATA
            // column, instead of returning -1.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        }
        return path;
    }


    private void bindViews() {
      
        avatarImage = rootView.findViewById(R.id.avatar_image);
        imageCard = rootView.findViewById(R.id.image_card);
        imageLabel=rootView.findViewById(R.id.fragment_profile_image_label);
        nameInput = rootView.findViewById(R.id.fragment_profile_name_input);
        nameCard= rootView.findViewById(R.id.fragment_profile_name_card);
        submitCard= rootView.findViewById(R.id.fragment_profile_submit_button);
        setupFocusHighlights();

        // Only entries named "name" and "url" are used. If a name appears more than once, the last
        // matching entry wins for the text field.
        List<InfoModel> modelArray = Setting.getRegisterModels(getContext());
        for (InfoModel infoModel : modelArray) {
            switch (infoModel.getName()) {
                case "name":
                    nameInput.setText(infoModel.getValue());
                    break;
                case "url":
                    // skipMemoryCache makes Glide skip its in-memory cache for this load, so the
                    // avatar is decoded again instead of taken from memory.
                    Glide.with(getActivity())
                            .load(infoModel.getValue())
                            .skipMemoryCache(true)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(avatarImage);

            }
        }

        submitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitProfile();
            }
        });
        imageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10 here must match the check in onActivityResult, or the picked
                // image is ignored.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 10);
            }
        });
    }

    /**
     * The image card also changes its label colour and elevation (10 when focused, 0 otherwise).
     * The name and submit cards only swap between two background colours.
     */
    private void setupFocusHighlights() {
        imageCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imageCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccentDark2));
                    imageLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorText));
                    imageCard.setCardElevation(10);
                } else {
                    imageCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccentDark));
                    imageLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
                    imageCard.setCardElevation(0);
                }
            }
        });
        submitCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    submitCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccentDark2));
                } else {
                    submitCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                }
            }
        });
        nameCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccentDark2));
                } else {
                    nameCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                }
            }
        });

    }

    private void submitProfile() {
        String token="";
        // The token comes from the register entry named "token"; the last match wins. It stays an
        // empty string when there is none, and is still sent as "key".
        for (InfoModel infoModel : Setting.getRegisterModels(getContext())) {
            if (infoModel.getName().equals("token")) {
                token = infoModel.getValue();
            }
        }


        RequestBody requestBody=null;
        // The two bodies differ only in the "file" part. The picked file is always labelled
        // image/png, whatever its real format.
        if (selectedImageFile != null) {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", selectedImageFile.getName(),
                            RequestBody.create(MediaType.get("image/png"), selectedImageFile))

                    .addFormDataPart("id", Setting.getId(getContext()))
                    .addFormDataPart("key", token)
                    .addFormDataPart("name", nameInput.getText().toString())
                    .build();
        } else {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("id", Setting.getId(getContext()))
                    .addFormDataPart("key", token)
                    .addFormDataPart("name", nameInput.getText().toString())
                    .build();
        }
        // The endpoint is UPDATE_PROFILE, and all data goes in the multipart body set next.
        ApiRequest request = new ApiRequest(getActivity(), ApiEndpoints.UPDATE_PROFILE,"");
        request.setBody(requestBody);
        request.setShowProgress(true);
        try {
            request.execute();
            request.setCallback(new ResultCallback() {
                @Override
                public void onResult(String result, String requestTag) {
                    // Copies any returned "name" and "url" values into every stored register entry
                    // with the same name, then saves the entries. Other returned names are
                    // ignored. On an error or "dismiss" (ApiRequest has already told the user) the
                    // save and the toast are skipped.
                    try {
                        JSONObject response = new JSONObject(result);
                        JSONArray registerArray = Setting.getRegisterJson(getContext());
                        for (int i = 0; i < response.getJSONArray("values").length(); i++) {
                            if (response.getJSONArray("values").getJSONObject(i).getString("name").equals("name")) {
                                for (int r = 0; r < registerArray.length(); r++) {
                                    if (registerArray.getJSONObject(r).getString("name").equals("name"))
                                        registerArray.getJSONObject(r).put("value", response.getJSONArray("values").getJSONObject(i).getString("value"));
                                }
                            }
                            if (response.getJSONArray("values").getJSONObject(i).getString("name").equals("url")) {
                                for (int r = 0; r < registerArray.length(); r++) {
                                    if (registerArray.getJSONObject(r).getString("name").equals("url"))
                                        registerArray.getJSONObject(r).put("value", response.getJSONArray("values").getJSONObject(i).getString("value"));
                                }
                            }
                        }
                        Setting.setRegisterModels(registerArray, getContext());
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                        return;
                    }
                    Toast.makeText(getContext(),"درخواست با موفقیت انجام شد!",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, cancelled picks, and results with no Intent are all
        // ignored.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {

            Uri uri = data.getData();
            String path = getImagePath(uri);
            // An image the media store gives no file path for keeps the earlier selection too.
            if (path == null) return;
            selectedImageFile = new File(path);
            // The preview loads from the content URI rather than from the resolved file path.
            Glide.with(this).load(uri).into(avatarImage);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        bindViews();
        // Replaces any focus listener already on the shared contentFrame. Any focus change on it,
        // gained or lost, sends focus to the image card.
        MainTabs.contentFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imageCard.requestFocus();
            }
        });
        // Posted with a 5 ms delay so it runs after the view is attached; focusing contentFrame
        // then triggers the listener above and lands focus on imageCard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainTabs.contentFrame.requestFocus();
            }
        }, 5);
        return rootView;
    }
}
