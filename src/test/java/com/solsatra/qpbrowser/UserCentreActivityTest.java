/*
 * Tests the user centre under Robolectric, with StubServerTest's server and context. open builds
 * the activity before each test with the "from" extra set to 10. Sign-in is driven either by
 * tapping the login buttons, which here end cancelled, or by calling authListener directly with a
 * platform's result. The tests then check the loading overlay, the shown name, the stored login
 * type, the started activities and the server's recorded requests.
 */
package com.solsatra.qpbrowser;

import static com.tormetra.publiccode.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.tormetra.publiccode.StubServerTest;
import com.tormetra.publiccode.UserAgreementActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserCentreActivityTest extends StubServerTest {

    /**
     * Rebuilt for each test by open.
     */
    private UserCentreActivity centre;

    @Before
    public void open() throws Exception {
        // as the menu opens it
        Intent intent = new Intent(context, UserCentreActivity.class).putExtra("from", 10);
        centre = Robolectric.buildActivity(UserCentreActivity.class, intent).setup().get();
    }

    /**
     * The user name field, which shows a placeholder until a sign-in completes.
     */
    private String name() {
        return ((TextView) centre.findViewById(R.id.userNameTv)).getText().toString();
    }

    @Test
    public void signInEndsCancelledAndTheLinksOpenTheAgreements() {
        // A tap shows the loading overlay at once. Once the main looper idles, the sign-in has
        // ended cancelled: the overlay is gone, the placeholder name stays and the stored login
        // type is still 0.
        centre.findViewById(R.id.wechatLayout).performClick();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.loadingLay).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, centre.findViewById(R.id.loadingLay).getVisibility());
        assertEquals("立即登录,保存收藏网址", name());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.qqLayout).getVisibility());
        assertEquals(0, PreferenceStore.getUserLoginType(context));
        // without the agreement ticked nobody is asked
        ((CheckBox) centre.findViewById(R.id.privacy_user_agreement_cb)).setChecked(false);
        // With the agreement box unticked, the tap only shows a toast and never shows the loading
        // overlay.
        centre.findViewById(R.id.qqLayout).performClick();
        assertEquals(View.GONE, centre.findViewById(R.id.loadingLay).getVisibility());
        assertEquals("请勾选同意服务协议及隐私政策", ShadowToast.getTextOfLatestToast());

        // The two links pair with the two page paths by index, and each must start
        // UserAgreementActivity.
        int[] links = {R.id.money_activity_user_Agreement, R.id.money_activity_registered_Agreement};
        String[] pages = {"/privacy_", "/xieyi_"};
        for (int i = 0; i < 2; i++) {
            centre.findViewById(links[i]).performClick();
            Intent agreement = shadowOf(centre).getNextStartedActivity();
            assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
            String[] info = agreement.getStringArrayExtra("AgreementInfo");
            // The second entry of AgreementInfo must contain the page path followed by the package
            // name, e.g. "/privacy_" + package.
            assertTrue(info[1], info[1].contains(pages[i] + context.getPackageName()));
        }
    }

    @Test
    public void aSignInThatFailsWithoutAMessageEndsTheWait() {
        centre.findViewById(R.id.loadingLay).setVisibility(View.VISIBLE);   // as a tap on a login button shows it
        // A failure with a Throwable that has no message must still hide the overlay.
        centre.authListener.onError(SHARE_MEDIA.QQ, 0, new Throwable());
        assertEquals(View.GONE, centre.findViewById(R.id.loadingLay).getVisibility());
    }

    @Test
    public void aReplyWithoutTheCollectCountEndsTheWait() throws Exception {
        // The sign-in reply carries code and uid but no collectcount.
        server.setData("appsettings.22", "{\"code\":1,\"uid\":\"u-1\"}");
        centre.findViewById(R.id.loadingLay).setVisibility(View.VISIBLE);   // as a tap on a login button shows it
        // The profile map is passed as the platform's success result, with an empty icon address.
        centre.authListener.onComplete(SHARE_MEDIA.QQ, 2, Map.of("openid", "o-1", "name", "小明", "iconurl", ""));
        // The reply is handled asynchronously, so the test waits for the overlay to go.
        waitFor(() -> centre.findViewById(R.id.loadingLay).getVisibility() == View.GONE);
    }

    @Test
    public void continuingTheLoginOfAnAccountBeingCancelledWithdrawsTheCancellation() throws Exception {
        // losetype 1 marks the account as being cancelled, which brings up the withdraw dialog.
        // Given openid o-1 the expected uid is "u-o-1", so the server fills ${openid} from the
        // request.
        server.setData("appsettings.22", "{\"code\":1,\"uid\":\"u-${openid}\",\"collectcount\":3,\"losetype\":1}");
        // the platform's sign-in succeeds (the stand-in's never does) and hands over the profile
        centre.authListener.onComplete(SHARE_MEDIA.WEIXIN, 2, Map.of("openid", "o-1", "name", "小明", "iconurl", ""));
        // Waits until the dialog is showing, since the server's reply arrives asynchronously.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog withdraw = ShadowDialog.getLatestDialog();
        withdraw.findViewById(R.id.btn_can_login_sure).performClick();   // 继续登录: no cancellation wizard

        // No activity is started, and the dialog is gone.
        assertNull(shadowOf(centre).getNextStartedActivity());
        assertFalse(withdraw.isShowing());
        waitFor(() -> name().equals("小明"));
        // The withdrawal reaches /browser/cancellogout with the uid from the sign-in reply.
        assertEquals("u-o-1", server.requests("/browser/cancellogout").get(0).param("uid"));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.logoutLayout).getVisibility());
        // After the login, the logout entry is shown and the stored login type is 1.
        assertEquals(1, PreferenceStore.getUserLoginType(context));
    }
}
