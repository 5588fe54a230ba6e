package com.filamingo.android.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.filamingo.android.Model.GenresModel;
import com.filamingo.android.Model.HomeListModel;
import com.filamingo.android.Model.Info2Model;
import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SliderModel;
import com.filamingo.android.Model.StarsModel;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.browse.BlogFragment;
import app.browse.CategoryFragment;
import app.browse.DownloadsFragment;
import app.browse.HomeFragment;
import app.browse.HomePostersFragment;
import app.browse.LastSeenFragment;
import app.browse.MainTabs;
import app.browse.PostersFragment2;
import app.browse.SearchFragment;
import app.browse.SeriesListFragment;
import app.browse.StarsFragment;
import app.listener.BackHandler;

/**
 * The start: signs in through Login when no register data is stored, loads the home data into
 * Setting and shows the screens in the content frame beside the side menu. The menu expands while
 * one of its cards has focus and collapses when the content takes it. Several names the screens
 * use stand for one view, flag or action here; they are assigned together.
 */
public class MainActivity extends AppCompatActivity {

    /** Intent extra: class name of the screen to show instead of Home. */
    public static final String FRAGMENT_KEY = "fragment";

    private static MainActivity instance;

    /** Whether the side menu is open; setMenuOpen keeps it. */
    public boolean menuOpen;
    public boolean sliderFocused;

    /** The focus holder: the screen shown sets its listener to pass focus on into its content. */
    public View focusHolder;

    /** The side menu and the shadow over the content. */
    public View menuContainer, menuShadow;
    public NestedScrollView sideMenu;

    public TextView subscriptionDaysText;

    public MaterialCardView homeNavCard;
    public ImageView homeNavIcon;
    public TextView homeNavText;
    public MaterialCardView searchNavCard;
    public ImageView searchNavIcon;
    public TextView searchNavText;
    public MaterialCardView filmsItem;
    public ImageView filmsIcon;
    public TextView filmsTitle;
    public MaterialCardView seriesMenu;
    public ImageView seriesMenuIcon;
    public TextView seriesMenuText;
    public MaterialCardView categoryTab;
    public ImageView categoryTabIcon;
    public TextView categoryTabLabel;
    public MaterialCardView starsMenu;
    public ImageView starsMenuIcon;
    public TextView starsMenuTitle;
    public MaterialCardView myListMenuCard;
    public ImageView myListMenuIcon;
    public TextView myListMenuText;
    public MaterialCardView lastSeenNavCard;
    public ImageView lastSeenNavIcon;
    public TextView lastSeenNavText;
    public MaterialCardView downloadsItem;
    public ImageView downloadsIcon;
    public TextView downloadsTitle;
    public MaterialCardView blogTab;
    public ImageView blogTabIcon;
    public TextView blogTabLabel;
    public MaterialCardView accountMenuCard;
    public ImageView accountMenuIcon;
    public TextView accountMenuLabel;

    /** Card, icon and label of each menu entry, in the order of the menu. */
    private static final int[][] MENU_IDS = {
            {R.id.menu_home_card, R.id.menu_home_icon, R.id.menu_home_label},
            {R.id.menu_search_card, R.id.menu_search_icon, R.id.menu_search_label},
            {R.id.menu_films_card, R.id.menu_films_icon, R.id.menu_films_label},
            {R.id.menu_series_card, R.id.menu_series_icon, R.id.menu_series_label},
            {R.id.menu_categories_card, R.id.menu_categories_icon, R.id.menu_categories_label},
            {R.id.menu_stars_card, R.id.menu_stars_icon, R.id.menu_stars_label},
            {R.id.menu_my_list_card, R.id.menu_my_list_icon, R.id.menu_my_list_label},
            {R.id.menu_last_seen_card, R.id.menu_last_seen_icon, R.id.menu_last_seen_label},
            {R.id.menu_downloads_card, R.id.menu_downloads_icon, R.id.menu_downloads_label},
            {R.id.menu_blog_card, R.id.menu_blog_icon, R.id.menu_blog_label},
            {R.id.menu_account_card, R.id.menu_account_icon, R.id.menu_account_label}};
    private final MaterialCardView[] cards = new MaterialCardView[MENU_IDS.length];
    private final ImageView[] icons = new ImageView[MENU_IDS.length];
    private final TextView[] labels = new TextView[MENU_IDS.length];

