package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.R;
import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SubscriptionModel;
import com.google.android.material.card.MaterialCardView;

import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.browse.SubscriptionFragment;
import app.dialog.DialogHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the subscription plan cards. Clicking a card sends a subscribe request for that
 * plan, so the context must be an Activity because the click handler casts it to one.
 */
public class SubscriptionAdapter extends RecyclerView.Adapter {
    // List of subscription models to display
    private List subscriptions;

    // LayoutInflater to inflate views for each item
    private LayoutInflater inflater;
    private Context context;

    // Constructor to initialize the adapter with context and model list
    public SubscriptionAdapter(Context context, List subscriptions) {
        inflater = LayoutInflater.from(context); // Initialize LayoutInflater
        this.subscriptions = subscriptions; // Set subscription list
        // Kept for colour lookups and for the Activity casts in the click handler. Passing a
        // non-Activity context fails with a ClassCastException on the first click.
        this.context = context;
    }

    // Callback interface for items
    public interface ItemCallback {
    }

    // ViewHolder for each subscription item
    public class SubscriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView discountText; // Displays discount percentage
        private RelativeLayout discountLayout; // Layout for discount section
        private MaterialCardView card; // Main card view
        private TextView footerText; // Displays footer text
        private TextView titleText; // Displays subscription title
        private TextView oldPriceText; // Displays old price
        private TextView priceText; // Displays new price
        private TextView durationText; // Displays subscription duration
        private MaterialCardView outerCard; // Outer card view

        // Constructor to initialize views
        SubscriptionViewHolder(View v) {
            super(v);
            this.discountText = v.findViewById(R.id.discountText); // Initialize discount text
            this.discountLayout = v.findViewById(R.id.discountlayout); // Initialize discount layout
            this.card = v.findViewById(R.id.card); // Initialize main card
            this.footerText = v.findViewById(R.id.footertext); // Initialize footer text
            this.titleText = v.findViewById(R.id.titletxt); // Initialize title text
            this.oldPriceText = v.findViewById(R.id.oldpricetext); // Initialize old price text
            this.priceText = v.findViewById(R.id.pricetext); // Initialize new price text
            this.durationText = v.findViewById(R.id.durarion); // Initialize duration text
            this.outerCard = v.findViewById(R.id.outercard); // Initialize outer card
            v.setOnClickListener(this); // Set click listener for the view
        }

