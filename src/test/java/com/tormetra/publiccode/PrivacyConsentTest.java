/*
 * Robolectric tests for the privacy consent dialog and the agreement pages it links to.
 * showPrivacyDialog returns whether it showed a dialog, and ConfigPrefs keeps the answer: a
 * refusal lets the dialog show again, while an agreement stops it. Listener callbacks are appended
 * to a list so the order of answers can be checked. Link clicks start UserAgreementActivity, which
 * the tests then build from the started intent to check its title, page and night colors.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.view.PrivacyProtocolHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    private final Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds listener calls in order; an empty list means the dialog got no answer.
     */
    private final List<String> heard = new ArrayList<>();
    private final PrivacyProtocolHelper.PrivacyProtocolListener listener = new PrivacyProtocolHelper.PrivacyProtocolListener() {
        @Override
        public void onAgree() {
            heard.add("agree");
        }

        @Override
        public void onRefuse() {
            heard.add("refuse");
        }
    };

    private Dialog show() {
        // A true result means the helper chose to show a dialog, which getLatestDialog then
        // returns.
        assertTrue(PrivacyProtocolHelper.showPrivacyDialog(splash, listener));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void refusingAsksAgainNextTimeAgreeingIsKept() {
        Dialog first = show();
        first.findViewById(R.id.privacy_protocol_dialog_exit).performClick();
        assertFalse(first.isShowing());
        // A refusal leaves the stored consent false, so the next show() still succeeds.
        assertFalse(ConfigPrefs.isPrivateStartCounts(splash));

        Dialog second = show();
        second.findViewById(R.id.privacy_protocol_dialog_sure).performClick();
        assertFalse(second.isShowing());
        assertTrue(ConfigPrefs.isPrivateStartCounts(splash));
        assertEquals(List.of("refuse", "agree"), heard);
        // After agreement the helper returns false and shows nothing.
        assertFalse("not asked again", PrivacyProtocolHelper.showPrivacyDialog(splash, listener));
    }

    @Test
    public void eachLinkOpensItsAgreementPage() {
        TextView detail = show().findViewById(R.id.privacy_protocol_dialog_detail);
        Spanned text = (Spanned) detail.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The detail text carries exactly two clickable spans; the loop treats the first as the
        // privacy policy and the second as the service agreement.
        assertEquals(2, links.length);
        String[][] pages = {
                {"隐私政策", "http://browser.example/hwz/about/privacy_com.solsatra.qpbrowser.html"},
                {"服务协议", "http://browser.example/hwz/about/xieyi_com.solsatra.qpbrowser.html"}};
        for (String[] page : pages) {
            ClickableSpan link = links[page[0].equals("隐私政策") ? 0 : 1];
            String linkText = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            // Checks that each span covers text containing its page title, so spans and titles
            // line up.
            assertTrue(linkText, linkText.contains(page[0]));
            link.onClick(detail);
            Intent started = shadowOf(splash).getNextStartedActivity();
            assertEquals(UserAgreementActivity.class.getName(), started.getComponent().getClassName());
            // The intent carries the title and URL as a two-element string array.
            assertArrayEquals(page, started.getStringArrayExtra("AgreementInfo"));
            // With a default of true, a missing extra fails this check, so false must be set
            // explicitly.
            assertFalse(started.getBooleanExtra("isNight", true));

            // Building the activity from the started intent checks that it shows the title and
            // loads the URL in its WebView.
            UserAgreementActivity shown = Robolectric.buildActivity(UserAgreementActivity.class, started).setup().get();
            assertEquals(page[0], ((TextView) shown.findViewById(R.id.title_title_tv)).getText().toString());
            assertEquals(page[1], shadowOf((WebView) shown.findViewById(R.id.allagreement_webview)).getLastLoadedUrl());
        }
        // Opening the links neither agrees nor refuses.
        assertTrue(heard.isEmpty());

        // the user centre opens it in night mode
        PrivacyProtocolHelper.openUserAgreement(splash, 2, true);
        UserAgreementActivity night = Robolectric.buildActivity(UserAgreementActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals(Color.parseColor("#8a8a8a"), ((TextView) night.findViewById(R.id.title_title_tv)).getCurrentTextColor());
    }
}
