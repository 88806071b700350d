/*
 * Drives the account binding list. A row click opens that service's sign-in dialog, which holds a
 * WebView. The test hands the dialog's WebViewClient the URL the sign-in page would redirect to,
 * carrying either a token in the fragment or an error in the query. Each test waits for the dialog
 * to close, then checks UserDbUtils for the binding and the user's nickname, avatar file and
 * points, plus the row's on/off switch. Row 0 is stored as binding type 1 and row 2 as type 3.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.database.UserDbUtils;
import com.callanix.talent.view.control.CommonOffOnButton;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.callanix.talent.view.settings.SettingBindingListActivity;
import com.callanix.talent.view.settings.SettingBindingRenrenDialog;
import com.callanix.talent.view.settings.SettingBindingSinaWeiBoDialog;
import com.zalvedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Binding Sina Weibo and Renren through their OAuth redirects, unbinding, and a redirect with an error. */
public class BindingTest extends AppTestBase {

    /**
     * Only the part after this base varies between tests: a fragment with a token, or a query with
     * an error.
     */
    private static final String REDIRECT = "http://redirect.example";

    @Test
    public void sinaRedirectWithTokenBindsWithNicknameAvatarAndPointsThenUnbinds() throws Exception {
        SettingBindingListActivity activity = openFromTheDrawer();
        ListView list = activity.findViewById(R.id.setting_binding_list_view);
        // Read before binding: the user is looked up by this id later, and the points after
        // binding are compared with this value.
        int userId = LoginSession.getInstance().getUserId();
        int points = LoginSession.getInstance().getUserInfo().getClockIntegral();
        // The switch starts off, so the on state seen after the redirect comes from the binding
        // itself.
        assertFalse(bindingSwitch(list, 0).isCurrentStatusOn());

        Dialog dialog = openSinaDialog(list);
        // The fragment holds the token, its lifetime in seconds (86400 is one day) and a uid. The
        // nickname and avatar asserted below are not in the URL, so they must be fetched after the
        // token arrives.
        redirect(dialog, REDIRECT + "#access_token=standin-token-1&expires_in=86400&uid=1001");
        waitFor(() -> !dialog.isShowing());

        assertTrue(UserDbUtils.getInstance(activity).isBinded(userId, 1));
        User user = UserDbUtils.getInstance(activity).getUserByUserId(userId);
        assertEquals("闹钟达人小明", user.getNickName());
        // Only a file name is kept in the user record; the image itself must exist as a file under
        // DIR_HEADER_IMAGE.
        assertTrue(new File(ZalveDorApp.DIR_HEADER_IMAGE + user.getHeaderImage()).isFile());
        assertTrue(LoginSession.getInstance().getUserInfo().getClockIntegral() > points);
        assertTrue(bindingSwitch(list, 0).isCurrentStatusOn());

        // A click on a bound row unbinds at once, with no dialog. bindingSwitch goes through
        // row(), which idles the looper so the list has redrawn before the switch is read.
        list.performItemClick(row(list, 0), 0, 0);
        assertFalse(UserDbUtils.getInstance(activity).isBinded(userId, 1));
        assertFalse(bindingSwitch(list, 0).isCurrentStatusOn());
    }

    @Test
    public void redirectWithErrorBindsNothing() throws Exception {
        SettingBindingListActivity activity = Robolectric.buildActivity(SettingBindingListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.setting_binding_list_view);

        Dialog dialog = openSinaDialog(list);
        // The error arrives in the query string instead of a token in the fragment. The dialog
        // must still close, but nothing is stored and the switch stays off.
        redirect(dialog, REDIRECT + "?error=invalid_request&error_code=21330");
        waitFor(() -> !dialog.isShowing());

        // waitFor does not fail on timeout, so the closed dialog is asserted here.
        assertFalse(dialog.isShowing());
        assertFalse(UserDbUtils.getInstance(activity).isBinded(LoginSession.getInstance().getUserId(), 1));
        assertFalse(bindingSwitch(list, 0).isCurrentStatusOn());
    }

    /** Starts the app as the launcher does and opens the binding list from the My Clocks footer. */
    private static SettingBindingListActivity openFromTheDrawer() throws InterruptedException {
        ActivityController<ZalveDorActivity> splash = Robolectric.buildActivity(ZalveDorActivity.class).setup();
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the splash's intent off the queue, unlike the peek used
        // while waiting.
        ZalveDorMainActivity main = Robolectric.buildActivity(ZalveDorMainActivity.class,
                shadowOf(splash.get()).getNextStartedActivity()).setup().get();
        // The click only records a started intent; Robolectric does not launch it, so the list
        // activity is built from that intent by hand.
        main.findViewById(R.id.my_clocks_settings_bingding_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingBindingListActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(SettingBindingListActivity.class, open).setup().get();
    }

    @Test
    public void renrenRedirectTakenOverFromTheWebViewBindsWithItsNickname() throws Exception {
        SettingBindingListActivity activity = Robolectric.buildActivity(SettingBindingListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.setting_binding_list_view);
        int userId = LoginSession.getInstance().getUserId();

        // Renren is row 2 and its binding is stored as type 3.
        Dialog dialog = openDialog(list, 2, SettingBindingRenrenDialog.class);
        WebView webView = dialog.findViewById(R.id.setting_binding_web_view);
        // Renren's dialog takes the redirect over when the WebView is about to load it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "http://graph.renren.com/oauth/login_success.html#access_token=standin-token-2&expires_in=86400");
        waitFor(() -> !dialog.isShowing());

        assertTrue(UserDbUtils.getInstance(activity).isBinded(userId, 3));
        // As with Sina, the nickname is not in the redirect URL, so it comes from a request made
        // after the token arrives.
        assertEquals("早起的小红", UserDbUtils.getInstance(activity).getUserByUserId(userId).getNickName());
        assertTrue(bindingSwitch(list, 2).isCurrentStatusOn());
    }

    private static Dialog openSinaDialog(ListView list) {
        return openDialog(list, 0, SettingBindingSinaWeiBoDialog.class);
    }

    private static Dialog openDialog(ListView list, int row, Class<? extends Dialog> type) {
        // performItemClick needs the row's view, which exists only after row() has let the list
        // lay out.
        list.performItemClick(row(list, row), row, row);
        // The shown dialogs can include earlier ones, so both the type and isShowing are checked
        // to find the dialog this click opened.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** Hands the dialog's WebViewClient the address the sign-in page redirects to. */
    private static void redirect(Dialog dialog, String url) {
        WebView webView = dialog.findViewById(R.id.setting_binding_web_view);
        // The Sina dialog reacts when a page starts loading, while Renren's reacts in
        // shouldOverrideUrlLoading, so the two tests call different WebViewClient hooks.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    private static View row(ListView list, int row) {
        // Idles first so pending adapter changes are laid out. getChildAt counts visible children
        // only, so a row index equals a list position only while the list is scrolled to the top.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(row);
    }

    private static CommonOffOnButton bindingSwitch(ListView list, int row) {
        // This on/off button in the row shows whether that service is bound.
        return row(list, row).findViewById(R.id.setting_binding_list_item_binding_button);
    }
}
