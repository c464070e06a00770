/*
 * Checks the browser's sharing paths under Robolectric against a stub server. setUp prepares the
 * app for the server's address and starts BrowserActivity with PAGE as its "url" extra, and
 * tearDown stops the server. One test shares through the menu's share sheet. The other uses the
 * selection menu of the current tab's web view, where tapLinkAction taps an entry and then makes
 * the JSInterface callback itself, as the page's script would. Both tests then read the intents
 * and toasts the browser produced.
 */
package com.solsatra.qpbrowser;

import static com.tormetra.publiccode.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.solsatra.qpbrowser.core.controller.BrowserController2;
import com.solsatra.qpbrowser.core.controller.Tab;
import com.solsatra.qpbrowser.view.BrowserWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The address loaded in the current tab, which must appear in the text of the system share.
     */
    private static final String PAGE = "https://example.com/story/7.html";
    private StubServer server;
    private BrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BrowserTestSupport.newProcess(server.baseUrl(), true);
        BrowserTestSupport.setUpAsSplash(true);
        browser = BrowserTestSupport.startBrowser(new Intent().putExtra("url", PAGE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The menu's share sheet (its entry menu_history_layout), as the bottom bar's menu button opens it. */
    private Dialog openShareSheet() throws Exception {
        // The menu button opens one dialog and its menu_history_layout entry opens another, so the
        // latest dialog after the second click is the share sheet.
        browser.findViewById(R.id.bottom_bar_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_history_layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pageShareToWeChatEndsCancelledAndTheSystemShareCarriesThePage() throws Exception {
        // The WeChat share ends with the "分享取消" toast, which the test waits for rather than
        // expecting at once.
        openShareSheet().findViewById(R.id.webSite_url_popup_wechat).performClick();
        waitFor(() -> "分享取消".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh sheet is opened because the first one was used. The Weibo entry starts the
        // system chooser, whose EXTRA_INTENT is the ACTION_SEND intent.
        openShareSheet().findViewById(R.id.webSite_url_popup_sinaweibo).performClick();
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(PAGE));
    }

    /** The page's selection menu as the web view starts it: its copy entry and the text assistant. */
    private static final class SelectionMenu implements ActionMode.Callback {
        /**
         * The entry the web view passed on to this callback; null until one is clicked.
         */
        MenuItem systemAction;

        @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The menu as the page builds it before the browser changes it. The test expects copy
            // to stay and textAssist to give way to the three link actions.
            menu.add(Menu.NONE, android.R.id.copy, 0, "复制");
            menu.add(Menu.NONE, android.R.id.textAssist, 1, "智能助手");
            return true;
        }
        /**
         * Returning false tells the action mode that the menu was left unchanged.
         */
        @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
        @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) { systemAction = item; return true; }
        @Override public void onDestroyActionMode(ActionMode mode) { }
    }

    /** Taps the entry of a selected link, and answers the selection script as the page does. */
    private static void tapLinkAction(BrowserWebView web, String action, String link) throws Exception {
        // Each call starts a new floating action mode, so the entries are built again for every
        // tap.
        ActionMode mode = web.startActionMode(new SelectionMenu(), ActionMode.TYPE_FLOATING);
        Menu menu = mode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // MenuItem has no click method, so the item's class's public invoke() is called
            // through reflection, as a tap on the entry would.
            if (action.equals(item.getTitle().toString())) item.getClass().getMethod("invoke").invoke(item);
        }
        // The test calls the web view's JSInterface object's callback(link, action) itself.
        // setAccessible lets the reflective call through even if that class is not public.
        Object page = shadowOf(web).getJavascriptInterface("JSInterface");
        Method callback = page.getClass().getMethod("callback", String.class, String.class);
        callback.setAccessible(true);
        callback.invoke(page, link, action);
        // Lets the work posted by the callback run before the caller checks tabs and intents.
        BrowserTestSupport.idle(5);
    }

    @Test
    public void linkMenuCopiesSharesAndOpensInANewOrBackgroundTab() throws Exception {
        BrowserController2 controller = BrowserTestSupport.controller(browser);
        Tab page = controller.getCurrentTab();
        BrowserWebView web = page.getWebView();
        // the link actions take the place of the selection menu's entries; copy stays the web view's own
        SelectionMenu selection = new SelectionMenu();
        // Reads the titles in menu order, after the web view has had its say in building the menu.
        Menu menu = web.startActionMode(selection, ActionMode.TYPE_FLOATING).getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) titles.append(menu.getItem(i).getTitle()).append(' ');
        assertEquals("复制 分享 打开网址 后台打开 ", titles.toString());
        // The copy entry reaches SelectionMenu.onActionItemClicked, which shows that copy is still
        // the web view's own handling.
        menu.getItem(0).getClass().getMethod("invoke").invoke(menu.getItem(0));
        assertEquals("复制", selection.systemAction.getTitle().toString());

        tapLinkAction(web, "分享", "example.org/a");
        // Sharing evaluates a script in the page that names the action, and the chooser's text is
        // the link exactly as passed in.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("分享"));
        Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("example.org/a", send.getStringExtra(Intent.EXTRA_TEXT));

        int tabs = controller.getTabManager().getTabCount();
        tapLinkAction(web, "后台打开", "example.org/b");
        assertEquals(tabs + 1, controller.getTabManager().getTabCount());
        assertSame(page, controller.getCurrentTab());
        Tab background = controller.getTabManager().getTab(tabs);
        assertEquals("http://example.org/b", shadowOf(background.getWebView()).getLastLoadedUrl());

        // Opening an address adds a second tab and makes it current, loading the address
        // unchanged.
        tapLinkAction(web, "打开网址", "https://example.org/c");
        assertEquals(tabs + 2, controller.getTabManager().getTabCount());
        assertEquals("https://example.org/c", shadowOf(controller.getCurrentTab().getWebView()).getLastLoadedUrl());
    }
}
