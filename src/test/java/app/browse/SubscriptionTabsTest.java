/*
 * Robolectric tests that drive the subscription screens of the account tabs (plan list, voucher,
 * referral and buy history) against the test server that AppRun starts, on a landscape TV-sized
 * screen. Helpers borrowed from AccountTabsTest open the tab host and click a card through to its
 * fragment. The local helpers open the plan list, click a plan and read dialog text. Each test
 * clicks, idles the main looper until a dialog, row or toast appears, then checks dialog text, QR
 * contents, toasts or started intents. Where a check calls Setting.CheckSub, it expects false,
 * because billing stays unpaid.
 */
package app.browse;

import static app.browse.AccountTabsTest.click;
import static app.browse.AccountTabsTest.dialogWith;
import static app.browse.AccountTabsTest.openTabs;
import static app.browse.AccountTabsTest.qrText;
import static app.browse.AccountTabsTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.AppRun;
import app.api.ApiEndpoints;

/** The paying tabs (J28-J30, J32): plans, voucher, referral and buy history; billing answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class SubscriptionTabsTest {

    /**
     * Opens the fourth tab card to SubscriptionFragment and returns its list only once it holds
     * exactly three plans and the third row is laid out, so callers can fetch view holders for
     * positions 0 to 2 without getting null; any other plan count keeps the wait condition false.
     */
    private static RecyclerView plans(MainActivity main) {
        click(openTabs(main), MainTabs.cardFour, SubscriptionFragment.class);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        return list;
    }

    /**
     * Clicks the card inside the row at adapter position plan (0 is the first plan), then waits
     * until a dialog holding info_poster, the payment poster, is up.
     */
    private static void subscribeTo(MainActivity main, RecyclerView list, int plan) {
        list.findViewHolderForAdapterPosition(plan).itemView.findViewById(R.id.card).performClick();
        AppRun.idleUntil(() -> dialogWith(R.id.info_poster) != null);
    }

    /**
     * Both the voucher confirm dialog (found by close) and the error dialog (found by title_tv)
     * carry their text in message_tmp, so this one reader serves both; a dialog without that view
     * makes the cast chain throw.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message_tmp)).getText().toString();
    }

    /** J28: a plan's SUBSCRIBE answer and the pay card show their payment links as QR codes; help opens its page. */
    @Test
    public void plansShowPaymentLinks() throws Exception {
        MainActivity main = AppRun.start();
        RecyclerView list = plans(main);
        // The list is expected to give focus to its first plan card on its own, so the test waits
        // for that before clicking a different plan.
        AppRun.idleUntil(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).isFocused());
        subscribeTo(main, list, 1);
        Dialog poster = dialogWith(R.id.info_poster);
        String link = qrText(poster.findViewById(R.id.info_poster));
        // The signed-in user's id is 1, so the link carries "1/"; the plan at position 1 is
        // expected to end in pack=2, so packs count from 1. Passing the link as the assertion
        // message prints it on failure.
        assertTrue(link, link.startsWith(AppRun.SERVER.baseUrl() + "api/payment/1/") && link.endsWith("pack=2"));
        // Dismisses the first poster before the pay card opens a second one, so the next lookup
        // reads the new poster's QR.
        poster.findViewById(R.id.ok).performClick();

        main.findViewById(R.id.subscribeCard).performClick();
        // The pay card's link is the payment endpoint, then the user id, then the value register
        // returns for "token".
        assertEquals(ApiEndpoints.PAYMENT + "1/" + register(main, "token"), qrText(dialogWith(R.id.info_poster).findViewById(R.id.info_poster)));
        dialogWith(R.id.info_poster).findViewById(R.id.ok).performClick();
        main.findViewById(R.id.helpCard).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(main.getString(R.string.help_url), help.getDataString());
        // Neither link marks the user as subscribed, since no payment is made.
        assertFalse(Setting.CheckSub(main));
    }

    /** J28: a subscribed user paying to extend keeps the payment poster past its check. */
    @Test
    public void subscribedUserKeepsThePoster() {
        // Makes the server report user 1 as subscribed for 30; the finally block sets it back to
        // 0, so later tests see an unsubscribed user.
        AppRun.SERVER.setSubscribed("1", 30);
        try {
            MainActivity main = AppRun.start();
            plans(main);
            main.findViewById(R.id.subscribeCard).performClick();
            // Advances the main looper by 11 seconds of virtual time, past the poster's check,
            // before asserting that the poster is still open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertTrue(dialogWith(R.id.info_poster).isShowing());
        } finally {
            AppRun.SERVER.setSubscribed("1", 0);
        }
    }

    /** J32: a plan asked for shows in the buy history, pending as billing is unpaid. */
    @Test
    public void buyHistoryShowsThePurchase() {
        // A name made unique with nanoTime gives a fresh user whose buy history starts empty,
        // which is why exactly one row is expected.
        AppRun.signIn("buyer" + System.nanoTime());
        MainActivity main = AppRun.start();
        subscribeTo(main, plans(main), 0);
        dialogWith(R.id.info_poster).findViewById(R.id.ok).performClick();
        // Clicking OK on the poster leaves the tab host shown, and its ninth card opens the
        // history.
        click((MainTabs) AppRun.shown(main), MainTabs.cardNine, BuyHistoryFragment.class);
        RecyclerView rows = main.findViewById(R.id.list);
        AppRun.idleUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, rows.getAdapter().getItemCount());
        TextView title = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ptitle);
        TextView status = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status);
        assertEquals("One month", title.getText().toString());
        // The request was recorded, but billing never pays it, so its status stays pending.
        assertEquals("pending", status.getText().toString());
    }

    /** J29: a voucher from the data is checked, confirmed and sent as SUBSCRIPTION; billing leaves it unpaid. */
    @Test
    public void voucherIsCheckedAndConfirmed() {
        MainActivity main = AppRun.start();
        click(openTabs(main), MainTabs.cardFive, VoucherFragment.class);
        ((EditText) main.findViewById(R.id.bar)).setText("WELCOME30");
        main.findViewById(R.id.submit_card).performClick();
        // A dialog with a close view is the confirm step, which only a known voucher reaches.
        AppRun.idleUntil(() -> dialogWith(R.id.close) != null);
        Dialog confirm = dialogWith(R.id.close);
        assertEquals("One month", message(confirm));
        confirm.findViewById(R.id.ok).performClick();
        // Waits for the confirm dialog to close, so the activation call has answered before the
        // toast is read.
        AppRun.idleUntil(() -> !confirm.isShowing());
        assertEquals("بسته اشتراک مورد نظر با موفقیت فعال شد!", ShadowToast.getTextOfLatestToast());
        // Activation shows the success toast, yet the days text reads FINISH and CheckSub stays
        // false, because billing leaves the subscription unpaid.
        assertEquals("FINISH", main.subscriptionDaysText.getText().toString());
        assertFalse(Setting.CheckSub(main));
    }

    /** J29: a confirmed voucher whose SUBSCRIPTION call fails is not shown as activated. */
    @Test
    public void failedActivationIsNotShownAsDone() throws Exception {
        MainActivity main = AppRun.start();
        click(openTabs(main), MainTabs.cardFive, VoucherFragment.class);
        ((EditText) main.findViewById(R.id.bar)).setText("WELCOME30");
        main.findViewById(R.id.submit_card).performClick();
        AppRun.idleUntil(() -> dialogWith(R.id.close) != null);
        // The confirm click sends SUBSCRIPTION while the server is down, so an error dialog
        // (title_tv) appears and is dismissed; AppRun.idle drains pending work before the server
        // comes back.
        AppRun.withServerDown(() -> {
            dialogWith(R.id.close).findViewById(R.id.ok).performClick();
            AppRun.idleUntil(() -> dialogWith(R.id.title_tv) != null);
            dialogWith(R.id.title_tv).findViewById(R.id.ok).performClick();
            AppRun.idle();
        });
        // The latest toast must not be the success text that the voucher test expects.
        assertNotEquals("بسته اشتراک مورد نظر با موفقیت فعال شد!", ShadowToast.getTextOfLatestToast());
    }

    /** J29: an unknown voucher is refused with the server's message and no confirm dialog. */
    @Test
    public void unknownVoucherIsRefused() {
        MainActivity main = AppRun.start();
        click(openTabs(main), MainTabs.cardFive, VoucherFragment.class);
        ((EditText) main.findViewById(R.id.bar)).setText("NOPE1");
        main.findViewById(R.id.submit_card).performClick();
        AppRun.idleUntil(() -> dialogWith(R.id.title_tv) != null);
        assertEquals("Unknown voucher code.", message(dialogWith(R.id.title_tv)));
        // A refused code must never reach the confirm step.
        assertNull(dialogWith(R.id.close));
    }

    /** J30: the referral tab shows the user's code and count; a friend's code is saved once, then refused. */
    @Test
    public void referralCodeIsShownAndSubmitted() {
        String name = "friend" + System.nanoTime();
        AppRun.signIn(name);
        MainActivity main = AppRun.start();
        click(openTabs(main), MainTabs.cardSix, ReferralFragment.class);
        TextView code = main.findViewById(R.id.bar);
        // The user's own code is expected to begin with the upper-cased sign-in name; the wait
        // ends once the server's answer fills it in.
        AppRun.idleUntil(() -> code.getText().toString().startsWith(name.toUpperCase()));
        // A new user has not referred anyone yet, so the count is 0.
        assertEquals("0", ((TextView) main.findViewById(R.id.staff)).getText().toString());

        EditText input = main.findViewById(R.id.text_input);
        input.setText("SARA02");
        main.findViewById(R.id.submit_card).performClick();
        // The field is cleared only after a successful submit, so an empty input marks the
        // server's answer.
        AppRun.idleUntil(() -> input.getText().length() == 0);
        assertEquals(main.getString(R.string.referral_success), ShadowToast.getTextOfLatestToast());
        assertNull(dialogWith(R.id.title_tv));

        // The same user submits again; it is refused because the user has already used a referral
        // code, whatever the code.
        input.setText("SARA02");
        main.findViewById(R.id.submit_card).performClick();
        AppRun.idleUntil(() -> dialogWith(R.id.title_tv) != null);
        assertEquals("A referral code was already used.", message(dialogWith(R.id.title_tv)));
    }
}
