/*
 * Shows the comment thread for one item and lets the user post a new comment to it. onCreateView
 * inflates the layout and calls bindViews, which wires the views, loads the profile image, binds
 * CommentAdapter to the shared Setting.commentModels list and starts loadComments. The static
 * itemId must be set before the view is built, since both the fetch path and the posted form use
 * it. A successful post calls loadComments again, so the list is refilled from the server rather
 * than updated locally.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CommentAdapter;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.filamingo.android.Model.CommentModel;
import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentsFragment extends androidx.fragment.app.Fragment {
    RecyclerView commentList;
    CommentAdapter commentAdapter;
    MaterialCardView sendCard, inputCard;
    EditText commentInput;
    ImageView thumbnail, sendIcon;
    /**
     * Static and shared across instances; it is read when building the comments path and the
     * posted form, so it must name the target item before onCreateView runs.
     */
    public static String itemId;
    View rootView;


    private void loadComments() {
        // The path is "/" followed by the id, so itemId "42" requests the comments endpoint with
        // "/42".
        ApiRequest request = new ApiRequest(getActivity(), ApiEndpoints.COMMENTS, "/" + itemId);
        request.setShowProgress(false);
        try {
            request.execute();
            // The response is handled only in this callback, which rebuilds Setting.commentModels
            // from the returned JSON array.
            request.setCallback(new ResultCallback() {
                @Override
                public void onResult(String responseBody, String requestTag) {
                    try {
                        JSONArray arr = new JSONArray(responseBody);
                        // The list is cleared only after the body parses as an array, so a body
                        // that is not a JSON array leaves the old comments in place; an element
                        // missing a field ends the loop, keeping the comments already added.
                        Setting.commentModels.clear();
                        for (int i = 0; i < arr.length(); i++) {
                            // Every field is read by key; getBoolean accepts a JSON boolean or the
                            // strings true and false for "enabled".
                            CommentModel c = new CommentModel(
                                    arr.getJSONObject(i).getString("id"),
                                    arr.getJSONObject(i).getString("user"),
                                    arr.getJSONObject(i).getString("content"),
                                    arr.getJSONObject(i).getBoolean("enabled"),
                                    arr.getJSONObject(i).getString("image"),
                                    arr.getJSONObject(i).getString("created")
                            );
                            Setting.commentModels.add(c);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Newest comments first
                    Collections.reverse(Setting.commentModels);
                    // Runs even after a parse failure, so the list shows whatever was added before
                    // the exception.
                    commentList.getAdapter().notifyDataSetChanged();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after rootView is inflated, since every view lookup goes through it.
     */
    private void bindViews() {
        thumbnail = rootView.findViewById(R.id.profile_image);
        sendCard = rootView.findViewById(R.id.fasfd);
        sendIcon = rootView.findViewById(R.id.sffafd);
        inputCard = rootView.findViewById(R.id.afdf);
        commentInput = rootView.findViewById(R.id.addf);
        commentList = rootView.findViewById(R.id.lfdfd);
        setupFocusListeners();
        // Only the registration entry named "url" is used, as the profile image address;
        // skipMemoryCache makes Glide load it without reusing its in-memory copy.
        for (InfoModel m : Setting.getRegisterModels(getContext())) {
            switch (m.getName()) {
                case "url":
                    Glide.with(getActivity())
                            .load(m.getValue()).skipMemoryCache(true)
                            .transition(DrawableTransitionOptions.withCrossFade()).into(thumbnail);
                    break;
            }
        }
        // Cleared before the adapter is built so the previous item's comments are not shown while
        // this item's load.
        Setting.commentModels.clear();
        commentAdapter = new CommentAdapter(getContext(), Setting.commentModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        commentList.setLayoutManager(layoutManager);
        commentList.setAdapter(commentAdapter);
        commentList.getAdapter().notifyDataSetChanged();
        inputCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentInput.requestFocus();
            }
        });
        sendCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends nothing; text made only of spaces is still posted.
                if (!commentInput.getText().toString().equals("")) {
                    postComment();
                }
            }
        });
        // The fetch starts after the adapter is attached, so the callback's notifyDataSetChanged
        // reaches a bound list.
        loadComments();
    }

    /**
     * The send icon takes the highlight color only while the send card has focus; the input card's
     * stroke color is set once and focus only toggles its width between 2 and 0, so the outline
     * appears only when focused.
     */
    private void setupFocusListeners() {
        sendCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    sendIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary_light));
                } else {
                    sendIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text));
                }
            }
        });
        inputCard.setStrokeColor(ContextCompat.getColor(getContext(), R.color.primary_light));
        inputCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                inputCard.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });
    }

    private void postComment() {
        ApiRequest request = new ApiRequest(getActivity(), ApiEndpoints.ADD_COMMENT, "");
        request.setShowProgress(true);
        // Stays empty if no registration entry is named "token"; if several are, the last one
        // wins.
        String token = "";
        for (InfoModel m : Setting.getRegisterModels(getContext())) {
            if (m.getName().equals("token"))
                token = m.getValue();
        }
        // The text is sent as Base64 of its UTF-8 bytes; Base64.DEFAULT wraps output lines and
        // ends with a newline, so "hi" is sent as "aGk=" plus a newline.
        String comment = Base64.encodeToString(commentInput.getText().toString()
                .getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        RequestBody body = new FormBody.Builder()
                .add("user", Setting.getId(getContext()))
                .add("key", token)
                .add("id", itemId)
                .add("comment", comment)
                .build();
        request.setBody(body);
        try {
            request.execute();
            request.setCallback(new ResultCallback() {
                @Override
                public void onResult(String responseBody, String requestTag) {
                    // Only a body that is a JSON object counts as success; anything else is
                    // dropped with no toast and no reload.
                    if (!ApiRequest.isJsonObject(responseBody)) return;
                    Toast.makeText(getContext(), getString(R.string.comment_added),
                            Toast.LENGTH_SHORT).show();
                    // Reloads the whole thread so the new comment appears in server order.
                    loadComments();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * After binding, the activity's shared focusHolder gets a listener that moves focus to the
     * input card; the 5 ms post lets the view attach first, then collapses an open menu and
     * focuses focusHolder, which fires that redirect.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comments_layout, container, false);

        bindViews();
        MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                inputCard.requestFocus();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.getInstance().menuOpen)
                    MainActivity.getInstance().collapseMenu();
                MainActivity.getInstance().focusHolder.requestFocus();
            }
        }, 5);
        return rootView;
    }
}