        // Clicks on the item view trigger no action
        public void onClick(View v) {
        }
    }

    // Create a new ViewHolder for initializing a view
    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.subscription_item_view, parent, false); // Inflate item layout
        return new SubscriptionViewHolder(view); // Return initialized ViewHolder
    }

    // Bind data to the ViewHolder at the specified position
    public void bindItem(final SubscriptionViewHolder holder, int position) {
        final SubscriptionModel subscriptionModel = (SubscriptionModel) this.subscriptions.get(position); // Get subscription model

        holder.titleText.setText(subscriptionModel.getTitle()); // Set title text
        // Reads a static view from SubscriptionFragment, which must already be set before any item
        // binds. Pressing down from any plan card moves focus to that card.
        holder.card.setNextFocusDownId(SubscriptionFragment.subscribeCard.getId()); // Set next focus ID

        // Handle price and discount display
        if (subscriptionModel.getPriceoff().equals("0")) { // Check if there is no discount
            // INVISIBLE rather than GONE keeps the discount badge and old price taking up space,
            // so cards with and without a discount stay the same size. Only the exact string "0"
            // counts as no discount.
            holder.discountLayout.setVisibility(View.INVISIBLE); // Hide discount layout
            holder.oldPriceText.setVisibility(View.INVISIBLE); // Hide old price text
            holder.priceText.setText(subscriptionModel.getPrice()); // Display new price
        } else { // Check if there is a discount
            holder.discountLayout.setVisibility(View.VISIBLE); // Show discount layout
            holder.oldPriceText.setVisibility(View.VISIBLE); // Show old price text
            // Priceoff holds the discounted price, not the amount taken off. The badge shows the
            // share saved, rounded down by integer division: price 200 and priceoff 150 give (200
            // - 150) * 100 / 200 = 25. Both values must parse as integers, and price must not be
            // "0".
            int offPercentage = ((Integer.parseInt(subscriptionModel.getPrice()) - (Integer.parseInt(subscriptionModel.getPriceoff()))) * 100) / Integer.parseInt(subscriptionModel.getPrice()); // Calculate discount percentage
            holder.discountText.setText(String.valueOf(offPercentage) + " %"); // Display discount percentage
            holder.oldPriceText.setText(subscriptionModel.getPrice()); // Display old price
            // The discounted price is shown as the current price, with the full price above it as
            // the old price.
            holder.priceText.setText(subscriptionModel.getPriceoff()); // Display new price
        }

        // Handle focus change for styling
        holder.card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // This listener is set on every bind, so a recycled holder always gets a listener for
            // its current item in place of the old one.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) { // When the card is focused
                    // When focused, the outer and inner card colours swap (card4/card3 against
                    // card3/card4 unfocused). The text turns black and the footer takes the card
                    // colour. The unfocused branch must mirror this exactly, or a card keeps its
                    // focused look after focus leaves.
                    holder.outerCard.setCardBackgroundColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.card4)); // Change outer card color
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.card3)); // Change card color
                    holder.titleText.setTextColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.black)); // Change title text color
                    holder.oldPriceText.setTextColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.black)); // Change old price text color
                    holder.priceText.setTextColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.black)); // Change new price text color
                    holder.durationText.setTextColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.black)); // Change duration text color
                    holder.footerText.setTextColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.card)); // Change footer text color
                } else { // When the card is not focused
                    holder.outerCard.setCardBackgroundColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.card3)); // Reset outer card color
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.card4)); // Reset card color
                    holder.titleText.setTextColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.card)); // Reset title text color
                    holder.oldPriceText.setTextColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.card)); // Reset old price text color
                    holder.priceText.setTextColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.card)); // Reset new price text color
                    holder.durationText.setTextColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.card)); // Reset duration text color
                    holder.footerText.setTextColor(ContextCompat.getColor(SubscriptionAdapter.this.context, R.color.black)); // Reset footer text color
                }
            }
        });

        // Handle click event for the card
        holder.card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stays empty if no "token" entry exists. The loop has no break, so if the name
                // repeats, the last match wins.
                String token = ""; // Initialize token variable
                Iterator it = Setting.getRegisterModels(SubscriptionAdapter.this.context).iterator(); // Get registration models
                while (it.hasNext()) {
                    InfoModel registerModel = (InfoModel) it.next(); // Cast to InfoModel
                    if (registerModel.getName().equals("token")) { // Check if name is "token"
                        token = registerModel.getValue(); // Get token value
                    }
                }

                // The value stored under "SUBSCRIBED" is sent as the "extension" field. It stays
                // empty if there is no such entry, and the last match wins if the name repeats.
                String cpmonentCode = ""; // Initialize component code variable
                Iterator it1 = Setting.getInfoModels(SubscriptionAdapter.this.context).iterator(); // Get info models
                while (it1.hasNext()) {
                    InfoModel infoModel = (InfoModel) it1.next(); // Cast to InfoModel
                    if (infoModel.getName().equals("SUBSCRIBED")) { // Check if name is "SUBSCRIBED"
                        cpmonentCode = infoModel.getValue(); // Get component code value
                    }
                }

                // Create a new API request for subscription
                ApiRequest apiRequest = new ApiRequest((Activity) SubscriptionAdapter.this.context, ApiEndpoints.SUBSCRIBE, "");
                Log.d("lkfjdkljf", "userId " + Setting.getId(SubscriptionAdapter.this.context)); // Log user ID
                Log.d("lkfjdkljf", "pack_id" + subscriptionModel.getId()); // Log package ID
                Log.d("lkfjdkljf", "extension" + cpmonentCode); // Log extension code

                // Set request body with user info
                apiRequest.setBody(new FormBody.Builder()
                        .add("user", Setting.getId(SubscriptionAdapter.this.context)) // Set user ID
                        .add("key", token) // Set token
                        .add("pack_id", subscriptionModel.getId()) // Set package ID
                        .add("extension", cpmonentCode) // Set extension code
                        .add("os", "AndroidTV") // Set OS type
                        .build()); // Build the request body
                apiRequest.setShowProgress(true); // Enable progress display

                try {
                    apiRequest.execute(); // Execute the API request
                    apiRequest.setCallback(new ResultCallback() {
                        public void onResult(String result, String type) {
                            try {
                                // The response must be a JSON object whose "values" array holds an
                                // object with a "value" string at index 0. That string is passed
                                // to the timed poster dialog. Any parse failure is only printed,
                                // so no dialog appears.
                                JSONObject response = new JSONObject(result); // Parse response result
                                Toast.makeText(SubscriptionAdapter.this.context, "id :" + result, Toast.LENGTH_SHORT).show(); // Show result
                                new DialogHelper().showTimedPoster((Activity) SubscriptionAdapter.this.context, response.getJSONArray("values").getJSONObject(0).getString("value")); // Show poster dialog
                            } catch (JSONException e) {
                                e.printStackTrace(); // Print stack trace for JSON exception
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // Return the size of the subscription list
    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null.
        return this.subscriptions.size();
    }

    // Bind data to the ViewHolder at the specified position
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SubscriptionViewHolder.
        bindItem((SubscriptionViewHolder) holder, position);
    }
}
