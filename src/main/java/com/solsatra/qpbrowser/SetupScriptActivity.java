/*
 * Manages user scripts in one screen that switches between a list mode and a form mode. Each
 * script is a title, a domain and a script body, stored through HistoryDao. The add button's
 * visibility doubles as the mode flag: visible means the list is shown, and GONE means the form is
 * open. The editing flag tells a new script from an edit of editingScript. loadScripts reads rows
 * on a pool thread and hands them to the main-thread handler, which refreshes the empty view and
 * the adapter. The back click and the back key share one unsaved-change check, which opens a
 * discard dialog whose buttons come back to onClick.
 */
package com.solsatra.qpbrowser;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tormetra.publiccode.util.AuthDialogUtil;
import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.adapter.ScriptAdapter;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.entity.ScriptEntity;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.ThreadPoolManager;
import com.solsatra.qpbrowser.view.SlideRecyclerView;
import com.solsatra.qpbrowser.view.dialog.TemplateDialog;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class SetupScriptActivity extends RootActivity implements View.OnClickListener {

    private RelativeLayout backLayout;

    private TextView headerTitleView, titleView;
    private SlideRecyclerView recyclerView;
    private ScriptAdapter adapter;
    private HistoryDao scriptDao;
    /**
     * Starts empty so the adapter built in setupList has a list. loadScripts replaces the
     * reference from a pool thread, and the handler passes the new list to the adapter; item
     * deletion indexes into it by adapter position.
     */
    private List<ScriptEntity> scripts = new ArrayList<>();
    /**
     * Besides being the add control, its visibility is read throughout as the mode: VISIBLE for
     * the list, GONE while the form is shown.
     */
    private ImageView addButton;
    private TextView saveButton;
    private LinearLayout formLayout;

    private EditText scriptInput, domainInput, titleInput;

    //弹框
    private TemplateDialog confirmDialog;

    /**
     * Made visible only by updateEmptyState when the loaded list is empty; the add, cancel and
     * back-key paths hide it.
     */
    private TextView emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setup_script;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLay:
                // In form mode, leaving opens the discard dialog when the form differs from its
                // starting state. For an edit, that means any trimmed field differing from
                // editingScript; for a new script, any non-empty field. Example: editing a script
                // titled "A" and changing the title to "B" opens the dialog, while retyping "A"
                // returns to the list. Without changes the form is cleared and the list reloaded;
                // in list mode the activity finishes.
                if (addButton.getVisibility() == View.GONE) {
                    DeviceUtils.hideKeyboard(this);
                    String title = titleInput.getText().toString().trim();
                    String domain = domainInput.getText().toString().trim();
                    String js = scriptInput.getText().toString().trim();
                    if (editing) {
                        if (!title.equals(editingScript.getTitle()) || !domain.equals(editingScript.getDomain()) || !js.equals(editingScript.getJshtml())) {
                            showDiscardDialog();
                            return;
                        }
                    } else {
                        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(domain) || !TextUtils.isEmpty(js)) {
                            showDiscardDialog();
                            return;
                        }
                    }
                    addButton.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.GONE);
                    titleInput.setText("");
                    domainInput.setText("");
                    scriptInput.setText("");
                    headerTitleView.setText("脚本");
                    loadScripts();
                    DeviceUtils.hideKeyboard(this);
                } else {
                    finish();
                }
                break;
            case R.id.save_btn:
                // saveScript returns nothing, so success is read from the mode: it shows the add
                // button again only after a write, and only then is the list reloaded. With any
                // empty field the form stays open with its text.
                saveScript();
                if (addButton.getVisibility() == View.VISIBLE) {
                    loadScripts();
                }
                DeviceUtils.hideKeyboard(this);
                break;
            case R.id.add_btn:
                // Opens an empty form for a new script; editing is reset so a later save inserts a
                // row instead of updating the last edited one.
                saveButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                formLayout.setVisibility(View.VISIBLE);
                headerTitleView.setText("新建脚本");
                editing = false;
                break;
            case R.id.content_ts_queding:
                // Confirm in the discard dialog saves the form rather than dropping it. If a field
                // is empty, saveScript only shows its toast and the form stays open.
                confirmDialog.dismiss();
                saveScript();
                if (addButton.getVisibility() == View.VISIBLE) {
                    loadScripts();
                }
                break;
            case R.id.content_ts_quxiao:
                // Cancel drops the changes, clears the form and goes back to the list.
                titleInput.setText("");
                domainInput.setText("");
                scriptInput.setText("");
                confirmDialog.dismiss();
                addButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                headerTitleView.setText("脚本");
                loadScripts();
                break;
        }
    }

    /**
     * Row being edited, set by the list's action listener. Its id is the update key in saveScript,
     * and its fields are the baseline for the unsaved-change check.
     */
    private ScriptEntity editingScript;
    /**
     * True after an item's action click and false after the add button; decides update versus
     * insert in saveScript.
     */
    private boolean editing = false;

    /**
     * Inserts the form as a new script or, when editing, updates the row with editingScript's id.
     * All three trimmed fields must be non-empty. Otherwise only a toast is shown and the mode is
     * unchanged; without a database nothing is saved either. Saved scripts always get switch
     * type 1.
     */
    private void saveScript() {
        // Whitespace-only fields trim to empty and so fail the check below.
        String strName = titleInput.getText().toString().trim();
        String strUrl = domainInput.getText().toString().trim();
        String strContent = scriptInput.getText().toString().trim();
        if (TextUtils.isEmpty(strName) || TextUtils.isEmpty(strUrl) || TextUtils.isEmpty(strContent)) {
            BrowserUtils.showToastDelayed(this, "请填写全部内容再保存", 500L);
        } else if (scriptDao != null) {
            // A fresh entity is built even when editing; the row to change is named separately by
            // editingScript's id.
            ScriptEntity script = new ScriptEntity();
            script.setTitle(strName);
            script.setSwitchtype(1);
            script.setDomain(strUrl);
            script.setJshtml(strContent);
            if (editing) {
                scriptDao.updateScript(script, editingScript.getId());
            } else {
                scriptDao.insertScript(script);
            }
            // List mode is restored only after a write; callers test the add button to decide
            // whether to reload.
            headerTitleView.setText("脚本");
            addButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            titleInput.setText("");
            domainInput.setText("");
            scriptInput.setText("");
        }
    }

    /**
     * The result arrives asynchronously. Message 101 is sent even when scriptDao is null, so the
     * handler still refreshes the views with the current list.
     */
    private void loadScripts() {
        //加载数据
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (scriptDao != null) {
                    scripts = scriptDao.getScripts();
                }
                handler.sendEmptyMessage(101);
            }
        });
    }

    private void setupList() {
        // The adapter is created once, with the list that exists at that moment; later calls only
        // notify it. Both listeners are set again on every call.
        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ScriptAdapter(this, scripts);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        adapter.setActionListener(new ScriptAdapter.OnScriptActionListener() {
            @Override
            public void onActionClick(View view, final ScriptEntity script) {
                // Switches to form mode for the tapped script and fills the form from it. The body
                // is set through a post to scriptInput, which then schedules message 102 to
                // dismiss the loading dialog one second later.
                AuthDialogUtil.showLoadingDialog(SetupScriptActivity.this, "加载中...");
                editing = true;
                addButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                editingScript = script;
                headerTitleView.setText(script.getTitle());
                formLayout.setVisibility(View.VISIBLE);
                domainInput.setText(script.getDomain());
                titleInput.setText(script.getTitle());
                scriptInput.post(new Runnable() {
                    @Override
                    public void run() {
                        scriptInput.setText(script.getJshtml());
                        handler.sendEmptyMessageDelayed(102, 1000);
                    }
                });
            }
        });

        adapter.setClickListener(new ScriptAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the list last loaded. After the row is deleted, the slide menu
                // is closed and the list is reloaded from the database.
                scriptDao.deleteScript(scripts.get(position).getId());
                recyclerView.closeMenu();
                loadScripts();
            }
        });
    }

    /**
     * 弹出确定取消窗口
     *
     */
    private void showDiscardDialog() {
        // Type 6 dialog. Its content_ts_queding and content_ts_quxiao clicks come back to this
        // activity's onClick. A new dialog is built on each call and stored in confirmDialog,
        // which onClick dismisses.
        TemplateDialog.Builder builder = new TemplateDialog.Builder(this);
        builder.setClickListener(SetupScriptActivity.this);
        builder.setType(6);
        confirmDialog = builder.build();
        confirmDialog.show();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.backLay);
        backLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_title_tv);
        headerTitleView = (TextView) findViewById(R.id.header_title_tv);
        titleView.setText("");
        headerTitleView.setText("脚本");
        headerTitleView.setVisibility(View.VISIBLE);

        addButton = (ImageView) findViewById(R.id.add_btn);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);

        saveButton = (TextView) findViewById(R.id.save_btn);
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(this);

        // The alternate theme recolors the save text and swaps in a different add icon.
        if (BrowserApplication.alternateTheme) {
            saveButton.setTextColor(Color.parseColor("#0387FE"));
            addButton.setImageResource(R.drawable.script_add_blue);
        }

        recyclerView = (SlideRecyclerView) findViewById(R.id.script_list);

        formLayout = (LinearLayout) findViewById(R.id.script_manager_layout);
        scriptInput = (EditText) findViewById(R.id.script_content_input);
        domainInput = (EditText) findViewById(R.id.script_url_input);
        titleInput = (EditText) findViewById(R.id.script_name_input);

        emptyView = (TextView) findViewById(R.id.empty_view);

        // This loading dialog is dismissed by updateEmptyState only when the loaded list is empty;
        // message 102 dismisses it after an edit is opened.
        AuthDialogUtil.showLoadingDialog(this, "加载中...");
    }

    /**
     * 修改数据为空时,页面的样式
     *
     * @param datas 余下的数据
     */
    private void updateEmptyState(List<ScriptEntity> datas) {
        // Both branches hide the form. The list is shown when at least one script exists, and the
        // empty view when none does.
        if (datas.size() == 0) {
            AuthDialogUtil.dismissLoadingDialog();
            recyclerView.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a database, scriptDao stays null: loading then keeps the initial empty list and
        // saving writes nothing. Views must exist before setupList attaches the adapter and before
        // the handler updates them.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db != null) {
            scriptDao = new HistoryDao(db, BrowserApplication.appContext);
        }
        initViews();
        setupList();
        loadScripts();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same unsaved-change check as the back click, and the key is consumed in both modes.
            // Unlike the back click, this path also hides the empty view before reloading.
            if (addButton.getVisibility() == View.GONE) {
                DeviceUtils.hideKeyboard(this);
                String title = titleInput.getText().toString().trim();
                String domain = domainInput.getText().toString().trim();
                String js = scriptInput.getText().toString().trim();

                if (editing) {
                    if (!title.equals(editingScript.getTitle()) || !domain.equals(editingScript.getDomain()) || !js.equals(editingScript.getJshtml())) {
                        showDiscardDialog();
                        return true;
                    }
                } else {
                    if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(domain) || !TextUtils.isEmpty(js)) {
                        showDiscardDialog();
                        return true;
                    }
                }
                addButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                titleInput.setText("");
                domainInput.setText("");
                scriptInput.setText("");
                headerTitleView.setText("脚本");
                DeviceUtils.hideKeyboard(this);
                loadScripts();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created on the main thread during construction, so handleMessage runs there and may touch
     * views. Message 101 follows loadScripts, and 102 follows opening an edit.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 脚本列表已加载
                case 101:
                    updateEmptyState(scripts);
                    adapter.setScripts(scripts);
                    break;
                // 关闭加载框
                case 102:
                    AuthDialogUtil.dismissLoadingDialog();
                    break;
            }
        }
    };
}
