package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.filamingo.android.R;
import com.filamingo.android.Model.ChipsModel;
import com.filamingo.android.Model.GenresModel;
import com.filamingo.android.Model.SliderModel;
import com.filamingo.android.View.Activity.MainActivity;
import com.fuzzproductions.ratingbar.RatingBar;
import com.google.android.material.card.MaterialCardView;

import app.browse.DetailFragment;
import app.browse.PostersFragment;
import app.browse.StarDetailFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Pager for the home slider. Each page's layout depends on the slider type string: "1" opens a
 * URL, "4" is a poster, "5" is a genre and "-1" is a star. Any other type skips the switch and
 * keeps the layout defaults.
 */
public class SliderPagerAdapter extends PagerAdapter {
    Context context; // Context for accessing resources
    ArrayList sliders; // List to hold slider models
    LayoutInflater inflater; // Inflater to inflate the view

    // Constructor to initialize the adapter
    public SliderPagerAdapter(Context context, ArrayList sliders) {
        this.context = context; // Store the context
        this.sliders = sliders; // Store the slider list
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // Initialize the layout inflater
    }

    // Return the total number of sliders
    @Override
    public int getCount() {
        return this.sliders.size();
    }

    // Check if the view is associated with the object
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated root view itself, so the root of poster_pager_item must
        // be a RelativeLayout for this cast and the one in destroyItem.
        return view == ((RelativeLayout) object); // Compare the view with the object
    }

    // Remove a view from the container
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object); // Remove the view
    }

    // Create and return the view for the page at the specified position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is not attached here because it is added once, explicitly, just before being
        // returned.
        View view = this.inflater.inflate(R.layout.poster_pager_item, container, false); // Inflate the view
        ImageView photo = view.findViewById(R.id.photo); // Image view for photo
        TextView nameText = view.findViewById(R.id.nametext); // Text view for name
        TextView bioText = view.findViewById(R.id.biotext); // Text view for biography
        TextView birthdayText = view.findViewById(R.id.birthdaytext); // Text view for birthday
        TextView borntext = view.findViewById(R.id.borntext); // Text view for born
        View describtionGroup = view.findViewById(R.id.info_gp); // Layout for information group
        View starGroup = view.findViewById(R.id.star_gp); // Layout for star group
        ImageView imageView = view.findViewById(R.id.movie_image); // Image view for movie image
        TextView titleText = view.findViewById(R.id.titletxt); // Text view for title
        TextView rateText = view.findViewById(R.id.ratetext); // Text view for rating
        TextView descriptionText = view.findViewById(R.id.describtion); // Text view for description
        TextView statusText = view.findViewById(R.id.status); // Text view for status
        TextView categoryText = view.findViewById(R.id.categorytitle); // Text view for category
        RatingBar ratingBar = view.findViewById(R.id.ratingBar); // Rating bar for ratings
        MaterialCardView viewDetailsCard = view.findViewById(R.id.watchNowCard); // Card for viewing details
        View subscribeCard = view.findViewById(R.id.subscribecard); // Card for subscribing
        final TextView tvDetails = view.findViewById(R.id.watchNowTitle); // Text view for detail button
        final ImageView ivRight = view.findViewById(R.id.watchNow); // Icon for view details
        RecyclerView chipsList = view.findViewById(R.id.chipList); // Recycler view for chips
        RelativeLayout overcolorlayout = view.findViewById(R.id.overcolorlayout); // Overlay layout for additional color
        TextView categorytext = view.findViewById(R.id.categorytext); // Text view for category text
        // The overlay shows only for poster sliders.
        overcolorlayout.setVisibility(View.GONE); // Hide overcolorlayout initially
        ((SliderModel) this.sliders.get(position)).setView(view); // Set the view for the slider model
        SliderModel slider = (SliderModel) this.sliders.get(position); // Get the current slider model
        // Switching on a String throws a NullPointerException if the type is null.
        switch (slider.getType()) {
            case "1": // Type 1: slider that opens its URL
                imageView.setVisibility(View.VISIBLE); // Show the image view
                describtionGroup.setVisibility(View.INVISIBLE); // Hide the description group
                tvDetails.setText(R.string.site); // Set the text for the detail button
                ivRight.setVisibility(View.GONE); // Hide the detail icon
                //make a click listener on the viewDetailsCard view
                viewDetailsCard.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Open a new activity using the url of the slider
                        Uri uri = Uri.parse(slider.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        SliderPagerAdapter.this.context.startActivity(intent); // Start the activity
                    }
                });
                // If the URL is empty, the card is hidden and the URL listener set above is
                // replaced by one that does nothing.
                if (slider.getUrl().equals("")) {
                    viewDetailsCard.setVisibility(View.GONE); // Hide the card if URL is empty
                    viewDetailsCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Do nothing
                        }
                    });
                }
                break;
            case "4": // Type 4: poster slider
                imageView.setVisibility(View.VISIBLE); // Show the image view
                overcolorlayout.setVisibility(View.VISIBLE); // Show the overlay layout
                describtionGroup.setVisibility(View.VISIBLE); // Show the description group
                tvDetails.setText("پخش"); // Set the text for the detail button
                // hide the rating bar when the rating is 0
                if(slider.getPostersModel().getRating() == 0) {
                    ratingBar.setVisibility(View.GONE); // Hide the rating bar
                } else {
                    ratingBar.setRating(slider.getPostersModel().getRating()); // Set the rating
                }
                viewDetailsCard.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Create a new DetailFragment and navigate to it
                        Fragment detailFragment = new DetailFragment();
                        Bundle bundle = new Bundle();
                        // DetailFragment receives the poster as its serialized string under the
                        // key "model".
                        bundle.putString("model", slider.getPostersModel().getModelString()); // Pass the poster model as a string
                        detailFragment.setArguments(bundle); // Set the arguments for the fragment
                        MainActivity.getInstance().addFragment(detailFragment); // Navigate to the fragment
                    }
                });
                // Set the description and the countries
                descriptionText.setText(slider.getPostersModel().getDescription());
                try{
                    // Countries are joined as "<label> first , second , ...". An empty array makes
                    // getJSONObject(0) throw JSONException, which shows an "ERR1:" toast and
                    // leaves the label text unchanged.
                    categorytext.setText(context.getString(R.string.country_info) + " " + slider.getPostersModel().getCountries().getJSONObject(0).getString("title")); // Set the first country
                    // Starts at 1 because index 0 was already written together with the label.
                    for(int a = 1; a < slider.getPostersModel().getCountries().length(); a++) {
                        categorytext.setText(categorytext.getText() + " , " + slider.getPostersModel().getCountries().getJSONObject(a).getString("title")); // Set the subsequent countries
                    }
                } catch (JSONException e) {
                    // show a toast message with the error
                    Toast.makeText(context, "ERR1:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    // Print the stack trace
                    e.printStackTrace();
                }
                rateText.setText(String.valueOf(slider.getPostersModel().getRating())); // Set the rating text
                // Set the genres to the categoryText
                categoryText.setText(context.getString(R.string.category_info) + " " + ((GenresModel) slider.getPostersModel().getGenresModels().get(0)).getTitle()); // Set the first genre
                // The genre list must hold at least one entry, because get(0) above is not
                // guarded. The rest are appended with " , " the same way as countries.
                for (int j = 1; j < slider.getPostersModel().getGenresModels().size(); j++) {
                    categoryText.setText(categoryText.getText() + " , " + ((GenresModel) slider.getPostersModel().getGenresModels().get(j)).getTitle()); // Set the subsequent genres
                }
                // Chips appear in this order: classification, type, duration (movies only), IMDb,
                // year, then Persian if it applies. Colour -1 on the classification chip and an
                // icon of -1 are passed to ChipsAdapter as given.
                ArrayList<ChipsModel> chipsModels = new ArrayList<>(); // List to hold chips models
                // Add a chip for the classification
                chipsModels.add(new ChipsModel(slider.getPostersModel().getClassification(), R.color.white, -1)); // Add classification chip

                // Any type other than "movie" is treated as a series.
                if (slider.getPostersModel().getType().equals("movie")) {
                    // if the type is movie , add a movie chip and duration chip
                    chipsModels.add(new ChipsModel("فیلم", R.color.card4, -1)); // Add movie chip
                    chipsModels.add(new ChipsModel(slider.getPostersModel().getDuration(), R.color.card4, R.drawable.time)); // Add duration chip
                    // The subscribe card is hidden only for movies.
                    subscribeCard.setVisibility(View.GONE); // Hide the subscribe card for movies
                } else {
                    // if the type is serie, add a serie chip
                    chipsModels.add(new ChipsModel("سریال", R.color.card4, -1)); // Add serie chip
                    // For series, the duration field is shown as the status text.
                    statusText.setText("وضعیت : " + slider.getPostersModel().getDuration()); // Set the status for series
                }
                // The formatted IMDb value is not used
                DecimalFormat df = new DecimalFormat("#.0");
                df.format(slider.getPostersModel().getImdb());
                // The chip shows the raw IMDb value, not the formatted one.
                chipsModels.add(new ChipsModel("IMDb " + slider.getPostersModel().getImdb(), R.color.card4, -1)); // Add IMDb chip
                // Add a chip for the release year
                chipsModels.add(new ChipsModel(slider.getPostersModel().getYear(), R.color.card4, -1)); // Add year chip
                if (slider.getPostersModel().isPersian()) {
                    // Add a chip for Persian language
                    chipsModels.add(new ChipsModel(context.getString(R.string.persian), R.color.card4, R.drawable.iran)); // Add Persian chip
                }
                chipsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)); // Set the layout manager for the chip list
                chipsList.setAdapter(new ChipsAdapter(context, chipsModels)); // Set the adapter for the chip list
                chipsList.getAdapter().notifyDataSetChanged(); // Notify the adapter of data changes
                // Hide the view details card when the slider id is -1
                if (slider.getId().equals("-1")) {
                    // A slider id of "-1" hides the details card even though its click listener is
                    // already set.
                    viewDetailsCard.setVisibility(View.GONE); // Hide the view details card
                }
            break;
            case "5": // Type 5: genre slider
                imageView.setVisibility(View.VISIBLE); // Show the image view
                describtionGroup.setVisibility(View.INVISIBLE); // Hide the description group
                tvDetails.setText(R.string.site); // Set the text for the detail button
                ivRight.setVisibility(View.GONE); // Hide the detail icon
                viewDetailsCard.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Set the category ID and title for the PostersFragment
                        PostersFragment.categoryId = slider.getGenresModel().getId();
                        PostersFragment.categoryTitle = slider.getGenresModel().getTitle();
                        MainActivity.getInstance().addFragment(new PostersFragment()); // Navigate to the PostersFragment
                    }
                });
            break;
            case "-1": // Type -1: star slider
                // Load the star's image
                Glide.with(this.context).load(slider.getStarsModel().getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).into(photo);
                // Star pages swap the poster layout for the star group and load the star's photo
                // into its own view.
                describtionGroup.setVisibility(View.GONE); // Hide the description group
                starGroup.setVisibility(View.VISIBLE); // Show the star group
                nameText.setText(slider.getStarsModel().getName()); // Set the star's name
                birthdayText.setText(slider.getStarsModel().getBirthday()); // Set the star's birthday
                borntext.setText(slider.getStarsModel().getBorn()); // Set the star's birthplace
                bioText.setText(slider.getStarsModel().getBio()); // Set the star's biography
                //hide the image and the card view
                imageView.setVisibility(View.GONE);
                // With the card GONE it cannot be clicked, so the listener below is only reached
                // if something makes the card visible again.
                viewDetailsCard.setVisibility(View.GONE);
                tvDetails.setText("مشاهده"); // Set the text for the detail button
                ivRight.setVisibility(View.GONE); // Hide the detail icon
                viewDetailsCard.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Set the star for the details view
                        StarDetailFragment.star = slider.getStarsModel();
                        MainActivity.getInstance().addFragment(new StarDetailFragment()); // Navigate to the details fragment
                    }
                });
                break;
        }
        // Load the slider image into the ImageView
        Glide.with(this.context).load(slider.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        // This runs for every type, including star pages where the image view is GONE.
        titleText.setText(slider.getTitle());
        // set the rating bar to without touch
        ratingBar.setEmptyDrawable(R.drawable.rate_empty);
        ratingBar.setFilledDrawable(R.drawable.rate_filled);
        // Not focusable and indicator-only, so D-pad navigation skips the bar and the user cannot
        // change the rating.
        ratingBar.setFocusable(false);
        ratingBar.setIsIndicator(true);

            // This is applied for every slider type. Focusing the details card, or leaving it,
            // selects the Home menu item in MainActivity.
            // MainActivity.getInstance() must be non-null when focus changes.
            viewDetailsCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        viewDetailsCard.setCardBackgroundColor(ContextCompat.getColor(SliderPagerAdapter.this.context,R.color.buttonFocus)); // Change background color for focused state
                        viewDetailsCard.setCardElevation( 10.0f); // Increase card elevation
                        MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().homeNavCard, MainActivity.getInstance().homeNavText, MainActivity.getInstance().homeNavIcon); // Update MainActivity focus elements
                    } else {
                        viewDetailsCard.setCardBackgroundColor(ContextCompat.getColor(SliderPagerAdapter.this.context,R.color.button)); // Reset background color for unfocused state
                        viewDetailsCard.setCardElevation(0.0f); // Reset card elevation
                        MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().homeNavCard, MainActivity.getInstance().homeNavText, MainActivity.getInstance().homeNavIcon); // Reset MainActivity focus elements
                    }
                }
            });

        // The same view is added and returned, because isViewFromObject and destroyItem both treat
        // the returned object as the page view.
        container.addView(view); // Add the configured view to the container
        return view; // Return the view to be displayed
    }
}
