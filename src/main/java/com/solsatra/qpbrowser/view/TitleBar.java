/*
 * Builds the browser's top bar, which moves between a home bar with a search field and scan
 * button, a page bar that shows the title with reload and stop icons, a URL entry bar, and a
 * slide-in search panel. setModeAndFocus is the one switch that shows and hides these views and
 * records currentMode. updateTabInfo, switchToDefaultMode and the focus and click handlers all go
 * through it. Typed, suggested or pasted text becomes a URL in navigateTo, or a search URL in
 * searchWithEngine, and is loaded in the controller's current tab before closeInput runs. The
 * constructor runs init, which inflates the layout and wires the shared handlers; that must finish
 * before any other method touches the child views. Camera permission for the QR scanner is
 * requested through EasyPermissions, and onRequestPermissionsResult hands the results back to the
 * callbacks here.
 */
package com.solsatra.qpbrowser.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.solsatra.qpbrowser.BrowserActivity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.ZxingCaptureActivity;
import com.solsatra.qpbrowser.core.controller.BrowserController;
import com.solsatra.qpbrowser.core.controller.BrowserController3;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.core.controller.Tab;
import com.solsatra.qpbrowser.entity.TitleEnum;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.LogUtil;
import com.solsatra.qpbrowser.utils.Permissions;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.ViewAnimationUtil;
import com.solsatra.qpbrowser.view.dialog.PermissionDialog;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

import pub.devrel.easypermissions.EasyPermissions;

public class TitleBar extends RelativeLayout implements EasyPermissions.PermissionCallbacks {

    /**
     * setModeAndFocus shows indexBar on the home page, searchBarLayout on a loaded page and
     * inputBar while a URL is being edited; searchPanel is a separate overlay tracked by
     * searchPanelVisible.
     */
    private View indexBar;
    private View searchPanel;
    private View inputBar;
    private View searchBarLayout;

    /**
     * Opens the search panel when clicked, with an empty field and the keyboard raised.
     */
    public Button searchButton;
    /**
     * urlInput's text watcher sets this label, and ClickHandler.handleActionButton reads the label
     * to decide whether a click cancels, goes to the URL or searches.
     */
    private Button actionButton;

    private RelativeLayout urlBarLayout;

    private EditText homeInput;
    /**
     * The URL entry field, also read by the key handler, the paste menu and appendText.
     */
    public EditText urlInput;
    private EditText searchEdit;
    private EditText urlTitleInput;

    private ImageView reloadIcon;
    private ImageView stopIcon;
    private ImageView clearUrlButton;

    private View scanButton;
    private Button searchSubmitButton;
    private Button searchCancelButton;

    private RelativeLayout urlInputContainer;
    /**
     * Filled during init so applyThemeColors can restyle them together: editTexts holds homeInput
     * and urlInput, and buttons holds actionButton and the two search-panel buttons.
     */
    private List<EditText> editTexts = new ArrayList<EditText>();
    private List<Button> buttons = new ArrayList<Button>();
    private FrameLayout backgroundLayout;
    private PageProgressView progressView;

    /**
     * Null until the first WEBSITE, HOME, INPUTURL or SEARCH switch, and while it is null an INDEX
     * request is ignored.
     */
    private TitleEnum currentMode;
    /**
     * Only switchToDefaultMode reads the current tab from here; every other tab lookup goes
     * through controller.
     */
    private BrowserController3 tabManager;