    private MaterialCardView selectedCard;
    private ImageView selectedIcon;
    private TextView selectedLabel;
    private HomeFragment homeFragment;
    private boolean homeLoaded;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Setting.isLoggedIn(this)) {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }
        instance = this;
        setContentView(R.layout.activity_main);
        bindViews();

        String screen = getIntent().getStringExtra(FRAGMENT_KEY);
        if (screen != null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), screen);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
        } else {
            loadHome();
        }
    }

    private void bindViews() {
        for (int i = 0; i < MENU_IDS.length; i++) {
            final int entry = i;
            cards[i] = findViewById(MENU_IDS[i][0]);
            icons[i] = findViewById(MENU_IDS[i][1]);
            labels[i] = findViewById(MENU_IDS[i][2]);
            cards[i].setOnFocusChangeListener((v, hasFocus) -> paintCard(cards[entry], hasFocus));
            cards[i].setOnClickListener(v -> openEntry(entry));
            cards[i].setNextFocusRightId(R.id.main_focus_holder);
        }
        homeNavCard = cards[0];
        homeNavIcon = icons[0];
        homeNavText = labels[0];
        searchNavCard = cards[1];
        searchNavIcon = icons[1];
        searchNavText = labels[1];
        filmsItem = cards[2];
        filmsIcon = icons[2];
        filmsTitle = labels[2];
        seriesMenu = cards[3];
        seriesMenuIcon = icons[3];
        seriesMenuText = labels[3];
        categoryTab = cards[4];
        categoryTabIcon = icons[4];
        categoryTabLabel = labels[4];
        starsMenu = cards[5];
        starsMenuIcon = icons[5];
        starsMenuTitle = labels[5];
        myListMenuCard = cards[6];
        myListMenuIcon = icons[6];
        myListMenuText = labels[6];
        lastSeenNavCard = cards[7];
        lastSeenNavIcon = icons[7];
        lastSeenNavText = labels[7];
        downloadsItem = cards[8];
        downloadsIcon = icons[8];
        downloadsTitle = labels[8];
        blogTab = cards[9];
        blogTabIcon = icons[9];
        blogTabLabel = labels[9];
        accountMenuCard = cards[10];
        accountMenuIcon = icons[10];
        accountMenuLabel = labels[10];

        focusHolder = findViewById(R.id.main_focus_holder);
        menuContainer = findViewById(R.id.main_menu);
        menuShadow = findViewById(R.id.main_menu_shadow);
        sideMenu = findViewById(R.id.main_menu_scroll);
        subscriptionDaysText = findViewById(R.id.main_days_text);

        // Focus entering the menu expands it; focus anywhere else collapses it.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
            if (newFocus == null) {
                return;
            }
            boolean inMenu = isInMenu(newFocus);
            if (inMenu != menuOpen) {
                setMenuOpen(inMenu);
            }
        });
    }

    private boolean isInMenu(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent == menuContainer) {
                return true;
            }
        }
        return false;
    }

    private void setMenuOpen(boolean open) {
        menuOpen = open;
        for (TextView label : labels) {
            label.setVisibility(open ? View.VISIBLE : View.GONE);
        }
        menuShadow.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    /** Opens the screen of menu entry i. */
    private void openEntry(int i) {
        Fragment screen;
        switch (i) {
            case 0:
                showHome();
                return;
            case 1: screen = new SearchFragment(); break;
            case 2: screen = new PostersFragment2(); break;
            case 3: screen = new SeriesListFragment(); break;
            case 4: screen = new CategoryFragment(); break;
            case 5: screen = new StarsFragment(); break;
            case 6: screen = new HomePostersFragment(); break;
            case 7: screen = new LastSeenFragment(); break;
            case 8: screen = new DownloadsFragment(); break;
            case 9: screen = new BlogFragment(); break;
            default: screen = new MainTabs();
        }
        openFragment(screen, cards[i], icons[i], labels[i]);
    }

    /**
     * Loads the slider, the home rows, the stars, the filter lists and the info data (stored as
     * Setting reads it; its SUBSCRIBED_DAYS is shown) in one request, then shows Home. The first
     * row heads the screen, the others follow the stars.
     */
    private void loadHome() {
        ApiRequest request = new ApiRequest(this, ApiEndpoints.HOME, "", "");
        request.setCallback((result, tag) -> {
            try {
                JSONObject json = new JSONObject(result);
                Setting.sliderModels.clear();
                JSONArray slider = json.getJSONArray("slider");
                for (int i = 0; i < slider.length(); i++) {
                    JSONObject item = slider.getJSONObject(i);
                    SliderModel model = new SliderModel(item.getString("id"), item.optString("title"), item.getString("type"), item.optString("image"));
                    model.setUrl(item.optString("url"));
                    if (item.has("poster")) {
                        model.setPoster(item.getJSONObject("poster"));
                    }
                    if (item.has("genre")) {
                        JSONObject genre = item.getJSONObject("genre");
                        model.setGenresModel(new GenresModel(genre.getString("id"), genre.getString("title")));
                    }
                    if (item.has("star")) {
                        model.setStarsModel(star(item.getJSONObject("star")));
                    }
                    Setting.sliderModels.add(model);
                }
                Setting.homeListModels2.clear();
                Setting.homeListModels.clear();
                JSONArray rows = json.getJSONArray("home");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    HomeListModel model = new HomeListModel(row.getString("id"), row.getString("title"));
                    JSONArray posters = row.getJSONArray("posters");
                    for (int p = 0; p < posters.length(); p++) {
                        model.getPostersModels().add(new PostersModel(posters.getJSONObject(p)));
                    }
                    (i == 0 ? Setting.homeListModels2 : Setting.homeListModels).add(model);
                }
                Setting.starsModels.clear();
                JSONArray stars = json.getJSONArray("stars");
                for (int i = 0; i < stars.length(); i++) {
                    Setting.starsModels.add(star(stars.getJSONObject(i)));
                }
                readList(json.getJSONArray("genres"), Setting.genres);
                readList(json.getJSONArray("countries"), Setting.countries);
                Setting.getPreferencesEnc(this).edit().putString("info", json.getJSONArray("info").toString()).commit();
                for (InfoModel info : Setting.getInfoModels(this)) {
                    if (info.getName().equals("SUBSCRIBED_DAYS")) {
                        subscriptionDaysText.setText(info.getValue());
                    }
                }
                homeLoaded = true;
                showHome();
            } catch (JSONException | NullPointerException e) {
                // an error or "dismiss": ApiRequest has already told the user
                e.printStackTrace();
            }
        });
        try {
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static StarsModel star(JSONObject star) throws JSONException {
        return new StarsModel(star.getString("id"), star.getString("name"), star.optString("bio"), star.optString("birthday"), star.optString("born"), star.optString("image"));
    }

    private static void readList(JSONArray array, List<Info2Model> list) throws JSONException {
        list.clear();
        for (int i = 0; i < array.length(); i++) {
            list.add(new Info2Model(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString("title")));
        }
    }

    /** Home, from the data already loaded; loads it first when it is not. */
    private void showHome() {
        if (!homeLoaded) {
            loadHome();
            return;
        }
        Setting.view = null; // the card a former Home focused is gone; the new one focuses its first
        openFragment(new HomeFragment(), homeNavCard, homeNavIcon, homeNavText);
    }

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Drops the focus hand-off of the screen that goes; the screen shown next sets its own (Home,
     * shown again, focuses its card itself). A holder that has focus (the window's first focus)
     * would not hand it on, so focus waits on the menu.
     */
    private void releaseFocusHolder() {
        focusHolder.setOnFocusChangeListener(null);
        if (focusHolder.isFocused()) {
            (selectedCard != null ? selectedCard : homeNavCard).requestFocus();
        }
    }

    /** Replaces the shown screen; Back brings the previous one back. */
    public void replaceFragment(Fragment fragment) {
        releaseFocusHolder();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(null).commit();
    }

    /** Opens the screen over the shown one, which is hidden until Back shows it again. */
    public void addFragment(Fragment fragment) {
        releaseFocusHolder();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = currentFragment();
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(R.id.main_content, fragment).addToBackStack(null).commit();
    }

    /** Opens a menu entry's screen in place of all shown ones and marks the entry. */
    public void openFragment(Fragment fragment, MaterialCardView card, ImageView icon, TextView label) {
        releaseFocusHolder();
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.main_content, fragment).commit();
        selectMenuItem(card, icon, label);
    }

    public void collapseMenu() {
        setMenuOpen(false);
    }

    /** Marks the menu entry of the screen shown. */
    public void selectMenuItem(MaterialCardView card, ImageView icon, TextView label) {
        MaterialCardView previous = selectedCard;
        if (previous != null) {
            selectedIcon.clearColorFilter();
            selectedLabel.setTextColor(ContextCompat.getColor(this, R.color.colorTextDark));
        }
        selectedCard = card;
        selectedIcon = icon;
        selectedLabel = label;
        if (previous != null) {
            paintCard(previous, previous.hasFocus());
        }
        icon.setColorFilter(ContextCompat.getColor(this, R.color.colorText));
        label.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        paintCard(card, card.hasFocus());
    }

    public void selectMenuItem(MaterialCardView card, TextView label, ImageView icon) {
        selectMenuItem(card, icon, label);
    }

    private void paintCard(MaterialCardView card, boolean hasFocus) {
        int color;
        if (card == selectedCard) {
            color = hasFocus ? R.color.colorAccent : R.color.colorAccentDark2;
        } else {
            color = hasFocus ? R.color.colorSurface : R.color.colorSurfaceDark;
        }
        card.setCardBackgroundColor(ContextCompat.getColor(this, color));
    }

    /**
     * While the content has focus, a screen that handles Back gets it first, and focus then goes
     * to the menu. Otherwise Back returns to the previous screen, then to Home, then leaves.
     */
    @Override
    public void onBackPressed() {
        Fragment current = currentFragment();
        if (!menuOpen && current instanceof BackHandler && ((BackHandler) current).onBackPressed()) {
            View focused = getCurrentFocus();
            if (focused == null || !isInMenu(focused)) {
                (selectedCard != null ? selectedCard : homeNavCard).requestFocus();
            }
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            releaseFocusHolder();
            // Focus leaves the screen first: removed with it, it would go to the first focusable
            // view of the screen shown again (Home's search bar).
            (selectedCard != null ? selectedCard : homeNavCard).requestFocus();
            getSupportFragmentManager().popBackStack();
        } else if (!(current instanceof HomeFragment)) {
            showHome();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
