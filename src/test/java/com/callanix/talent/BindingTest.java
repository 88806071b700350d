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
import com.callanix.talent.view.settings.SettingBindingSinaWeiBoDialog;
import com.zalvedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J16: binding Sina Weibo through its OAuth redirect, unbinding, and a redirect with an error. */
public class BindingTest extends AppTestBase {

    private static final String REDIRECT = "http://redirect.example";

    @Test
    public void sinaRedirectWithTokenBindsWithNicknameAvatarAndPointsThenUnbinds() throws Exception {
        SettingBindingListActivity activity = openFromTheDrawer();
        ListView list = activity.findViewById(R.id.setting_binding_list_view);
        int userId = LoginSession.getInstance().getUserId();
        int points = LoginSession.getInstance().getUserInfo().getClockIntegral();
        assertFalse(sinaSwitch(list).isCurrentStatusOn());

        Dialog dialog = openSinaDialog(list);
        redirect(dialog, REDIRECT + "#access_token=standin-token-1&expires_in=86400&uid=1001");
        waitFor(() -> !dialog.isShowing());

        assertTrue(UserDbUtils.getInstance(activity).isBinded(userId, 1));
        User user = UserDbUtils.getInstance(activity).getUserByUserId(userId);
        assertEquals("闹钟达人小明", user.getNickName());
        assertTrue(new File(ZalveDorApp.DIR_HEADER_IMAGE + user.getHeaderImage()).isFile());
        assertTrue(LoginSession.getInstance().getUserInfo().getClockIntegral() > points);
        assertTrue(sinaSwitch(list).isCurrentStatusOn());

        list.performItemClick(sinaRow(list), 0, 0);
        assertFalse(UserDbUtils.getInstance(activity).isBinded(userId, 1));
        assertFalse(sinaSwitch(list).isCurrentStatusOn());
    }

    @Test
    public void redirectWithErrorBindsNothing() throws Exception {
        SettingBindingListActivity activity = Robolectric.buildActivity(SettingBindingListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.setting_binding_list_view);

        Dialog dialog = openSinaDialog(list);
        redirect(dialog, REDIRECT + "?error=invalid_request&error_code=21330");
        waitFor(() -> !dialog.isShowing());

        assertFalse(dialog.isShowing());
        assertFalse(UserDbUtils.getInstance(activity).isBinded(LoginSession.getInstance().getUserId(), 1));
        assertFalse(sinaSwitch(list).isCurrentStatusOn());
    }

    /** Starts the app as the launcher does and opens the binding list from the My Clocks footer. */
    private static SettingBindingListActivity openFromTheDrawer() throws InterruptedException {
        ActivityController<ZalveDorActivity> splash = Robolectric.buildActivity(ZalveDorActivity.class).setup();
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        ZalveDorMainActivity main = Robolectric.buildActivity(ZalveDorMainActivity.class,
                shadowOf(splash.get()).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.my_clocks_settings_bingding_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingBindingListActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(SettingBindingListActivity.class, open).setup().get();
    }

    private static Dialog openSinaDialog(ListView list) {
        list.performItemClick(sinaRow(list), 0, 0);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SettingBindingSinaWeiBoDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("the Sina binding dialog is not shown");
    }

    /** Hands the dialog's WebViewClient the address the sign-in page redirects to. */
    private static void redirect(Dialog dialog, String url) {
        WebView webView = dialog.findViewById(R.id.setting_binding_web_view);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    private static View sinaRow(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0);
    }

    private static CommonOffOnButton sinaSwitch(ListView list) {
        return sinaRow(list).findViewById(R.id.setting_binding_list_item_binding_button);
    }
}
