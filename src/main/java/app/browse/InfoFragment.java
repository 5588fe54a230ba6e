/*
 * Fills an account screen from two stored lists read through Setting. Register entries supply the
 * name, the username or phone, and the avatar URL; info entries supply the subscription days.
 * onCreateView inflates the layout, bindInfo fills the views, and focus landing on the shared
 * content frame is sent to MainTabs.cardThree.
 */
package app.browse;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;

import java.util.List;

public class InfoFragment extends Fragment {
    TextView daysText,subscribedStatusText,usernameText,nameText;
    ImageView avatarImage;
    View rootView;

    /**
     * Entries are matched by name, and names that match no case are ignored. A later entry with
     * the same name overwrites an earlier one. Both "username" and "phone" write usernameText, so
     * whichever comes last in the list is shown.
     */
    private void bindInfo(){
        daysText = rootView.findViewById(R.id.remaining_text);
        subscribedStatusText = rootView.findViewById(R.id.status_text);
        usernameText = rootView.findViewById(R.id.username_text);
        nameText = rootView.findViewById(R.id.name_text);
        avatarImage = rootView.findViewById(R.id.avatar_image);

        List<InfoModel> registerData = Setting.getRegisterModels(getContext());
        for (InfoModel data : registerData){
            switch (data.getName()) {
                case "name":
                    nameText.setText(data.getValue());
                    break;
                case "username":
                case "phone":
                    usernameText.setText(data.getValue());
                    break;
                case "url":
                    // Glide loads the avatar from the stored URL and cross-fades it into
                    // avatarImage.
                    Glide.with(getActivity()).load(data.getValue()).transition(DrawableTransitionOptions.withCrossFade()).into(avatarImage);
                    break;
                case "enabled":
                    data.getValue().equals("true");
                    break;
            }
        }

        List<InfoModel> infos = Setting.getInfoModels(getContext());
        for (InfoModel info : infos){
            switch (info.getName()) {
                // The value "FINISH" shows 0 days and the not-subscribed status. Any other value
                // is printed as the day count, so "12" shows the remaining-days label, then 12,
                // then the days word, with the subscribed status. Html.fromHtml turns the font
                // tags into coloured text.
                case "SUBSCRIBED_DAYS":
                    if (info.getValue().equals("FINISH")) {
                        daysText.setText(Html.fromHtml(getString(R.string.remaining_days)+"<font color=#FFB100>"+ "0" +getString(R.string.days_word)));
                        subscribedStatusText.setText(Html.fromHtml(getString(R.string.subscribed_status)+"<font color=#DF4040>"+ getString(R.string.not_subscribed)));
                    } else {
                        daysText.setText(Html.fromHtml(getString(R.string.remaining_days) + "<font color=#FFB100>" + info.getValue() + getString(R.string.days_word)));
                        subscribedStatusText.setText(Html.fromHtml(getString(R.string.subscribed_status)+"<font color=#4CAF50>"+ getString(R.string.subscribed)));
                    }
                    break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.info_fragment, container, false);

        bindInfo();

        // The listener fires on both focus gain and focus loss, and each time sends focus to
        // cardThree.
        MainTabs.contentFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MainTabs.cardThree.requestFocus();
            }
        });

        return rootView;
    }

}