    private PermissionDialog permissionDialog;
    /**
     * Set by showSearchPanel and cleared by hideSearchPanel; the SEARCH case of setModeAndFocus
     * shows the panel without touching it.
     */
    private boolean searchPanelVisible;
    private Context context;
    /**
     * Set when Enter submits a valid URL, so the next click on urlInput clears the flag instead of
     * raising the keyboard again.
     */
    private boolean searchPending = false;
    private BrowserController controller;
    private ClickHandler clickListener;
    private FocusHandler focusListener;
    private KeyHandler keyListener;
    /**
     * Assigned only in setupPasteMenu, which initViews calls on API 23 and above.
     */
    private ClipboardManager clipboardManager;
    /**
     * Wires the home bar: tapping homeInput switches to HOME mode, which opens the URL entry bar,
     * and the QR button uses the shared click handler, so clickListener must already exist, as
     * initViews creates it first.
     */
    private void initHomeView() {
        indexBar = findViewById(R.id.home_out_layout);
        homeInput = findViewById(R.id.search);

        editTexts.add(homeInput);

        homeInput.clearFocus();
        homeInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserApplication.isLocationEnabled = true;
                setMode(TitleEnum.HOME);
            }
        });

        scanButton = findViewById(R.id.home_qrcode);

        homeInput.setLongClickable(false);

        scanButton.setOnClickListener(clickListener);
    }

    /**
     * Wires the URL entry bar; the text watcher keeps actionButton's label and the clear icon in
     * step with the typed text.
     */
    private void initUrlInput() {
        inputBar = findViewById(R.id.url_bar_layout);
        urlInput = findViewById(R.id.url_bar_input);

        editTexts.add(urlInput);

        urlInputContainer = findViewById(R.id.url_bar_input_container);
        clearUrlButton = findViewById(R.id.url_bar_clear);
        actionButton = findViewById(R.id.action_button);

        buttons.add(actionButton);

        urlInputContainer.setOnClickListener(clickListener);
        clearUrlButton.setOnClickListener(clickListener);

        actionButton.setOnClickListener(clickListener);
        urlInput.setOnClickListener(clickListener);
        urlInput.setOnKeyListener(keyListener);
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: on a loaded page, text that BrowserUtils.isValidUrl accepts labels the
                // button Go, free text labels it Search, and deleting everything sets Cancel and
                // hides the clear icon; text equal to the tab's URL also gives Cancel but leaves
                // the icon as it was.
                try {
                    String url = controller.getCurrentTab().getUrl();
                    String newUrl = editable.toString();
                    if (newUrl.length() > 0 && !newUrl.equals(url)) {
                        if (BrowserUtils.isValidUrl(newUrl)) {
                            actionButton.setText(R.string.actionGo);
                        } else {
                            actionButton.setText(R.string.actionSearch);
                        }
                        clearUrlButton.setVisibility(View.VISIBLE);
                    } else {
                        actionButton.setText(R.string.actionCancel);
                        if (newUrl.length() == 0) {
                            clearUrlButton.setVisibility(View.GONE);
                        }
                    }

                    // Text that differs from the tab URL is passed to controller.onEventIgnored,
                    // and a null tab URL skips this; the try block also absorbs a missing current
                    // tab.
                    if (url != null && !url.equals(newUrl)) {
                        controller.onEventIgnored(newUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The three handlers are created first because each init step below hands them to listeners;
     * setupPasteMenu relies on setCustomInsertionActionModeCallback, which exists from API 23.
     */
    private void initViews() {
        clickListener = new ClickHandler();
        focusListener = new FocusHandler();
        keyListener = new KeyHandler();

        initHomeView();
        initUrlInput();
        initTitleViews();
        initSearchPanel();
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            setupPasteMenu();
        }
    }

    /**
     * Wires the search panel, whose text watcher shows one of submit and cancel: submit while the
     * field has text, cancel when it is empty.
     */
    private void initSearchPanel() {
        searchPanel = findViewById(R.id.search_panel);
        searchEdit = findViewById(R.id.search_panel_input);

        searchSubmitButton = findViewById(R.id.search_panel_submit);
        searchCancelButton = findViewById(R.id.search_panel_cancel);

        buttons.add(searchSubmitButton);
        buttons.add(searchCancelButton);

        searchSubmitButton.setOnClickListener(clickListener);
        searchCancelButton.setOnClickListener(clickListener);
        searchEdit.setOnKeyListener(keyListener);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                LogUtil.logError("Test", "searchEdit==" + s);
                if (s.length() > 0) {
                    searchCancelButton.setVisibility(View.GONE);
                    searchSubmitButton.setVisibility(View.VISIBLE);
                } else {
                    searchCancelButton.setVisibility(View.VISIBLE);
                    searchSubmitButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Wires the page bar: focusing or clicking the title field enters INPUTURL, and setLoading
     * swaps the reload and stop icons.
     */
    private void initTitleViews() {
        urlBarLayout = findViewById(R.id.url_bar_layout_title);
        searchBarLayout = findViewById(R.id.url_bar_input_search_bar);

        urlTitleInput = findViewById(R.id.url_bar_title);
        urlTitleInput.setOnFocusChangeListener(focusListener);
        reloadIcon = findViewById(R.id.tab_reload);
        stopIcon = findViewById(R.id.tab_stop);
        reloadIcon.setOnClickListener(clickListener);
        searchButton = findViewById(R.id.search_web_button);
        searchButton.setOnClickListener(clickListener);

        stopIcon.setOnClickListener(clickListener);
    }

    private void loadInputUrl() {
        loadUrl(urlInput.getText().toString());
    }
    private void loadUrl(String url) {
        String trimmedUrl = url.toLowerCase();

        if (!trimmedUrl.startsWith("http") && !trimmedUrl.startsWith("file:///")) {
            url = "http://" + url;
        }

        if (trimmedUrl.endsWith("baidu.com") || trimmedUrl.endsWith("baidu.com/")) {
            url = ServerConfig.getInstance().getBaiduHomeUrl(context);
        }

        if (trimmedUrl.endsWith("sogou.com") || trimmedUrl.endsWith("sogou.com/")) {
            url = ServerConfig.getInstance().getSogouHomeUrl(context);
        }

        // navigateTo repeats the scheme check, and a URL that already starts with http passes
        // through unchanged.
        navigateTo(url);
        closeInput();
    }

    /**
     * With a selection, the selected range is replaced and the caret moves to the end. Otherwise
     * text goes in at maxSize when that index lies inside the text, or is appended. Example: for
     * abc with the caret at 1, X gives aXbc; with the caret at 3, which equals the length, X is
     * appended, giving abcX. Selection positions are read from urlInput, so editable has to be
     * urlInput's text, as appendText passes.
     */
    private void insertText(int maxSize, Editable editable, String text) {
        int selectionStart = urlInput.getSelectionStart();
        int selectionEnd = urlInput.getSelectionEnd();
        if (selectionStart != selectionEnd) {
            editable.replace(selectionStart, selectionEnd, text, 0, text.length());
            Editable currentEditText = urlInput.getText();
            if (currentEditText instanceof Spannable) {
                Selection.setSelection(currentEditText, currentEditText.length());
            }
        } else if (maxSize >= 0 && maxSize < editable.length()) {
            editable.insert(maxSize, text);
        } else {
            editable.append(text);
        }
    }

    /**
     * The null checks let updateTabInfo call these before the views are found; it uses them to
     * skip a mode switch when the matching bar is already showing.
     */
    private boolean isIndexBarVisible() {
        return indexBar != null && indexBar.getVisibility() == View.VISIBLE;
    }

    private boolean isWebsiteBarVisible() {
        return searchBarLayout != null && searchBarLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * On API 23 and above the camera permission is checked at runtime; if it is missing,
     * EasyPermissions asks for it with request code 5002 and the answer arrives through
     * onRequestPermissionsResult. Older versions grant permissions at install, so the scanner
     * opens directly. The context must be a BrowserActivity.
     */
    private void startScan() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (EasyPermissions.hasPermissions(context, Permissions.cameraPermissions)) {
                openScanner();
            } else {
                EasyPermissions.requestPermissions((BrowserActivity) context, "需要相机的权限", 5002, Permissions.cameraPermissions);
            }
        } else {
            openScanner();
        }
    }

    /**
     * An empty query only hides the keyboard, and the panel is hidden in both cases. The text is
     * not trimmed, so a query of spaces is searched as typed.
     */
    private void submitSearch() {
        try {
            String trimmed = searchEdit.getText().toString();
            if (TextUtils.isEmpty(trimmed)) {
                controller.hideKeyboard2(null);
            } else {
                searchWithEngine(trimmed);
            }
            hideSearchPanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query is encoded and appended to the configured search URL. The result is shown in the title
     * field and then loaded.
     */
    private void searchWithEngine(String query) {
        urlTitleInput.setText(ServerConfig.getInstance().getSearchUrl(context) + Uri.encode(query));
        navigateTo(urlTitleInput.getText().toString());
    }

    /**
     * The dialog is built once and reused; confirming opens the app's settings screen with request
     * code 5002, the same code startScan uses. Each call shows it, then makes it non-cancelable
     * and sets the message.
     */
    private void showCameraPermissionDialog() {
        try {
            if (permissionDialog == null) {
                permissionDialog = new PermissionDialog(context, new PermissionDialog.PermissionCallback() {
                    @Override
                    public void onConfirm() {
                        BrowserUtils.openAppSettings((Activity) context, 5002);
                    }

                    @Override
                    public void onDeny() {
                    }

                    @Override
                    public void onCancel() {
                    }
                }, 3);
            }
            permissionDialog.setCanceledOnTouchOutside(false);

            permissionDialog.show();
            permissionDialog.setCancelable(false);
            permissionDialog.setMessage(BrowserUtils.getAppName(context) + "需要相机权限为您提供服务，是否去设置？");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the panel in and records it as visible; hideSearchPanel reverses both.
     */
    private void showSearchPanel() {
        ViewAnimationUtil.showViewWithAnimation(context, searchPanel, true);
        searchPanelVisible = true;
    }

    /**
     * Exactly one of stop and reload is visible: stop while the page loads, reload otherwise.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            stopIcon.setVisibility(View.VISIBLE);
            reloadIcon.setVisibility(View.GONE);
        } else {
            stopIcon.setVisibility(View.GONE);
            reloadIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reacts only when the title field gains focus, switching to INPUTURL the same way a click on
     * it does.
     */
    class FocusHandler implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view.getId() == R.id.url_bar_title && hasFocus) {
                BrowserApplication.isLocationEnabled = true;
                setMode(TitleEnum.INPUTURL);
            }
        }
    }

    /**
     * Acts only on an Enter key-down from the search panel or the URL field, and returns false, so
     * the event is never consumed and the field still receives it.
     */
    class KeyHandler implements OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (view.getId()) {
                    case R.id.search_panel_input:
                        submitSearch();
                        break;
                    // Empty text closes the input; a valid URL sets searchPending and is loaded;
                    // anything else is searched with the engine.
                    case R.id.url_bar_input:
                        try {
                            String url = urlInput.getText().toString();
                            if (url.length() == 0) {
                                controller.hideKeyboard2(null);
                                closeInput();
                            } else if (BrowserUtils.isValidUrl(url)) {
                                searchPending = true;
                                loadInputUrl();
                            } else {
                                searchWithEngine(url);
                                closeInput();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    }

    class ClickHandler implements OnClickListener {
        /**
         * Chooses by comparing the button label with two fixed strings, so it depends on the
         * labels set by urlInput's text watcher; any other label, such as the search one, searches
         * the typed text.
         */
        private void handleActionButton() {
            if (actionButton.getText().toString().equals("取消")) {
                closeInput();
                controller.hideKeyboard2(urlInput);
            } else if (actionButton.getText().toString().equals("前往")) {
                controller.prepareForNavigation();
                loadInputUrl();
            } else {
                searchWithEngine(urlInput.getText().toString());
                closeInput();
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.url_bar_input:
                    if (searchPending) {
                        searchPending = false;
                    } else {
                        controller.showInputMethod(urlInput);
                    }
                    break;
                case R.id.url_bar_title:
                    BrowserApplication.isLocationEnabled = true;
                    setMode(TitleEnum.INPUTURL);
                    break;
                case R.id.url_bar_clear:
                    urlInput.setText("");
                    clearUrlButton.setVisibility(View.GONE);
                    break;
                case R.id.action_button:
                    // The action runs 200 ms after the click on urlInput's message queue, and the
                    // label is read at that moment rather than at click time.
                    urlInput.postDelayed(() -> handleActionButton(), 200);
                    break;
                case R.id.search_panel_submit:
                    submitSearch();
                    break;
                case R.id.search_panel_cancel:
                    hideSearchPanel();
                    controller.hideKeyboard2(searchEdit);
                    break;
                case R.id.home_qrcode:
                    startScan();
                    break;
                case R.id.tab_reload:
                    // In window mode a reload click is ignored, returning before the hint and the
                    // reload.
                    if (FictionConfig.windowMode) {
                        return;
                    }
                    controller.showBrowserHint();
                    controller.getCurrentTab().reload();
                    break;
                case R.id.tab_stop:
                    try {
                        // The progress bar is hidden before loading stops; a missing tab or web
                        // view is caught and printed.
                        hideProgressBar();
                        controller.getCurrentTab().getWebView().stopLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.search_web_button:
                    showSearchPanel();
                    // The field is cleared and made focusable and focused before showInputMethod,
                    // so the keyboard opens on a focused, empty field.
                    searchEdit.setText("");
                    searchEdit.setFocusable(true);
                    searchEdit.setFocusableInTouchMode(true);
                    searchEdit.requestFocus();
                    controller.showInputMethod(searchEdit);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inflates the layout into this view, finds the progress view and wires every child; all
     * public methods assume this has run. Night mode gets a colour background and day mode a
     * drawable.
     */
    private void init() {
        setPadding(0, 0, 0, 0);

        LayoutInflater.from(context).inflate(R.layout.browser_title_bar_1, this);
        progressView = findViewById(R.id.progress_view);
        initViews();

        backgroundLayout = findViewById(R.id.title_bg_layout);
        getResources();
        boolean isNeedSplash = false;
        isNeedSplash = BrowserApplication.isNightMode;
        if (isNeedSplash) {
            backgroundLayout.setBackgroundResource(R.color.custom_splash_bg);
        } else {
            backgroundLayout.setBackgroundResource(R.drawable.main_operation_background2);
        }
    }

    /**
     * Both controllers are stored before init, since listeners wired there call controller once
     * events arrive.
     */
    public TitleBar(Context context, BrowserController3 tabManager, BrowserController controller, FrameLayout webViewContainer) {
        super(context, null);
        this.context = context;
        this.tabManager = tabManager;
        this.controller = controller;
        init();
    }

    public boolean isSearchPanelVisible() {
        return this.searchPanelVisible;
    }

    public void navigateTo(String url) {
        Tab currentTab = controller.getCurrentTab();
        try {
            if (url.trim().length() == 0) {
                url = currentTab.getUrl();
            } else if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("file:///")) {
                url = "http://" + url;
            }
            currentTab.loadUrl(url, null);
        } catch (Exception e) {
        }
    }

    /**
     * Only the foreground tab updates the bar. The mode changes only when the matching bar is not
     * already visible, and on pages other than home the icons follow the loading state.
     */
    public void updateTabInfo(Tab tab) {
        if (tab != null && tab.isInForeground()) {
            if (tab.isHomePage()) {
                if (!isIndexBarVisible()) {
                    setMode(TitleEnum.INDEX);
                }
            } else {
                if (!isWebsiteBarVisible()) {
                    setMode(TitleEnum.WEBSITE);
                }
                setLoading(tab.getPageState().isLoading);
            }
        }
    }

    /**
     * Lighter than updateTabInfo: only the reload and stop icons change, and a tab without page
     * state is skipped.
     */
    public void updateTabState(Tab tab) {
        if (tab != null && tab.isInForeground()) {
            if (tab.getPageState() != null) {
                setLoading(tab.getPageState().isLoading);
            }
        }
    }

    public void resetProgress() {
        progressView.reset();
    }

    public void hideProgressBar() {
        progressView.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(1);
    }

    /**
     * Takes the current tab from tabManager rather than controller.
     */
    public void switchToDefaultMode() {
        if (tabManager.getCurrentTab().isHomePage()) {
            setMode(TitleEnum.INDEX);
        } else {
            setMode(TitleEnum.WEBSITE);
        }
    }

    /**
     * Passing flag 0 means the INPUTURL case also raises the keyboard.
     */
    public void setMode(TitleEnum titleEnum) {
        setModeAndFocus(titleEnum, 0);
    }

    /**
     * Each case returns early when already in that mode, so repeated calls do nothing. HOME and
     * INPUTURL both record INPUTURL: HOME empties the field and hides the clear icon, while
     * INPUTURL fills it with the tab's rewritten URL, selects it and raises the keyboard only when
     * flag is 0. controller is cast to BrowserUiController, so it must implement that type.
     * Exceptions are printed and swallowed, which can leave the views partly switched.
     */
    public void setModeAndFocus(TitleEnum titleEnum, int flag) {
        try {
            switch (titleEnum) {
                case INDEX:
                    // Because currentMode starts null, INDEX is ignored until some other mode has
                    // been set.
                    if (this.currentMode == null || this.currentMode == TitleEnum.INDEX) {
                        return;
                    }
                    this.currentMode = TitleEnum.INDEX;
                    indexBar.setVisibility(View.VISIBLE);
                    inputBar.setVisibility(View.GONE);
                    searchBarLayout.setVisibility(View.GONE);
                    homeInput.clearFocus();
                    hideSearchPanel();
                    urlInput.clearFocus();
                    homeInput.clearFocus();
                    break;
                case WEBSITE:
                    if (this.currentMode == TitleEnum.WEBSITE) {
                        return;
                    }

                    this.currentMode = TitleEnum.WEBSITE;
                    searchBarLayout.setVisibility(View.VISIBLE);
                    indexBar.setVisibility(View.GONE);
                    hideSearchPanel();
                    inputBar.setVisibility(View.GONE);
                    break;
                case HOME:
                    if (this.currentMode == TitleEnum.INPUTURL) {
                        return;
                    }
                    this.currentMode = TitleEnum.INPUTURL;
                    homeInput.clearFocus();

                    inputBar.setVisibility(View.VISIBLE);
                    hideSearchPanel();
                    indexBar.setVisibility(View.GONE);
                    urlInput.requestFocus();
                    urlInput.setText("");

                    clearUrlButton.setVisibility(View.GONE);

                    controller.showInputMethod(urlInput);
                    ((BrowserUiController) controller).showSearchScreen();

                    break;
                case INPUTURL:
                    if (this.currentMode == TitleEnum.INPUTURL) {
                        return;
                    }
                    this.currentMode = TitleEnum.INPUTURL;
                    homeInput.clearFocus();

                    inputBar.setVisibility(View.VISIBLE);
                    hideSearchPanel();
                    indexBar.setVisibility(View.GONE);
                    urlInput.requestFocus();

                    clearUrlButton.setVisibility(View.VISIBLE);
                    urlInput.setText(BrowserUtils.rewriteUrl(context, controller.getCurrentTab().getUrl()));
                    // Selecting the whole URL lets the first keystroke replace it.
                    urlInput.selectAll();
                    if (flag == 0) {
                        controller.showInputMethod(urlInput);
                    }
                    ((BrowserUiController) controller).showSearchScreen(flag);
                    ((BrowserUiController) controller).showSearchScreen();
                    break;
                case SEARCH:
                    if (this.currentMode == TitleEnum.SEARCH) {
                        return;
                    }
                    this.currentMode = TitleEnum.SEARCH;
                    // Shows the panel with no animation and leaves searchPanelVisible unchanged.
                    searchPanel.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each attribute is resolved with resolveRefs, and only its resourceId is used. The theme
     * attributes must therefore point to resources, not inline values. The background follows the
     * same night flag as init.
     */
    public void applyThemeColors() {
        Resources resources = getResources();
        TypedValue primaryTextColor = new TypedValue();
        TypedValue buttonTextColor = new TypedValue();
        TypedValue backgroundColor = new TypedValue();
        TypedValue borderColor = new TypedValue();

        Resources.Theme theme = context.getTheme();
        // editTextTextColor goes into borderColor, which is applied as a background resource, and
        // editTextBackgroundColor is used only for button backgrounds.
        theme.resolveAttribute(R.attr.titleTextColor, primaryTextColor, true);
        theme.resolveAttribute(R.attr.editTextTextColor, borderColor, true);
        theme.resolveAttribute(R.attr.editTextBackgroundColor, backgroundColor, true);
        theme.resolveAttribute(R.attr.dialogTitleTextColor, buttonTextColor, true);

        boolean isNeedSplash;
        isNeedSplash = BrowserApplication.isNightMode;
        if (isNeedSplash) {
            backgroundLayout.setBackgroundColor(resources.getColor(R.color.custom_splash_bg));
        } else {
            backgroundLayout.setBackgroundColor(resources.getColor(R.color.main_back));
        }
        // Only homeInput and urlInput are in the list; searchEdit and urlTitleInput are styled
        // separately below.
        for (EditText editText : this.editTexts) {
            editText.setBackgroundResource(borderColor.resourceId);
            editText.setTextColor(resources
                    .getColor(primaryTextColor.resourceId));
        }
        // actionButton and the search panel's submit and cancel buttons.
        for (Button button : this.buttons) {
            button.setBackgroundResource(backgroundColor.resourceId);
            button.setTextColor(resources.getColor(buttonTextColor.resourceId));
        }
        searchEdit.setTextColor(resources.getColor(primaryTextColor.resourceId));
        searchEdit.setBackgroundResource(borderColor.resourceId);
        urlTitleInput.setBackgroundResource(borderColor.resourceId);
        urlInputContainer.setBackgroundResource(borderColor.resourceId);
        indexBar.setBackgroundResource(borderColor.resourceId);
        urlBarLayout.setBackgroundResource(borderColor.resourceId);
        searchButton.setBackgroundResource(borderColor.resourceId);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // With the stored flag set, the settings dialog is shown; otherwise, if the system says no
        // rationale is due, the flag is stored. So a denial with no rationale arms the flag, and
        // the next denial shows the dialog.
        if (PreferenceStore.hasCameraPermission(context)) {
            showCameraPermissionDialog();
        } else if (!((Activity) context).shouldShowRequestPermissionRationale(Permissions.cameraPermissions[0])) {
            PreferenceStore.setCameraPermission(context, true);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A granted camera permission opens the scanner straight away.
        openScanner();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // controller.resetView runs on every measure pass, after the default measurement.
        controller.resetView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A view receives no permission results from the system by itself, so the hosting activity
        // has to forward them here; EasyPermissions then calls one of the two callbacks above on
        // this view.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void appendText(String text) {
        // Text goes in at urlInput's caret, or replaces its selection; insertText decides where.
        insertText(urlInput.getSelectionStart(), urlInput.getEditableText(), text);
    }

    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    public void setUrlTitle(String title) {
        try{
            // A null or empty title is ignored, and the previous title stays shown.
            if (!TextUtils.isEmpty(title)) {
                urlTitleInput.setText(title);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void clearFocuses() {
        // Returns early if called before the fields exist.
        if (urlInput == null || searchEdit == null) return;
        urlInput.clearFocus();
        searchEdit.clearFocus();
        controller.hideKeyboard2(searchEdit);
    }

    public void onSuggestionAction(String action, String query) {
        // Matches the action against two fixed strings: one searches the query with the engine,
        // the other loads it through loadUrl, which closes the input itself. Any other action does
        // nothing.
        if ("搜索".equals(action)) {
            searchWithEngine(query);
            closeInput();
        } else if ("访问".equals(action)) {
            controller.prepareForNavigation();
            loadUrl(query);
        }
    }

    public void openScanner() {
        Intent intent = new Intent();
        intent.setClass(context, ZxingCaptureActivity.class);
        // The context must be a BrowserActivity; the scanner starts with request code 0, so the
        // scan result returns to that activity's onActivityResult.
        BrowserActivity browserActivity = (BrowserActivity) context;
        browserActivity.startActivityForResult(intent, 0);
    }

    public void hideSearchPanel() {
        try {
            // Does nothing while any animation runs or the panel is already hidden; after hiding,
            // focus moves to the current tab's web view. Failures are printed and swallowed.
            if (!ViewAnimationUtil.animating && searchPanel.getVisibility() == View.VISIBLE) {
                ViewAnimationUtil.hideViewWithAnimation(context, searchPanel, true);
                searchPanelVisible = false;
                controller.getCurrentTab().getWebView().requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Gives urlInput's caret menu a single paste item, offered only when the clipboard has a
     * primary clip. Choosing it does not paste: it navigates at once, and text that is not a web
     * URL becomes a search on whichever engine the configured search URL names.
     */
    public void setupPasteMenu() {
        this.clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        urlInput.setCustomInsertionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.paste) {
                    String pasteData = "";
                    pasteData = BrowserUtils.getClipboardText(TitleBar.this.context);

                    if (pasteData != null && !pasteData.equals("")) {

                        if (!Patterns.WEB_URL.matcher(pasteData).matches() && !URLUtil.isValidUrl(pasteData)) {
                            // 百度
                            if (ServerConfig.getInstance().getSearchUrl(context).contains("baidu.com")) {
                                pasteData = "https://www.baidu.com/s?wd=" + Uri.encode(pasteData);
                            } else {
                                pasteData = "https://www.sogou.com/web?query=" + Uri.encode(pasteData);
                            }
                        }

                        TitleBar.this.navigateTo(pasteData);
                        TitleBar.this.closeInput();
                    }
                }
                return false;
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                if (TitleBar.this.clipboardManager.getPrimaryClip() != null) {
                    inflater.inflate(R.menu.paste_bar_menu, menu);
                }
                // Returning true creates the action mode even when no paste item was added.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
    }

    /**
     * Shared exit path after a load or search: closes the find bar and prepares the controller for
     * navigation.
     */
    private void closeInput() {
        controller.closeFindBar();
        controller.prepareForNavigation();
    }
}
