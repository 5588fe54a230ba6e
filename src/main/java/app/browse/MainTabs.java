/*
 * Builds a side column of cards and shows the chosen card's screen in the child content area.
 * onCreateView inflates the layout, and bindViews looks up the views and attaches listeners. It
 * then opens a starting tab and, after a short delay, moves focus into the cards. selectTab is the
 * one path for switching screens: it replaces the child fragment, pushes a back-stack entry, and
 * moves the highlight from the previous card to the new one. highlightCard reads the same
 * selectedCard state so focus colours agree with the selection. The eighth card opens a logout
 * dialog instead of a tab.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.DialogHelper;

import com.filamingo.android.R;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import app.listener.BackHandler;

public class MainTabs extends Fragment implements BackHandler{
    /**
     * These views are static and are reassigned on every bindViews call, so they always point at
     * the most recently inflated layout and can be read by other classes.
     */
    public static TextView cardLabelSix;
    public static TextView cardLabelSeven;
    public static TextView cardLabelEight;
    public static TextView cardLabelNine;
    public static TextView cardLabelTen;
    public static ImageView cardIconOne;
    public static ImageView profileIcon;
    public static ImageView cardIconThree;
    public static ImageView cardIconFour;
    public static ImageView cardIconFive;
    public static ImageView cardIconSix;
    public static ImageView cardIconSeven;
    public static ImageView cardIconEight;
    public static ImageView cardIconNine;
    public static ImageView cardIconTen;
    /**
     * ProfileEditFragment reads this frame to attach its own focus listener and to request focus
     * on it.
     */
    public static FrameLayout contentFrame;
    public static MaterialCardView cardOne;
    public static MaterialCardView profileCard;
    public static MaterialCardView cardThree;
    public static MaterialCardView cardFour;
    public static MaterialCardView cardFive;
    public static MaterialCardView cardSix;
    public static MaterialCardView cardSeven;
    public static MaterialCardView cardEight;
    public static MaterialCardView cardNine;
    public static MaterialCardView cardTen;
    public static TextView cardLabelThree;
    public static TextView profileLabel;
    public static TextView cardLabelOne;
    public static TextView cardLabelFour;
    public static TextView cardLabelFive;
    View rootView;

    FragmentManager fragmentManager;
    /**
     * Entry card in the layout; when it gains focus, focus is passed on to the selected tab's
     * card.
     */
    MaterialCardView focusForwardCard;
    /**
     * These three stay null until the first selectTab call and from then on always describe the
     * same tab together.
     */
    MaterialCardView selectedCard;
    ImageView selectedIcon;
    TextView selectedLabel;


    /**
     * Must run after rootView is inflated, because every lookup goes through it. Focus listeners
     * are attached before the click handlers, and only the nine numbered cards plus the profile
     * card get handlers.
     */
    private void bindViews() {
        focusForwardCard = rootView.findViewById(R.id.main_card);
       
        cardLabelThree = rootView.findViewById(R.id.main_tab_3_label);
        
        profileLabel = rootView.findViewById(R.id.main_tab_profile_label);
        
        cardLabelOne = rootView.findViewById(R.id.main_tab_1_label);
        
        cardLabelFour = rootView.findViewById(R.id.main_tab_4_label);
        
        cardLabelFive = rootView.findViewById(R.id.main_tab_5_label);
        
        cardLabelSix = rootView.findViewById(R.id.main_tab_6_label);
        
        cardLabelSeven = rootView.findViewById(R.id.main_tab_7_label);
        
        cardLabelEight = rootView.findViewById(R.id.main_tab_8_label);
        
        cardLabelNine = rootView.findViewById(R.id.main_tab_9_label);
        
        cardLabelTen = rootView.findViewById(R.id.main_tab_10_label);
        
        cardIconOne = rootView.findViewById(R.id.main_tab_1_icon);
        
        profileIcon = rootView.findViewById(R.id.main_tab_profile_icon);
        
        cardIconThree = rootView.findViewById(R.id.main_tab_3_icon);
        
        cardIconFour = rootView.findViewById(R.id.main_tab_4_icon);
        
        cardIconFive = rootView.findViewById(R.id.main_tab_5_icon);
        
        cardIconSix = rootView.findViewById(R.id.main_tab_6_icon);
        
        cardIconSeven = rootView.findViewById(R.id.main_tab_7_icon);
        
        cardIconEight = rootView.findViewById(R.id.main_tab_8_icon);
        
        cardIconNine = rootView.findViewById(R.id.main_tab_9_icon);
        
        cardIconTen = rootView.findViewById(R.id.main_tab_10_icon);
        
        contentFrame = rootView.findViewById(R.id.content_frame);
        
        cardTen = rootView.findViewById(R.id.main_tab_10_card);
        
        cardNine = rootView.findViewById(R.id.main_tab_9_card);
        
        cardOne = rootView.findViewById(R.id.main_tab_1_card);
        
        profileCard = rootView.findViewById(R.id.main_tab_profile_card);
        
        cardThree = rootView.findViewById(R.id.main_tab_3_card);
        
        cardFour = rootView.findViewById(R.id.main_tab_4_card);
        
        cardSix = rootView.findViewById(R.id.main_tab_6_card);
        
        cardSeven = rootView.findViewById(R.id.main_tab_7_card);
        
        cardEight = rootView.findViewById(R.id.main_tab_8_card);
        
        cardFive = rootView.findViewById(R.id.main_tab_5_card);
  

        setupFocusListeners();
        // Each click creates a new fragment instance, so returning to a tab rebuilds its screen
        // instead of reusing the earlier one.
        profileCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(new ProfileEditFragment(), profileCard, profileLabel, profileIcon);
            }
        });
        cardThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(new InfoFragment(), cardThree, cardLabelThree, cardIconThree);
            }
        });
        cardOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(new RequestFragment(), cardOne, cardLabelOne, cardIconOne);
            }
        });
        cardFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(new SubscriptionFragment(), cardFour, cardLabelFour, cardIconFour);
            }
        });
        cardSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(new QrCodeFragment(), cardSeven, cardLabelSeven, cardIconSeven);
            }
        });
        cardSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(new ReferralFragment(), cardSix, cardLabelSix, cardIconSix);
            }
        });
        cardNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(new BuyHistoryFragment(), cardNine, cardLabelNine, cardIconNine);
            }
        });
        cardTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(new SettingsFragment(), cardTen, cardLabelTen, cardIconTen);
            }
        });
        cardFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(new VoucherFragment(), cardFive, cardLabelFive, cardIconFive);
            }
        });
        // The logout card never passes through selectTab, so it never becomes selectedCard and the
        // content area stays as it is.
        cardEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showLogoutDialog(getActivity());

            }
        });
    }

    /**
     * Only focusForwardCard forwards focus; every tab card routes its focus changes to
     * highlightCard.
     */
    private void setupFocusListeners() {
        focusForwardCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Depends on onCreateView having already selected a tab, otherwise
                    // selectedCard is still null here.
                    selectedCard.requestFocus();
                }
            }
        });
        cardOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightCard(v, hasFocus);
            }
        });

        cardFive.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightCard(v, hasFocus);
            }
        });
        cardTen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightCard(v, hasFocus);
            }
        });
        profileCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightCard(v, hasFocus);
            }
        });
        cardNine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightCard(v, hasFocus);
            }
        });
        cardThree.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightCard(v, hasFocus);
            }
        });
        cardFour.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightCard(v, hasFocus);
            }
        });
        cardSix.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightCard(v, hasFocus);
            }
        });

        cardSeven.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightCard(v, hasFocus);
            }
        });
        cardEight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightCard(v, hasFocus);
            }
        });
    }


    /**
     * Uses four colours, depending on whether the card is the selected tab and whether it has
     * focus. For example, the selected card that loses focus gets colorAccentDark2, the same
     * colour selectTab gives it. An unselected card that loses focus returns to colorSurfaceDark,
     * which matches the colour selectTab uses when it deselects a card.
     */
    private void highlightCard(View v, boolean hasFocus) {
        MaterialCardView card = (MaterialCardView) v;
        if (selectedCard == card) {
            if (hasFocus) {
                card.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            } else {
                card.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccentDark2));
            }
        } else {
            if (hasFocus) {
                card.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorSurface));
            } else {
                card.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorSurfaceDark));
            }
        }
    }

    public void selectTab(Fragment fragment, MaterialCardView card, TextView label, ImageView icon) {
        fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The child fragment manager is used, so the tab screens live inside this fragment's
        // content_frame rather than in the activity.
        ft.replace(R.id.content_frame, fragment);
        // Every click pushes a new entry named after the fragment class, even when the same tab is
        // clicked twice in a row.
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();

// On the very first call there is no previous tab and the selected fields are null, so these calls
// throw; the catch lets the new tab still be highlighted.
try {
    selectedCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorSurfaceDark));
    selectedLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
    selectedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorTextDark));
}catch (Exception e){
    e.printStackTrace();
}
        selectedCard = card;
        selectedLabel = label;
        selectedIcon = icon;
        // If the same card is clicked again, it is first dimmed above and then repainted here, so
        // it ends up highlighted.
        selectedCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccentDark2));
        selectedLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorText));
        selectedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorText));
    }

    @Override
    public boolean onBackPressed() {
        try {
            getActivity().getCurrentFocus().clearFocus();
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        // Must come before selectTab, which uses the card, label and icon fields filled in here.
        bindViews();

        Fragment fragment;
        // The initial tab depends on Setting.sub. When set, it shows SubscriptionFragment and
        // highlights cardFour, whose click opens SubscriptionFragment too. Otherwise it shows
        // InfoFragment on cardThree.
        if (Setting.sub) {
            fragment = new SubscriptionFragment();
            selectTab(fragment, cardFour, cardLabelFour, cardIconFour);
        } else {
            fragment = new InfoFragment();
            selectTab(fragment, cardThree, cardLabelThree, cardIconThree);
        }
      
        // This fires on both gaining and losing focus, and either way it sends focus to cardThree,
        // even when the starting tab is cardFour.
        MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                cardThree.requestFocus();
            }
        });
        // The posted task runs after creation finishes. It closes the activity menu if it is open,
        // then focuses focusHolder, whose listener above passes focus on to cardThree.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.getInstance().menuOpen) {
                    MainActivity.getInstance().collapseMenu();
                }
                MainActivity.getInstance().focusHolder.requestFocus();
            }
        }, 5);


        // Passes the activity's account menu card, label and icon to selectMenuItem each time this
        // fragment's view is created.
        MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().accountMenuCard, MainActivity.getInstance().accountMenuLabel, MainActivity.getInstance().accountMenuIcon);


        return rootView;
    }
}
