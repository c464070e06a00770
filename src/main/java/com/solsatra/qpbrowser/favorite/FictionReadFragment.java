/*
 * Renders novel chapters handed over by a browser tab as a vertical stack of page views inside a
 * scroll view, with controls for theme, text size, line spacing, table of contents and bookmarks.
 * openBook stores the chapter and posts message 0 to uiHandler, which appends a page. appendPage
 * then checks, after 200 ms, whether the stacked pages are shorter than the screen and, if so,
 * asks the tab for the next chapter; pendingLoad gates each request. startReading enters reading
 * mode and posts message 102, which looks up the bookmark state, and resetReader leaves it. Theme
 * choices are written to FictionConfig per day/night mode and read back by refreshColors and
 * applyPageBackground.
 */
package com.solsatra.qpbrowser.favorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.FictionBroadcast;
import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.noveltranscode.FictionContentReView;
import com.tormetra.publiccode.noveltranscode.ReaderActionListener;
import com.tormetra.publiccode.noveltranscode.adapter.FictionPagerAdapter;
import com.tormetra.publiccode.noveltranscode.db.BookDao;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;
import com.tormetra.publiccode.noveltranscode.view.SmartScrollView;
import com.tormetra.publiccode.util.ClickThrottle;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.PromptDialog;
import com.tormetra.publiccode.view.ExitReadingDialog;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.FloatWindowManager;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.core.controller.BrowserController3;
import com.solsatra.qpbrowser.core.controller.Tab;
import com.solsatra.qpbrowser.utils.AnimationUtils2;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows transcoded novel chapters.
 */
public class FictionReadFragment extends BaseFragment implements View.OnClickListener, ReaderActionListener {
  /**
   * Static, so it is shared by every instance; newInstance overwrites it, and the toolbar, dialogs
   * and hidden-state changes all call through whichever controller was stored last.
   */
  private static BrowserController3 controlListener;

  /**
   * Frame that holds the flipper; it is visible outside reading mode, and showLoading and
   * resetReader swap it with contentPanel.
   */
  private FrameLayout container;

  /**
   * Kept so that onActivityCreated can add it when attachFlipper ran before the view hierarchy
   * existed.
   */
  private ViewFlipper flipper;

  private TextView fontSizeSmall, fontSizeMedium, fontSizeLarge;

  /**
   * Index-aligned with dayBackgrounds and nightBackgrounds: setSizeButtonBackground gives button i
   * the drawable at index i, so both arrays need at least three entries.
   */
  private TextView[] sizeButtons;

  private TextView spacingSmall, spacingLarge;

  private RelativeLayout theme1Layout, theme2Layout, theme3Layout, theme4Layout;
  private ImageView themeIcon;

  private int[] nightBackgrounds, dayBackgrounds;

  /**
   * A color resource id rather than a resolved color; appendPage passes it to each new page, and
   * setTheme and refreshColors replace it so later pages match the current theme.
   */
  private int textColor = org.adblockplus.libadblockplus.R.color.fiction_frame_tx1_n;

  /** Theme color resource id. */
  private int themeColorRes = R.color.gray_a;

  /**
   * Background of the reading window; set to white in day mode on bind and on reset, otherwise to
   * the stored theme background.
   */
  private RelativeLayout contentBackground;

  /**
   * toggleToolbar acts only while this panel is GONE.
   */
  private RelativeLayout bottomMenu;

  /**
   * Whether the current book is bookmarked.
   */
  private boolean bookmarked;

  /** Current book data. */
  private FictionBean bean;

  /** Cached data from the previous book. */
  private FictionBean lastBean = new FictionBean();

  /**
   * Supplies the URL, title, chapter loading and reload; openBook replaces it only with a non-null
   * tab, and until then getUrlKey, saveBookmark and the catalog button fail inside their try
   * blocks.
   */
  private Tab tab;

  /** Container of the chapter pages. */
  private LinearLayout contentLayout;

  /**
   * Hidden by showLoading when the current book has no table-of-contents URL.
   */
  private TextView catalogButton;

  /** Book font/theme toolbar. */
  private LinearLayout toolbar, shareLayout;

  /** Activity callback. */
  private OnMenuClickListener menuListener;

  /** Image for guide pages. */
  private List<Integer> guideImages = new ArrayList<Integer>();

  private FictionPagerAdapter pagerAdapter;

  private ViewPager guidePager;

  /** The guide overlay. */
  private LinearLayout guideLayout;

  /**
   * Hidden when message 102 arrives.
   */
  private RelativeLayout progressPanel;

  /**
   * Shown by showLoading and hidden by resetReader, opposite to container.
   */
  private View contentPanel;

  /**
   * Reports taps by screen region through ScrollTapListener and reports reader events to this
   * fragment as its ReaderActionListener.
   */
  private SmartScrollView scrollView;

  private TextView statusText, labelView;

  /** Progress bar. */
  private ProgressBar progressBar;

  /** Reload button. */
  private Button retryButton;

  private View divider, bottomBar;

  /**
   * Stays null when the database could not be opened; message 102 retries initDatabase before
   * using it.
   */
  private BookDao bookmarkStore;

  /**
   * Whether the next chapter may be requested.
   */
  private boolean pendingLoad;

  /**
   * Measured height of the page container.
   */
  private int contentHeight;

