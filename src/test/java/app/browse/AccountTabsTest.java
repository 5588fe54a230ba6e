/*
 * Exercises the account area that the side menu's account card opens, where MainTabs shows a
 * column of cards that each put a screen into its content_frame. Tests start the app through
 * AppRun, open the tabs with openTabs and switch screens with click. They then check views, stored
 * register values, requests recorded by AppRun.SERVER, dialogs from ShadowDialog and started
 * activities. Native graphics and a landscape 960x540dp xhdpi configuration make drawables hold
 * real pixels. Shared state such as the static tab cards, Setting.sub and the server's
 * subscription is put back by reset or by try/finally blocks.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.Login;
import com.filamingo.android.View.Activity.MainActivity;
import com.filamingo.android.View.player.PlayerActivity;
import com.google.android.material.card.MaterialCardView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppRun;
import app.dialog.DialogHelper;

/** The account tabs (J24-J27, J31, J33, J34), opened from the side menu's account entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class AccountTabsTest {

    @After
    public void reset() {
        // Cleared after each test so a subscribed flag set during one test does not carry into the
        // next.
        Setting.sub = false;
    }

    static MainTabs openTabs(MainActivity main) {
        main.accountMenuCard.requestFocusFromTouch(); // a remote's centre key, out of touch mode
        main.accountMenuCard.performClick();
        // Waits for MainTabs to be shown and for its first child screen to be attached, since
        // callers read tab(tabs) right afterwards.
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof MainTabs && tab((MainTabs) AppRun.shown(main)) != null);
        return (MainTabs) AppRun.shown(main);
    }

    static Fragment tab(MainTabs tabs) {
        // Null until MainTabs has added its first screen.
        return tabs.getChildFragmentManager().findFragmentById(R.id.content_frame);
    }

    static <T extends Fragment> T click(MainTabs tabs, View card, Class<T> screen) {
        card.performClick();
        // The screen must be the expected class and have its view created before its widgets can
        // be found through main.findViewById.
        AppRun.idleUntil(() -> screen.isInstance(tab(tabs)) && tab(tabs).getView() != null);
        // A few more looper passes let the work the screen starts on opening finish.
        AppRun.idle();
        return screen.cast(tab(tabs));
    }

    /** The latest showing dialog that holds a view with the id, or null. */
    static Dialog dialogWith(int id) {
        // Does not wait: it scans every shown dialog and keeps the last showing match, so callers
        // can poll it inside idleUntil or expect null.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) found = d;
        }
        return found;
    }

    static String qrText(ImageView image) throws Exception {
        // The QR image view is expected to hold a BitmapDrawable; the cast fails otherwise.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One int per pixel, the layout RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE lets the reader treat the image as only the code and skip locating it;
        // decode throws when no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    static String register(Activity activity, String name) {
        // Returns the value of the first register entry with that name, or null when none has it;
        // the signed-in user's name and url are read this way.
        for (InfoModel model : Setting.getRegisterModels(activity)) {
            if (model.getName().equals(name)) return model.getValue();
        }
        return null;
    }

    /** The selected tab's card is accent coloured, darker while it has no focus. */
    private static boolean selected(MaterialCardView card) {
        // The default-state colour is read, so a colour list for other states does not affect the
        // check.
        int color = card.getCardBackgroundColor().getDefaultColor();
        return color == ContextCompat.getColor(card.getContext(), R.color.colorAccent)
                || color == ContextCompat.getColor(card.getContext(), R.color.colorAccentDark2);
    }

    /** J24: each card swaps its screen in and is the one highlighted; the logout card opens the dialog. */
    @Test
    public void cardsSwapTheirScreens() {
        MainActivity main = AppRun.start();
        MainTabs tabs = openTabs(main);
        // The tabs open on the info screen with its card highlighted.
        assertTrue(tab(tabs) instanceof InfoFragment);
        assertTrue(selected(MainTabs.cardThree));
        // Card and screen pairs, visited in order; ending on cardThree also checks that the first
        // screen comes back.
        Object[][] cards = {{MainTabs.profileCard, ProfileEditFragment.class}, {MainTabs.cardOne, RequestFragment.class},
                {MainTabs.cardFour, SubscriptionFragment.class}, {MainTabs.cardFive, VoucherFragment.class},
                {MainTabs.cardSix, ReferralFragment.class}, {MainTabs.cardSeven, QrCodeFragment.class},
                {MainTabs.cardNine, BuyHistoryFragment.class}, {MainTabs.cardTen, SettingsFragment.class},
                {MainTabs.cardThree, InfoFragment.class}};
        // The info card is the one highlighted before the first click.
        MaterialCardView previous = MainTabs.cardThree;
        for (Object[] entry : cards) {
            MaterialCardView card = (MaterialCardView) entry[0];
            // asSubclass turns the raw Class into a Class of Fragment for click's type parameter.
            click(tabs, card, ((Class<?>) entry[1]).asSubclass(Fragment.class));
            assertTrue(selected(card));
            // The card clicked before loses its highlight, so only one card is highlighted at a
            // time.
            assertFalse(selected(previous));
            previous = card;
        }
        // cardEight opens no screen; it shows the logout dialog, found by its logout view.
        MainTabs.cardEight.performClick();
        assertTrue(dialogWith(R.id.logout).isShowing());
    }

    /** J24: the subscribe prompt opens the tabs on the plans, with the plans' card highlighted. */
    @Test
    public void subscribePromptOpensThePlans() {
        MainActivity main = AppRun.start();
        // The prompt is shown directly and confirmed through its ok view.
        new DialogHelper().showSubscribeDialog(main);
        dialogWith(R.id.ok).findViewById(R.id.ok).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof MainTabs && tab((MainTabs) AppRun.shown(main)) != null);
        assertTrue(tab((MainTabs) AppRun.shown(main)) instanceof SubscriptionFragment);
        assertTrue(selected(MainTabs.cardFour));
    }

    /** J25: the info tab shows the name and the days left that the server gave. */
    @Test
    public void infoShowsNameAndDaysLeft() {
        // The server gives 12 days left; the finally block sets 0 again because AppRun.SERVER
        // lasts across tests.
        AppRun.SERVER.setSubscribed("1", 12);
        try {
            MainActivity main = AppRun.start();
            openTabs(main);
            // The shown name is the one the server holds for the signed-in account.
            assertEquals("Demo Viewer", ((TextView) main.findViewById(R.id.name_text)).getText().toString());
            assertTrue(((TextView) main.findViewById(R.id.remaining_text)).getText().toString().contains("12"));
        } finally {
            AppRun.SERVER.setSubscribed("1", 0);
        }
    }

    /** J26: a new name and a gallery picture go up as UPDATE_PROFILE; the stored data then shows them. */
    @Test
    public void profileEditSavesNameAndAvatar() throws Exception {
        // A user name unique to this run, so changing the profile leaves the account other tests
        // read untouched; start then finds someone signed in and keeps this account.
        AppRun.signIn("editor" + System.nanoTime());
        MainActivity main = AppRun.start();
        MainTabs tabs = openTabs(main);
        // Kept to show that the saved avatar gives a new url.
        String oldUrl = register(main, "url");
        click(tabs, MainTabs.profileCard, ProfileEditFragment.class);

        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // A media row is inserted so the pick result can point at a real content Uri.
        Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File picture;
        // The media store gives the row a file path in its DATA column, where the picture is then
        // written.
        try (Cursor cursor = main.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            picture = new File(cursor.getString(0));
        }
        picture.getParentFile().mkdirs();
        // A real 8x8 PNG is written so the app can read and upload the chosen image.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.image_card).performClick();
        // The image card starts a pick intent; answering it with the inserted Uri plays the
        // gallery's part.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        ((EditText) main.findViewById(R.id.fragment_profile_name_input)).setText("New Name");
        main.findViewById(R.id.fragment_profile_submit_button).performClick();
        // The stored name changes only once the update's answer is saved.
        AppRun.idleUntil(() -> "New Name".equals(register(main, "name")));
        // The stored url now points under /files/avatar/ and differs from the old one, showing the
        // picture was uploaded.
        assertTrue(register(main, "url").contains("/files/avatar/"));
        assertNotEquals(oldUrl, register(main, "url"));

        // Switching back to info shows the newly stored name.
        click(tabs, MainTabs.cardThree, InfoFragment.class);
        assertEquals("New Name", ((TextView) main.findViewById(R.id.name_text)).getText().toString());
    }

    /** J27: an empty title is stopped in the app; a title goes to the server as a CONTENT_REQUEST. */
    @Test
    public void contentRequestSendsTheTitle() throws Exception {
        MainActivity main = AppRun.start();
        click(openTabs(main), MainTabs.cardOne, RequestFragment.class);
        // The number of content_request records so far; the next record lands at this index.
        int before = AppRun.SERVER.records("content_request").length();
        EditText title = main.findViewById(R.id.text_input);
        main.findViewById(R.id.submit_card).performClick();
        // An empty title fails locally: the error is set on the field at once, with the title
        // string resource as its prefix.
        assertEquals(main.getString(R.string.title) + " نمیتواند خالی باشد !", title.getError().toString());

        // A title unique to this run.
        title.setText("Film " + before);
        ((EditText) main.findViewById(R.id.imdb_input)).setText("tt0000001");
        main.findViewById(R.id.submit_card).performClick();
        AppRun.idleUntil(() -> AppRun.SERVER.records("content_request").length() > before);
        // The record at the old count is the one this submit sent.
        JSONObject sent = AppRun.SERVER.records("content_request").getJSONObject(before);
        assertEquals("Film " + before, sent.getString("title"));
        assertEquals("tt0000001", sent.getString("imdb_id"));
        // The form clears after the server accepts the request.
        AppRun.idleUntil(() -> title.getText().length() == 0);
    }

    /** J27: a title of spaces passes the app's check; the server refuses it and says why. */
    @Test
    public void blankTitleIsRefusedByTheServer() {
        MainActivity main = AppRun.start();
        click(openTabs(main), MainTabs.cardOne, RequestFragment.class);
        int before = AppRun.SERVER.records("content_request").length();
        ((EditText) main.findViewById(R.id.text_input)).setText("   ");
        main.findViewById(R.id.submit_card).performClick();
        // The failure dialog, found by its title view, shows the server's reason.
        AppRun.idleUntil(() -> dialogWith(R.id.title_tv) != null);
        assertEquals("The title is empty.", ((TextView) dialogWith(R.id.title_tv).findViewById(R.id.message_tmp)).getText().toString());
        // The server recorded nothing for the blank title.
        assertEquals(before, AppRun.SERVER.records("content_request").length());
        // Nothing was saved: no success toast, and the typed title stays.
        dialogWith(R.id.title_tv).findViewById(R.id.ok).performClick();
        AppRun.idle();
        // The success toast text is not the latest toast, so no success was shown.
        assertNotEquals("درخواست با موفقیت اضافه شد!", ShadowToast.getTextOfLatestToast());
        assertEquals("   ", ((EditText) main.findViewById(R.id.text_input)).getText().toString());
    }

    /** J26: a save the server never gets is not shown as saved; an image the media store has no path for keeps the form. */
    @Test
    public void profileEditFailuresAreNotShownAsSaved() throws Exception {
        MainActivity main = AppRun.start();
        click(openTabs(main), MainTabs.profileCard, ProfileEditFragment.class);
        // The stored name before the failed save.
        String name = register(main, "name");
        // withServerDown points the app at a closed port for these steps and back at AppRun.SERVER
        // after them.
        AppRun.withServerDown(() -> {
            ((EditText) main.findViewById(R.id.fragment_profile_name_input)).setText("Not Saved");
            main.findViewById(R.id.fragment_profile_submit_button).performClick();
            AppRun.idleUntil(() -> dialogWith(R.id.title_tv) != null);
            dialogWith(R.id.title_tv).findViewById(R.id.ok).performClick();
            AppRun.idle();
        });
        // The failed save shows no success toast and leaves the stored name unchanged.
        assertNotEquals("درخواست با موفقیت انجام شد!", ShadowToast.getTextOfLatestToast());
        assertEquals(name, register(main, "name"));

        // selectedImageFile is static; the file chosen before must survive a pick the app can get
        // no path for.
        File chosen = ProfileEditFragment.selectedImageFile;
        main.findViewById(R.id.image_card).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A content Uri that no media row backs, so no file path can be found for it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://app.none/images/1")));
        assertEquals(chosen, ProfileEditFragment.selectedImageFile);
    }

    /** J31: the QR tab shows a readable QR code. */
    @Test
    public void qrTabShowsACode() throws Exception {
        MainActivity main = AppRun.start();
        click(openTabs(main), MainTabs.cardSeven, QrCodeFragment.class);
        assertTrue(qrText(main.findViewById(R.id.qr_code_image)).startsWith("https://"));
    }

    /** J33: colour, size and on/off are stored and the player reads them; the cache is measured and cleared. */
    @Test
    public void settingsAreStoredForThePlayer() throws Exception {
        MainActivity main = AppRun.start();
        MainTabs tabs = openTabs(main);
        // Writes 2,000,000 bytes into the cache directory so the cache size has something to
        // measure.
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "big.bin"))) {
            out.write(new byte[2_000_000]);
        }
        click(tabs, MainTabs.cardTen, SettingsFragment.class);
        TextView cache = main.findViewById(R.id.textView_cache);
        // The shown size, with its trailing space, reflects the written file.
        assertEquals("2 MB ", cache.getText().toString());

        main.findViewById(R.id.cardView_foreground_color).performClick();
        AppRun.idle();
        Dialog picker = dialogWith(R.id.rv_list);
        RecyclerView swatches = picker.findViewById(R.id.rv_list);
        // Picks the swatch at adapter position 4.
        swatches.findViewHolderForAdapterPosition(4).itemView.performClick();
        swatches.findViewHolderForAdapterPosition(4).itemView.performClick(); // the chosen one again keeps its mark
        AppRun.idle();
        // The picked swatch keeps its check mark after the second click.
        assertEquals(View.VISIBLE, swatches.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.check_card).getVisibility());
        picker.findViewById(R.id.done).performClick();
        // The size-up card is pressed once and the subtitle card turns subtitles off.
        main.findViewById(R.id.cardView_sub_up).performClick();
        main.findViewById(R.id.cardView_sub).performClick();
        AppRun.idle();
        // The sample text takes the colour of the picked swatch.
        assertEquals(Color.parseColor("#F4B528"), ((TextView) main.findViewById(R.id.textView_sample)).getCurrentTextColor());
        // The default of true means this passes only if "subtitle" is stored as false.
        assertFalse(Setting.getPreferencesEnc(main).getBoolean("subtitle", true));

        main.findViewById(R.id.cardView_clear_cache).performClick();
        // Clearing the cache updates the shown size to zero.
        assertEquals("0 MB ", cache.getText().toString());

        // A player started from the stored settings must show the same colour and size.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent(main, PlayerActivity.class)
                .putExtra("url", AppRun.SERVER.baseUrl() + "files/video/a.mp4").putExtra("title", "a")).setup().get();
        TextView subtitle = player.findViewById(R.id.player_subtitle_text);
        assertEquals(Color.parseColor("#F4B528"), subtitle.getCurrentTextColor());
        // The expected size is 21 sp turned into pixels through scaledDensity, with 0.01 allowed
        // for float rounding.
        assertEquals(21 * player.getResources().getDisplayMetrics().scaledDensity, subtitle.getTextSize(), 0.01);
    }

    /** J34: confirming logout signs the user out and opens Login. */
    @Test
    public void logoutOpensLogin() {
        MainActivity main = AppRun.start();
        openTabs(main);
        MainTabs.cardEight.performClick();
        // Confirming in the dialog signs out, starts Login and finishes the main activity.
        dialogWith(R.id.logout).findViewById(R.id.logout).performClick();
        assertFalse(Setting.isLoggedIn(main));
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The logout dialog is no longer showing.
        assertNull(dialogWith(R.id.logout));
    }
}