  /** Message handling */
  @SuppressLint("HandlerLeak")
  Handler uiHandler = new Handler() {
    // The handler is built with no Looper argument, so it posts to the Looper of the thread that
    // constructs the fragment; all page and guide updates go through it.
    @SuppressLint("SetTextI18n")
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Codes 0 and 3 append a page, 5 shows or hides the guide, and 102 enters reading; any other
      // code is ignored.
      switch (msg.what) {
        case 0:
        case 3:
          // Uses the bean field, not msg.obj, so openBook sets bean before sending.
          appendPage(bean);
          break;
        case 5:
          // 显示提示布局结果
          boolean fag5 = (Boolean) (msg.obj);
          // setGuideVisible boxes its boolean into obj, so the cast matches.
          guideLayout.setVisibility(fag5 ? View.VISIBLE : View.GONE);
          break;
        case 102:
          // 开始阅读
          progressPanel.setVisibility(View.GONE);
          // Same key that saveBookmark stores under, so the lookup finds an entry saved from any
          // chapter of the same book.
          String temp1 = getUrlKey(tab.getUrl());
          if (null == bookmarkStore) {
            initDatabase();
          }

          try {
            // Copying the result into reportShown means a book found bookmarked on entry is not
            // given the prompt in appendPage; on an exception (for example a null store) both
            // flags keep their old values.
            bookmarked = bookmarkStore.isBookmarked(temp1);
            reportShown = bookmarked;
          } catch (Exception e) {
            e.printStackTrace();
          }
          // The toolbar is shown on entry unless the stored dialog flag suppresses it.
          setToolbarVisible(1);
          break;
      }
    }
  };
  /**
   * reportShown, once true, stops appendPage from showing the bookmark prompt again; guideShown is
   * set by showGuidePage, cleared by hideGuide, and gates showGuideLayout.
   */
  private boolean reportShown, guideShown;

  /**
   * Counts pages appended while the book is not bookmarked; resetReader sets it back to 0.
   */
  private int openCount = 0;
  /**
   * Built in bindViews; while it is showing, hideToolbar and onMenuShow leave the toolbar alone.
   */
  private ExitReadingDialog dialog;
  /**
   * Non-null exactly while the prompt from appendPage is open; its choice callback dismisses it
   * and sets it back to null.
   */
  private PromptDialog pendingDialog;
  private ImageView menuButton;
  private ImageView coverImage;
  private TextView bookmarkButton;

  /**
   * Stores a UrlEntity keyed by getUrlKey of the tab URL. bookmarked becomes true only after
   * addBookmark returns, so callers check it afterwards to decide on a toast; a null tab or store,
   * or a storage error, is caught, reported to analytics and leaves bookmarked unchanged.
   */
  private void saveBookmark() {
    try {
      String realUrl = tab.getUrl();
      String realTitle = tab.getTitle();

      String temp1 = getUrlKey(realUrl);
      String combinedKey = realUrl + "_" + realTitle + "_" + temp1;
      UrlEntity entity = new UrlEntity();
      entity.setUrlKey(temp1);
      entity.setUrl(realUrl);
      entity.setTitle(realTitle);
      bookmarkStore.addBookmark(entity);
      bookmarked = true;
    } catch (Exception e1) {
      e1.printStackTrace();
      MobclickAgent.reportError(c, e1);
    }
  }

  /**
   * Every child of contentLayout must be a FictionContentReView, or the cast throws. The first page
   * steps the stored spacing once; the others take the stored value.
   */
  private void updateAllPages() {
    FictionContentReView view;
    for (int index = 0; index < contentLayout.getChildCount(); index++) {
      view = (FictionContentReView) contentLayout.getChildAt(index);
      view.changeLineSpacing(index == 0 ? 1 : 0, coverImage, BrowserApplication.isNightMode);
    }
  }

  /**
   * The two line-spacing buttons pass 0 and 1; every page gets that step and then has its view
   * size set from FictionConfig.getTvSeize. All children must be FictionContentReView.
   */
  private void setPageTextSize(int size) {
    FictionContentReView view;
    for (int index = 0; index < contentLayout.getChildCount(); index++) {
      view = (FictionContentReView) contentLayout.getChildAt(index);
      view.changeTextSize(size);
      view.setTvViewSize(FictionConfig.getTvSeize(c));
    }
  }

  /**
   * Used by attachFlipper so the flipper fills the container.
   */
  private FrameLayout.LayoutParams createFullLayoutParams() {
    return new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
  }

  /**
   * Requests the next chapter only while pendingLoad is true and clears it first, so the scroll,
   * dismiss and 200 ms triggers cannot issue a second request before appendPage sets it again. The
   * connectivity check runs regardless and can replace the progress state with the retry button.
   */
  private void loadCurrentBook() {
    if (pendingLoad && uiHandler != null) {
      setLoadState(2);
      pendingLoad = false;
      tab.loadNextChapter(bean);
    }
    if (BrowserUtils.getNetworkConnectivity(c) == null) {
      setLoadState(3);
    }
  }

  private String getUrlKey(String url) {
    String temp1 = null;
    try {
      temp1 = bean.getTableOfContents();
      if (TextUtils.isEmpty(temp1) || !temp1.toLowerCase().startsWith("http")) {
        temp1 = url;
        temp1 = temp1.substring(0, temp1.lastIndexOf("/"));
      }
    } catch (Exception e1) {
      temp1 = url;
    }
    return temp1;
  }

  /**
   * Skipped while reading, so resetReader clears windowMode before calling it.
   */
  private void showGuidePage() {
    if (FictionConfig.windowMode) {
      return;
    }
    guideLayout.setVisibility(View.VISIBLE);
    guideShown = true;
    loadGuideImages();
  }

  /**
   * Called from onViewCreated. setListeners needs every view found first, and dialog, pagerAdapter
   * and bookmarkStore are created here, so hideToolbar, onMenuShow and showGuidePage only work
   * after this has run.
   */
  private void bindViews(View view) {
    // Toolbar appearance.
    bookmarkButton = (TextView) view.findViewById(R.id.bookmark_button);
    menuButton = view.findViewById(R.id.menu_button);
    // New article tips.
    guideLayout = (LinearLayout) view.findViewById(R.id.fragment_reader_guide_layout);
    guidePager = (ViewPager) view.findViewById(R.id.section0_viewpager12);
    // The layout that shows the article.
    contentPanel = view.findViewById(R.id.reader_content_layout2);
    scrollView = (SmartScrollView) view.findViewById(R.id.reader_content_scroller);
    contentBackground = (RelativeLayout) view.findViewById(R.id.reader_main_window_layout);
    progressPanel = (RelativeLayout) view.findViewById(R.id.reader_content_progressview);
    bottomMenu = (RelativeLayout) view.findViewById(R.id.reader_content_tv_layout);
    statusText = (TextView) view.findViewById(R.id.reader_content_bottom_tv);
    // Reload button.
    retryButton = (Button) view.findViewById(R.id.button_reload);
    progressBar = (ProgressBar) view.findViewById(R.id.reader_bottom_progress);
    // The bottom button bar.
    RelativeLayout bottomLayout = (RelativeLayout) view.findViewById(R.id.reader_bottom_layout);
    // Content layout.
    contentLayout = (LinearLayout) view.findViewById(R.id.reader_fiction_content_layout);
    // Font size buttons.
    fontSizeSmall = (TextView) view.findViewById(R.id.btn_10_dpi);
    fontSizeMedium = (TextView) view.findViewById(R.id.btn_16_dpi);
    fontSizeLarge = (TextView) view.findViewById(R.id.btn_24_dpi);
    // Theme buttons.
    theme1Layout = (RelativeLayout) view.findViewById(R.id.rl_n_theme1);
    theme2Layout = (RelativeLayout) view.findViewById(R.id.rl_n_theme2);
    theme3Layout = (RelativeLayout) view.findViewById(R.id.rl_n_theme3);
    theme4Layout = (RelativeLayout) view.findViewById(R.id.rl_n_theme4);
    themeIcon = (ImageView) view.findViewById(R.id.image_theme);
    spacingSmall = (TextView) view.findViewById(R.id.btn_newse_15_bjj);
    spacingLarge = (TextView) view.findViewById(R.id.btn_newse_23_bjj);
    toolbar = (LinearLayout) view.findViewById(R.id.reader_bottom_bar);
    catalogButton = (TextView) view.findViewById(R.id.catalog_button);
    labelView = (TextView) view.findViewById(R.id.reader_fs_bj_tv);
    divider = view.findViewById(R.id.linear_fi);
    bottomBar = view.findViewById(R.id.reader_content_tv_layout1);
    shareLayout = view.findViewById(R.id.rl_newse_updata_fiction);
    coverImage = view.findViewById(R.id.imgae_fs);
    // Order matches the background arrays index by index.
    sizeButtons = (new TextView[] { fontSizeSmall, fontSizeMedium, fontSizeLarge });
    dayBackgrounds = new int[] { R.drawable.n_fiction_settings_font_size_orther1,
        R.drawable.n_fiction_settings_font_size_check_s,
        R.drawable.n_fiction_settings_font_size_big1,
        R.drawable.n_fiction_settings_font_size_orther3 };

    nightBackgrounds = new int[] { R.drawable.n_fiction_settings_font_size_orther1_n,
        R.drawable.n_fiction_settings_font_size_check_s_n,
        R.drawable.n_fiction_settings_font_size_big1_n,
        R.drawable.n_fiction_settings_font_size_orther3_n };
    setListeners();
    // In day mode the window starts white; in night mode the layout's own background stays until a
    // theme is applied.
    if (!BrowserApplication.isNightMode) {
      contentBackground.setBackgroundResource(org.adblockplus.libadblockplus.R.color.white);
    }
    initPager();
    // May leave bookmarkStore null when the database cannot be opened.
    initDatabase();
    dialog = new ExitReadingDialog(c, BrowserApplication.isNightMode);

  }

  /**
   * Acts only while bottomMenu is GONE, and it broadcasts the title-bar show action whether it
   * then shows or hides the toolbar.
   */
  private void toggleToolbar() {
    if (bottomMenu.getVisibility() == View.GONE) {
      FictionBroadcast.sendAction(FictionBroadcast.showTitleBarAction);
      if (toolbar.getVisibility() == View.GONE) {
        setToolbarVisible(1);
      } else {
        setToolbarVisible(0);
      }
    }
  }

  private void initPager() {
    pagerAdapter = new FictionPagerAdapter(guideImages, c);
    guidePager.setAdapter(pagerAdapter);
  }

  /**
   * Used by startReading: allows the first chapter request, swaps the flipper container for the
   * content panel, and shows the catalog button only when a table-of-contents URL exists, then
   * applies the stored colors through refreshColors.
   */
  private void showLoading() {
    pendingLoad = true;
    statusText.setVisibility(View.GONE);
    contentPanel.setVisibility(View.VISIBLE);
    container.setVisibility(View.GONE);
    bottomBar.setVisibility(View.VISIBLE);
    if (bean != null) {
      if (TextUtils.isEmpty(bean.getTableOfContents())) {
        catalogButton.setVisibility(View.GONE);
      } else {
        catalogButton.setVisibility(View.VISIBLE);
      }
    }
    refreshColors();
  }

  /**
   * Refills the shared image list with the four guide pictures, hands it to the adapter and jumps
   * to the first page without animation; hideGuide empties the same list.
   */
  private void loadGuideImages() {
    guideImages.clear();
    guideImages.add(org.adblockplus.libadblockplus.R.drawable.fiction_read_img0);
    guideImages.add(org.adblockplus.libadblockplus.R.drawable.fiction_read_img1);
    guideImages.add(org.adblockplus.libadblockplus.R.drawable.fiction_read_img2);
    guideImages.add(org.adblockplus.libadblockplus.R.drawable.fiction_read_img3);
    pagerAdapter.setImages(guideImages);
    guidePager.setCurrentItem(0, false);
  }

  /**
   * Shared by onDismiss and onPageDown.
   */
  private void loadIfPending() {
    if (pendingLoad) {
      loadCurrentBook();
    }
  }

  /**
   * The controller goes into the static field before the fragment exists, replacing any earlier
   * one.
   */
  public static FictionReadFragment newInstance(BrowserController3 controlListener) {
    FictionReadFragment.controlListener = controlListener;
    FictionReadFragment fragment = new FictionReadFragment();
    return fragment;
  }

  /**
   * Read the book using the specified color theme.
   *
   * @param color the index of the theme
   */
  private void setTheme(int color) {
    // Defaults are theme 1 for the current mode, so night-mode theme 1 keeps them. Example: in day
    // mode setTheme(3) stores type 3, background fiction_theme_bg3 and text fiction_frame_tx3. An
    // index outside 1 to 4 stores no type but still writes the default colors below.
    int bgColor = BrowserApplication.isNightMode ?
        R.color.fiction_frame_bg1_n : R.color.fiction_theme_bg1;

    int textColor = BrowserApplication.isNightMode ?
        org.adblockplus.libadblockplus.R.color.fiction_frame_tx1_n :
        org.adblockplus.libadblockplus.R.color.fiction_frame_tx1;

    switch (color) {
      case 1: {
        if (BrowserApplication.isNightMode) {
          FictionConfig.setTextColorTypeNight(c, 1);
        } else {
          FictionConfig.setTextColorType(c, 1);
          bgColor = R.color.fiction_theme_bg1;
          textColor = org.adblockplus.libadblockplus.R.color.fiction_frame_tx1;
        }
      }
      break;
      case 2: {
        if (BrowserApplication.isNightMode) {
          textColor = org.adblockplus.libadblockplus.R.color.fiction_frame_tx2_n;
          FictionConfig.setTextColorTypeNight(c, 2);
          bgColor = R.color.fiction_frame_bg2_n;
        } else {
          textColor = org.adblockplus.libadblockplus.R.color.fiction_frame_tx2;
          FictionConfig.setTextColorType(c, 2);
          bgColor = R.color.fiction_theme_bg2;
        }
      }
      break;
      case 3: {
        if (BrowserApplication.isNightMode) {
          textColor = org.adblockplus.libadblockplus.R.color.fiction_frame_tx3_n;
          FictionConfig.setTextColorTypeNight(c, 3);
          bgColor = R.color.fiction_frame_bg3_n;
        } else {
          textColor = org.adblockplus.libadblockplus.R.color.fiction_frame_tx3;
          FictionConfig.setTextColorType(c, 3);
          bgColor = R.color.fiction_theme_bg3;
        }
      }
      break;
      case 4: {
        if (BrowserApplication.isNightMode) {
          textColor = org.adblockplus.libadblockplus.R.color.fiction_frame_tx4_n;
          FictionConfig.setTextColorTypeNight(c, 4);
          // Theme 4 uses a drawable id rather than a color; setBackgroundResource accepts either.
          bgColor = R.drawable.fiction_frame_bg4_n;
        } else {
          textColor = org.adblockplus.libadblockplus.R.color.fiction_frame_tx4;
          FictionConfig.setTextColorType(c, 4);
          bgColor = R.drawable.fiction_frame_bg4;
        }
      }
      break;
    }

    if (!BrowserApplication.isNightMode) {
      // The background id is stored as a decimal string, and refreshColors parses it back with
      // Integer.parseInt.
      FictionConfig.setClickColor(c, bgColor + "");
      FictionConfig.setClickColorText(c, textColor);
    } else {
      FictionConfig.setClickColorNight(c, bgColor + "");
      FictionConfig.setClickColorTextNight(c, textColor);
    }

    // Pages appended later take their color from this field.
    this.textColor = textColor;
    themeColorRes = BrowserApplication.isNightMode ?
        org.adblockplus.libadblockplus.R.color.tv_night : R.color.gray_a;

    // Every existing page is recolored with the new text color; each child must be a
    // FictionContentReView.
    for (int i = 0; i < contentLayout.getChildCount(); i++) {
      FictionContentReView view1 = (FictionContentReView) contentLayout.getChildAt(i);
      if (bgColor == R.color.fiction_night_bg) {
        c.getResources().getColor(org.adblockplus.libadblockplus.R.color.tv_night);
      } else {
        c.getResources().getColor(org.adblockplus.libadblockplus.R.color.black);
      }
      view1.updateTextColor(BrowserApplication.isNightMode, textColor);
    }

    // applyPageBackground reads back the type stored above, so the toolbar, window and bottom menu
    // match the chosen theme.
    applyPageBackground(BrowserApplication.isNightMode);
    applyTextColor();
  }

  /**
   * On a failed open the method returns and bookmarkStore keeps its previous value, which may be
   * null.
   */
  private void initDatabase() {
    SQLiteDatabase sqLiteDatabase = BookDatabaseHelper.getInstance(c).openDatabase();
    if (sqLiteDatabase == null) {
      return;
    }
    bookmarkStore = new BookDao(sqLiteDatabase, c);
  }

  /**
   * Add a new book page.
   */
  private void appendPage(FictionBean data) {
    FictionContentReView textView = new FictionContentReView(c);
    // Html.fromHtml turns the chapter HTML into a Spanned, and concatenating it with "" keeps only
    // its plain text.
    textView.setChapterInfo(data.getUrlOldContent(), data.getTitle(), "" + Html.fromHtml(data.getContent()));
    textView.setTvViewSize(FictionConfig.getTvSeize(c));
    // Step 0 applies the stored line spacing without changing it.
    textView.changeLineSpacing(0, coverImage, BrowserApplication.isNightMode);
    textView.updateTextColor(BrowserApplication.isNightMode, textColor);

    contentLayout.addView(textView);
    // Re-enables chapter requests now that the requested chapter has arrived.
    pendingLoad = true;
    // String concatenation makes null URLs compare as "null", so two beans without a new-content
    // URL count as equal.
    if (!("" + lastBean.getUrlNewContent()).equals("" + bean.getUrlNewContent())) {
      lastBean = bean;
    }
    // Waits 200 ms so the new page has been measured; if all pages together are still shorter than
    // the screen (for example 1500 px against 1920 px), the next chapter is fetched right away,
    // chaining short chapters until the screen is filled.
    uiHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        contentHeight = contentLayout.getMeasuredHeight();
        if (contentHeight < BrowserUtils.getScreenHeight(c)) {
          loadCurrentBook();
        }
      }
    }, 200);

    // A bookmarked book is saved again on every appended page, so the stored URL follows the
    // chapter being read.
    if (bookmarked) {
      saveBookmark();
    } else {
      // Ten appended pages only raise the count from 0 to 10; the eleventh finds openCount at 10
      // and shows the prompt once, unless reportShown is already set.
      if (openCount < 10) {
        openCount += 1;
      } else {
        if (reportShown) {
          return;
        }
        reportShown = true;
        FictionConfig.getEndGui(c);
        final PromptDialog.Builder builder = new PromptDialog.Builder(c);
        builder.setType(2);
        builder.setNight(BrowserApplication.isNightMode);
        builder.setChoiceListener(new PromptDialog.Builder.ChoiceListener() {

          @Override
          public void onChoice(int choice) {
            pendingDialog.dismiss();
            pendingDialog = null;
            // Choice 0 only closes the prompt; choice 1 also saves, shows a toast on success and
            // has the controller clear tabs; other values only close it.
            if (choice == 0) {
              return;
            }
            if (choice == 1) {
              saveBookmark();
              if (bookmarked) {
                Toast.makeText(c, "已成功添加书签", Toast.LENGTH_LONG).show();
              }
              controlListener.clearTabs();
            }
          }
        });
        pendingDialog = builder.build();

        pendingDialog.show();
        // Shows the toolbar along with the prompt, and hideToolbar keeps it shown while
        // pendingDialog is set.
        setToolbarVisible(1);
      }

      String countText = "" + openCount;
    }
  }

  /**
   * Hides the toolbar only when it is visible and neither dialog is open, then broadcasts the
   * title-bar hide action.
   */
  private void hideToolbar() {
    if (toolbar.getVisibility() == View.VISIBLE && !dialog.isShowing() && pendingDialog == null) {
      setToolbarVisible(0);
      FictionBroadcast.sendAction(FictionBroadcast.hideTitleBarAction);
    }
  }

  /**
   * Mode 0 uses the day drawables and any other value the night drawables; only the first three
   * entries of each array are used.
   */
  private void setSizeButtonBackground(int mode) {
    for (int i = 0; i < sizeButtons.length; i++) {
      TextView sizeButton = sizeButtons[i];
      if (mode == 0) {
        sizeButton.setBackgroundResource(dayBackgrounds[i]);
      } else {
        sizeButton.setBackgroundResource(nightBackgrounds[i]);
      }
    }
  }

  /**
   * Every click goes to onClick, and the scroll view reports reader events to this fragment.
   */
  private void setListeners() {
    // Toolbar buttons.
    bookmarkButton.setOnClickListener(this);
    guideLayout.setOnClickListener(this);
    menuButton.setOnClickListener(this);
    scrollView.setScanScrollChangedListener(this);

    // Font and theme buttons
    retryButton.setOnClickListener(this);
    theme1Layout.setOnClickListener(this);
    theme2Layout.setOnClickListener(this);
    theme3Layout.setOnClickListener(this);
    theme4Layout.setOnClickListener(this);

    // More buttons.
    catalogButton.setOnClickListener(this);
    spacingSmall.setOnClickListener(this);
    spacingLarge.setOnClickListener(this);
    shareLayout.setOnClickListener(this);
    scrollView.setMyOnClick(new SmartScrollView.ScrollTapListener() {

      @Override
      public void onTapRegion(int region) {
        // Region 1 toggles the toolbar; any other region hides the toolbar if it is visible and
        // otherwise pages down.
        switch (region) {
          case 1:
            // Show or hide the toolbar.
            toggleToolbar();
            break;
          default:
            // Hide the toolbar, or else scroll down by almost one screen.
            if (toolbar.getVisibility() == View.VISIBLE) {
              setToolbarVisible(0);
            } else {
              // pendingLoad is false before showLoading and while a chapter request is
              // outstanding, and taps do not scroll then.
              if (!pendingLoad) {
                return;
              }
              uiHandler.post(new Runnable() {
                @Override
                public void run() {
                  int screenHeight = DeviceUtils
                      .getScreenHeight(c);
                  // Moves by the screen height minus a twelfth, keeping some overlap: a 1920 px
                  // screen scrolls 1920 - 160 = 1760 px.
                  int nextScreenHeight = screenHeight
                      - screenHeight / 12;
                  int curScrollY = scrollView
                      .getScrollY()
                      + nextScreenHeight;
                  scrollView.scrollTo(0,
                      curScrollY);
                }
              });
            }
            break;
        }
      }
    });
  }

  /**
   * Acts only in reading mode and only while the stored count is -1: it sets the count to 1, sets
   * the dialog flag to 1 and calls onNewIntent on the controller. From then on setToolbarVisible
   * returns early because the flag is positive.
   */
  private void recordFirstOpen() {
    int visitCount = FictionConfig.getEndGui(c);
    final boolean windowMode = FictionConfig.windowMode;
    if (windowMode) {
      if (visitCount == -1) {
        FictionConfig.setEndGui(c, 1);
        FictionConfig.setShowDialogView(c, 1);
        controlListener.onNewIntent();
      }
    }
  }

  /**
   * @param mode Set the toolbar visibility. 0 == off, and 1 == on.
   */
  private void setToolbarVisible(int mode) {
    // Any positive stored dialog flag blocks every toolbar change, including the controller
    // callbacks below.
    if (FictionConfig.getShowDialogView(c) > 0) {
      return;
    }
    // Showing notifies the controller through onCreate and hiding through onDestroyView, before
    // the views change.
    if (mode == 1) {
      controlListener.onCreate();
    } else {
      controlListener.onDestroyView();
    }

    toolbar.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    bottomBar.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    AnimationUtils2.animateVisibility(menuButton, (mode == 1 ? true : false));
    AnimationUtils2.animateVisibility(bookmarkButton, (mode == 1 ? true : false));
  }

  /**
   * Maps the stored theme type of the given mode to a background; a type outside 1 to 4 leaves the
   * id at 0, and setBackgroundResource(0) removes the background. Resource errors are caught and
   * printed.
   */
  private void applyPageBackground(boolean darkMode) {
    int color = 0;
    try {
      if (darkMode) {
        int type = FictionConfig.getTextColorTypeNight(c);
        switch (type) {
          case 1:
            color = R.color.fiction_frame_bg1_n;
            break;
          case 2:
            color = R.color.fiction_frame_bg2_n;
            break;
          case 3:
            color = R.color.fiction_frame_bg3_n;
            break;
          case 4:
            color = R.drawable.fiction_frame_bg4_n;
            break;
        }
      } else {
        int type = FictionConfig.getTextColorType(c);
        switch (type) {
          case 1:
            color = R.color.fiction_frame_bg1;
            break;
          case 2:
            color = R.color.fiction_frame_bg2;
            break;
          case 3:
            color = R.color.fiction_frame_bg3;
            break;
          case 4:
            color = R.drawable.fiction_frame_bg4;
            break;
        }
      }
      toolbar.setBackgroundResource(color);
      contentBackground.setBackgroundResource(color);
      bottomMenu.setBackgroundResource(color);
    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  /**
   * Colors the line-spacing buttons, the label, the catalog button and the divider with one color
   * chosen by night mode.
   */
  private void applyTextColor() {
    int color = BrowserApplication.isNightMode ?
        c.getResources().getColor(R.color.fiction_frame_bg1) :
        c.getResources().getColor(R.color.fiction_frame_bg1_n);

    spacingSmall.setTextColor(color);
    spacingLarge.setTextColor(color);
    labelView.setTextColor(color);
    catalogButton.setTextColor(color);
    catalogButton.setTextColor(color);
    divider.setBackgroundColor(color);
  }

  /**
   * Sets the ConfigPrefs flag of the current host to 0, then leaves reading mode; a failure while
   * reading the host is printed and the reset still runs.
   */
  void shareLink() {
    String hostName = "";
    try {
      hostName = DeviceUtils.getHost(tab.getUrl());
      ConfigPrefs.setFlagValue(c, hostName, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }

    resetReader(false);
  }

  /**
   * true runs the bookmark confirmation. false tears down reading: the scroll position goes back
   * to the top, the pages are removed, the panels are swapped back, and the bookmark flag and page
   * count are cleared. windowMode is cleared before showGuidePage, which returns early while it is
   * set.
   */
  public void resetReader(boolean opened) {
    if (opened) {
      confirmBookmark();
    } else {
      scrollView.scrollTo(0, 0);
      contentLayout.removeAllViews();
      contentBackground.setBackgroundResource(org.adblockplus.libadblockplus.R.color.white);
      contentPanel.setVisibility(View.GONE);
      container.setVisibility(View.VISIBLE);
      FictionConfig.windowMode = false;
      bookmarked = false;
      showGuidePage();
      openCount = 0;
    }
  }

  /**
   * While the current tab is the home page, a bookmarked book exits without a dialog. Otherwise,
   * confirming saves an unsaved book and keeps reading, and cancelling exits through shareLink.
   */
  public void confirmBookmark() {
    if (bookmarked && BrowserApplication.isOnHomePage) {
      shareLink();
    } else {
      // The dialog's title and text depend on whether the book is already bookmarked.
      if (bookmarked) {
        dialog.setTitle(c.getString(org.adblockplus.libadblockplus.R.string.fiction_dialog_tv1));
        dialog.updateContent(c.getString(org.adblockplus.libadblockplus.R.string.fiction_dialog_ok1), BrowserApplication.isNightMode);
      } else {
        dialog.setTitle(c.getString(org.adblockplus.libadblockplus.R.string.fiction_dialog_tv2));
        dialog.updateContent(c.getString(org.adblockplus.libadblockplus.R.string.fiction_dialog_ok2), BrowserApplication.isNightMode);
      }
      dialog.setListener(new ExitReadingDialog.ExitDialogListener() {
        @Override
        public void onConfirm() {
          // Confirming saves only an unbookmarked book and records the first save through
          // recordFirstOpen after a successful save; the dialog closes in either case.
          if (!bookmarked) {
            saveBookmark();
            if (bookmarked) {
              recordFirstOpen();

              Toast.makeText(c, "已成功添加书签", Toast.LENGTH_LONG).show();
            }
          }
          dialog.dismiss();
        }

        @Override
        public void onCancel() {
          dialog.dismiss();
          shareLink();
        }
      });
      dialog.show();
      // Showing the toolbar with the dialog keeps it up, since hideToolbar refuses while the
      // dialog is showing.
      setToolbarVisible(1);
    }
  }

  /**
   * Scrolls the content by almost one screen.
   *
   * @param direction 1 to scroll up, otherwise down.
   */
  public void scrollPage(final int direction) {
    // Ignored while pendingLoad is false, the same rule as the tap paging.
    if (!pendingLoad) {
      return;
    }
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        int screenHeight = DeviceUtils.getScreenHeight(c);
        // Same step as the tap paging: screen height minus a twelfth, added for down and
        // subtracted for up.
        int nextScreenHeight = screenHeight - screenHeight / 12;
        int curScrollY = scrollView.getScrollY();
        if (direction != 1) {
          curScrollY = curScrollY + nextScreenHeight;
        } else {
          curScrollY = scrollView.getScrollY() - nextScreenHeight;
        }
        scrollView.scrollTo(0, curScrollY);
      }
    });
  }

  /**
   * Goes through message 5 so the change runs on the handler's thread.
   */
  public void setGuideVisible(boolean isVisible) {
    Message msg = new Message();
    msg.what = 5;
    msg.obj = isVisible;
    uiHandler.sendMessage(msg);
  }

  /**
   * Storing the listener also shows the guide, unless reading mode is on.
   */
  public void setMenuListener(OnMenuClickListener listener) {
    menuListener = listener;
    showGuidePage();
  }

  /**
   * Hide the user guide.
   */
  public void hideGuide() {
    // Acts only when the guide is visible; it also empties the shared image list and hands it to
    // the adapter so the pager drops its pages.
    if (guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
      guideLayout.setVisibility(View.GONE);
      guideShown = false;
      guideImages.clear();
      pagerAdapter.setImages(guideImages);
    }
  }

  /**
   * Remove a ViewFlipper from the container.
   *
   * @param flipper the ViewFlipper to remove
   */
  public void detachFlipper(ViewFlipper flipper) {
    // Does nothing before onViewCreated has found the container.
    if (container != null) {
      container.removeView(flipper);
    }
  }

  /**
   * Loads the next chapter if one may be requested.
   */
  @Override
  public void onDismiss() {
    loadIfPending();
  }

  /**
   * Loads the next chapter if one may be requested.
   */
  @Override
  public void onPageDown() {
    loadIfPending();
  }

  @Override
  public void onPageUp() {
  }

  /**
   * Shows the toolbar unless a dialog is open.
   */
  @Override
  public void onMenuShow() {
    if (toolbar.getVisibility() == View.GONE && !dialog.isShowing() && pendingDialog == null) {
      setToolbarVisible(1);
      FictionBroadcast.sendAction(FictionBroadcast.showTitleBarAction);
    }
  }

  @Override
  public void onLineSpaceChanged(int lineSpace) {
    hideToolbar();
  }

  @Override
  public void onTextColorChanged(int color) {
  }

  // 得到数据
  public void openBook(FictionBean bean1, Handler uiHandler, Tab tab1) {
    // A null tab keeps the previous one, but the bean is replaced even with null; the page is
    // appended later through message 0 on this fragment's own handler.
    if (tab1 != null) {
      this.tab = tab1;
    }
    this.bean = bean1;
    Message msg = new Message();
    msg.what = 0;
    this.uiHandler.sendMessage(msg);
  }

  /**
   * Callback to attach the ViewFlipper to the fragment.
   *
   * @param view the ViewFlipper
   */
  public void attachFlipper(ViewFlipper view) {
    flipper = view;
    // Without a container the flipper is only stored, and onActivityCreated adds it later;
    // otherwise existing flippers are removed before the new one is added full size.
    if (container != null) {
      for (int i = 0; i < container.getChildCount(); i++) {
        if (container.getChildAt(i) instanceof ViewFlipper) {
          container.removeViewAt(i);
        }
      }
      container.addView(flipper, createFullLayoutParams());
    }
  }

  /**
   * Shows the tab's page-load progress (0-100) on the reader's progress bar.
   */
  public void setProgress(int progress) {
    if (progressBar != null) {
      progressBar.setProgress(progress);
    }
  }

  /**
   * Update the loading state views.
   *
   * @param mode the loading state
   */
  public void setLoadState(int mode) {
    // A mode other than 1 to 3 changes nothing.
    switch (mode) {
      // Only show the status text.
      case 1:
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        break;
      // Show the progress bar.
      case 2:
        statusText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        break;
      // Only show the retry button.
      case 3:
        statusText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        break;
    }
  }

  public void showGuideLayout(boolean isVisible) {
    // Does nothing while reading or when the guide was not shown by showGuidePage.
    if (FictionConfig.windowMode || !guideShown) {
      return;
    }
    AnimationUtils2.animateVisibility(guideLayout, isVisible);
  }

  @Override
  public void onActivityCreated(Bundle arg0) {
    super.onActivityCreated(arg0);
    // Adds a flipper stored by attachFlipper; container was already found in onViewCreated.
    if (flipper != null) {
      container.addView(flipper);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

  }

  @Override
  public void onClick(View v) {
    // Theme areas map to setTheme(1..4), the two spacing buttons to setPageTextSize(0) and (1),
    // and the bookmark button clears tabs for a bookmarked book or saves an unbookmarked one.
    int viewId = v.getId();
    switch (viewId) {
      case R.id.bookmark_button:
        // Bookmark button.
        if (bookmarked) {
          controlListener.clearTabs();
        } else {
          saveBookmark();
          if (bookmarked) {
            recordFirstOpen();

            Toast.makeText(c, "已成功添加书签", Toast.LENGTH_LONG).show();
          }
        }
        break;
      case R.id.menu_button:
        controlListener.setDesktop(true);
        break;
      case R.id.fragment_reader_guide_layout:
        if (menuListener != null) {
          menuListener.onClick();
        }
        break;
      case R.id.button_reload:
        // Shows the progress bar before reloading; the tab may be null when no book was opened.
        setLoadState(2);
        if (tab != null) {
          tab.reload();
        }
        break;
      case R.id.rl_n_theme1:
        setTheme(1);
        break;
      case R.id.rl_n_theme2:
        setTheme(2);
        break;
      case R.id.rl_n_theme3:
        setTheme(3);
        break;
      case R.id.rl_n_theme4:
        setTheme(4);
        break;
      case R.id.btn_newse_15_bjj:
        setPageTextSize(0);
        break;
      case R.id.btn_newse_23_bjj:
        setPageTextSize(1);
        break;
      case R.id.catalog_button:

        try {
          // A null bean or tab throws here, and the exception is caught and printed.
          String url = bean.getTableOfContents();
          tab.loadUrl(url, null);
        } catch (Exception e1) {
          e1.printStackTrace();
        }
        break;
      case R.id.rl_newse_updata_fiction:
        // Taps rejected by ClickThrottle return without changing the pages.
        if (!ClickThrottle.shouldAllowClick(c)) {
          return;
        }
        updateAllPages();
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflated without attaching; the views are bound in onViewCreated.
    View rootView = inflater.inflate(R.layout.fiction_fragment_reader,
        container, false);
    return rootView;
  }

  @Override
  public void onHiddenChanged(boolean isHidden) {
    super.onHiddenChanged(isHidden);
    // Each change switches the controller to tab 0; becoming visible calls clearHistory and
    // becoming hidden calls onStart.
    controlListener.switchToTab(0);
    if (!isHidden) {
      controlListener.clearHistory();
    } else {
      controlListener.onStart();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The floating window is shown only when the fragment is visible and fullscreen suspension is
    // off.
    if (!BrowserApplication.isFullscreenSuspended && isVisible()) {
      FloatWindowManager.showFloatWindow(c);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The container is looked up first because showLoading, resetReader and attachFlipper use it.
    container = (FrameLayout) view.findViewById(R.id.fragment_reader_fl);
    bindViews(view);
  }

  public void startReading() {
    // windowMode is set first so the guide cannot be shown again while reading; message 102 runs
    // later on the handler, after hideGuide has already run here.
    FictionConfig.windowMode = true;
    showLoading();
    Message msg = new Message();
    msg.what = 102;
    uiHandler.sendMessage(msg);
    hideGuide();
  }

  /**
   * Initialize reader colors
   */
  public void refreshColors() {

    int baseColor = BrowserApplication.isNightMode ?
        c.getResources().getColor(R.color.fiction_frame_bg1_n) :
        c.getResources().getColor(R.color.fiction_frame_bg1);
    themeColorRes = BrowserApplication.isNightMode ? org.adblockplus.libadblockplus.R.color.tv_night
        : R.color.gray_a;
    int settingsIcon = BrowserApplication.isNightMode ? R.drawable.n_fiction_settings_font_size_orther3_n
        : R.drawable.n_fiction_settings_font_size_orther3;
    // Holds the stored background id of the current mode as a decimal string.
    String str = null;

    if (BrowserApplication.isNightMode) {
      str = FictionConfig.getClickColorNight(c);
    } else {
      str = FictionConfig.getClickColor(c);
    }

    int clickTextColor = FictionConfig.getClickColorText(c);
    // When neither mode has a stored text color, the current mode is seeded with theme 1 colors
    // and the day theme type is set to 1.
    if (clickTextColor == 0
        && FictionConfig.getClickColorTextNight(c) == 0) {
      int baseColorText = BrowserApplication.isNightMode ?
          org.adblockplus.libadblockplus.R.color.fiction_frame_tx1_n : org.adblockplus.libadblockplus.R.color.fiction_frame_tx1;

      int bgColor = BrowserApplication.isNightMode ?
          R.color.fiction_frame_bg1_n : R.color.fiction_theme_bg1;

      if (!BrowserApplication.isNightMode) {
        FictionConfig.setClickColor(c, bgColor + "");
        FictionConfig.setClickColorText(c, baseColorText);
      } else {
        FictionConfig.setClickColorNight(c, bgColor + "");
        FictionConfig.setClickColorTextNight(c, baseColorText);
      }

      FictionConfig.setTextColorType(c, 1);
    }
    if (!TextUtils.isEmpty(str)) {
      // The string must be the decimal id written by setTheme or the seeding above;
      // Integer.parseInt throws on any other text.
      int bgColor = Integer.parseInt(str);
      if (R.color.fiction_night_bg == bgColor) {
        c.getResources().getColor(org.adblockplus.libadblockplus.R.color.tv_night);
        themeColorRes = org.adblockplus.libadblockplus.R.color.tv_night;
      }
    } else {
      themeColorRes = R.color.gray_a;
    }
    if (BrowserApplication.isNightMode) {
      setSizeButtonBackground(1);
    } else {
      setSizeButtonBackground(0);
    }

    if (BrowserApplication.isNightMode) {
      clickTextColor = FictionConfig.getClickColorTextNight(c);
    } else {
      clickTextColor = FictionConfig.getClickColorText(c);
    }

    // A stored value of 0 falls back to the theme 1 text color of the current mode.
    clickTextColor = clickTextColor != 0 ? clickTextColor : (!BrowserApplication.isNightMode ? org.adblockplus.libadblockplus.R.color.fiction_frame_tx1
        : org.adblockplus.libadblockplus.R.color.fiction_frame_tx1_n);

    // Pages appended later use this color, and every existing page is recolored and given its
    // stored line spacing.
    this.textColor = clickTextColor;
    for (int j = 0; j < contentLayout.getChildCount(); j++) {
      FictionContentReView layout = (FictionContentReView) contentLayout.getChildAt(j);
      layout.updateTextColor(BrowserApplication.isNightMode, clickTextColor);
      layout.changeLineSpacing(0, coverImage, BrowserApplication.isNightMode);
    }

    // 更新所有的View
    themeIcon.setBackgroundResource(settingsIcon);
    // themeColorRes is resolved to a color here for the retry button and the status text.
    int textColor = c.getResources().getColor(themeColorRes);
    retryButton.setTextColor(textColor);
    statusText.setTextColor(textColor);

    applyTextColor();
    // The background is applied last, from the stored theme type of the current mode.
    applyPageBackground(BrowserApplication.isNightMode);
  }

  /**
   * Set through setMenuListener; onClick is called when the guide overlay is tapped.
   */
  public interface OnMenuClickListener {

    /**
     * Called when the guide layout is clicked.
     */
    public void onClick();

  }

}
