/*
 * Runs the personal-centre screen: sign-in through the Umeng social SDK with WEIXIN or QQ, local
 * sign-out, and account cancellation. A tap on a sign-in row, once the privacy box is ticked, asks
 * UMShareAPI for the platform's user info. authListener posts that info to the server, and
 * handleAuthResponse parses the reply into the authResponse, uid and collectCount fields, then
 * finishes login or opens a dialog. Login ends in sendLoginSuccessMessage, whose Handler saves
 * name and icon, switches to the signed-in view, broadcasts "collection_hwz" and asks BookmarkSync
 * to sync. updateLoginState keeps the sign-in rows, logout row and agreement bar in step with one
 * another.
 */
package com.solsatra.qpbrowser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tormetra.publiccode.event.ProgressListener;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.ServiceLocator;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.view.CommonDialog;
import com.tormetra.publiccode.view.PrivacyProtocolHelper;
import com.solsatra.qpbrowser.utils.BookmarkSync;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.adblockplus.libadblockplus.R;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCentreActivity extends RootActivity implements View.OnClickListener {

    private RelativeLayout wechatLayout;

    private RelativeLayout qqLayout;

    private RelativeLayout logoutLayout;

    private RelativeLayout loadingLayout;

    private TextView nameText;

    private ImageView avatarImage;

    private RelativeLayout privacyTipsLayout;
    private CheckBox privacyCheckBox;
    private TextView registerAgreementText;
    private TextView userAgreementText;
    // 用户登录信息
    private Map<String, String> userInfo;
    /**
     * Set in onCreate from the "from" extra, and passed to BookmarkSync.requestSync after login;
     * it holds -1 only until onCreate runs.
     */
    private int sourceFrom=-1;
    /**
     * Both dialog fields are kept so that a repeat call does not stack a second dialog;
     * confirmCancelAccount also checks cancelAccountDialog before it acts.
     */
    private CommonDialog loginDialog;
    private CommonDialog cancelAccountDialog;

    /**
     * 显示登录对话框
     */
    private void showLoginDialog(int type) {
        // A dialog is built only when none exists or the last one is no longer showing; while one
        // is showing the call does nothing, and its type argument is ignored.
        if (loginDialog == null || !loginDialog.isShowing()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setType(2);
            // The mode is the loginType that handleAuthResponse passes in: 1 for WEIXIN, 2
            // otherwise.
            builder.setMode(type);
            builder.setButtonClickListener(this);
            loginDialog = builder.create();
            loginDialog.show();
        }
    }

    /**
     * 显示注销对话框
     */
    private void showCancelAccountDialog() {
        if (cancelAccountDialog == null || !cancelAccountDialog.isShowing()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setType(3);
            builder.setButtonClickListener(this);
            cancelAccountDialog = builder.create();
            cancelAccountDialog.show();
        }
    }

    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Each field is sent as a text/plain part. The map is keyed by name, so a platform key
            // named "type" or "packageName" would replace the part put in before the loop.
            Map<String, RequestBody> params = new HashMap<>();
            MediaType textType = MediaType.parse("text/plain");

            String userType;
            // Any platform other than WEIXIN counts as type 2. loginType is a field, so
            // handleAuthResponse later reads the value set here.
            if (platform == SHARE_MEDIA.WEIXIN) {
                userType = "1";
                params.put("type", RequestBody.create(textType, String.valueOf(1)));
                loginType = 1;
            } else {
                userType = "2";
                params.put("type", RequestBody.create(textType, String.valueOf(2)));
                loginType = 2;
            }
            params.put("packageName", RequestBody.create(textType, getPackageName()));
            for (String key : data.keySet()) {
                params.put(key, RequestBody.create(textType, data.get(key)));
            }

            // A stored id of "0" means no signed-in user, since logout writes "0". In that case
            // the platform's openid is used to build the sign instead.
            String userId = ConfigPrefs.getUserId(getApplicationContext());
            if(userId.equals("0")) {
                userId = data.get("openid");
            }
            String sign = BookmarkSync.getInstance().buildSign(userId, userType);
            // The sign is built from the same userId and userType, and the query also carries
            // usertype and the package name.
            String url = ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=22&sign="+sign+"&usertype="+userType+"&packagename=" + getPackageName();
            // The platform data travels with the reply so that a successful login can later take
            // name and iconurl from it.
            HttpClient.post(UserCentreActivity.this, url, params, s -> handleAuthResponse(data, s));
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Concatenating with "" turns a null message into the text "null", so contains()
            // cannot throw. Only errors containing "2008" raise a toast: the WEIXIN one for
            // WEIXIN, and the QQ one for every other platform.
            String errorMessage = "" + t.getMessage();
            loadingLayout.setVisibility(View.GONE);
            if (errorMessage.contains("2008")) {
                if (platform == SHARE_MEDIA.WEIXIN)
                    Toast.makeText(UserCentreActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(UserCentreActivity.this, "请安装QQ客户端", Toast.LENGTH_SHORT).show();

            }
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            loadingLayout.setVisibility(View.GONE);
        }

        // code 1 is success. losetype 0 finishes login, 1 opens the cancel-account dialog, and any
        // other value reopens the login dialog. Login type is stored unless losetype is 2. getInt
        // throws when "collectcount" is missing, which ends in the catch, where the overlay is
        // hidden.
        private void handleAuthResponse(Map<String, String> data, String s) {
            try {
                // These fields are replaced before parsing, so even a reply that fails to parse
                // overwrites them. sendLoginSuccessMessage later needs all three, plus uid, to be
                // non-empty.
                authResponse = s;
                userInfo = data;

                JSONObject responseObj = new JSONObject(authResponse);
                uid = responseObj.optString("uid", "");
                collectCount = responseObj.getInt("collectcount");
                int code = responseObj.optInt("code", 0);
                int losetype = responseObj.optInt("losetype", 0);
                if (code == 1) {
                    // operation success
                    // record user type
                    if(loginType == 1 && losetype != 2) {
                        PreferenceStore.setUserLoginType(UserCentreActivity.this, 1);
                    } else if (losetype != 2){
                        PreferenceStore.setUserLoginType(UserCentreActivity.this, 2);
                    }
                    if (losetype == 0) {
                        sendLoginSuccessMessage();
                    } else {
                        if (losetype == 1) {
                            loadingLayout.setVisibility(View.GONE);
                            showCancelAccountDialog();
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            showLoginDialog(loginType);
                        }
                    }
                } else {
                    loadingLayout.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The Handler is created on the thread that builds the activity, so handleMessage runs on the
     * UI thread whatever thread sends the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A message that arrives after destruction is dropped before any preference or view is
            // touched.
            if (BrowserUtils.isActivityDestroyed(UserCentreActivity.this))
                return;

            // The bundle also carries "count", but it is not read here.
            Bundle bundle = msg.getData();
            String uname = (String) bundle.get("name");
            String iconUrl = (String) bundle.get("iconurl");
            // Name and icon are saved first, because updateLoginState(2) reads the name back from
            // PreferenceStore.
            PreferenceStore.setUsername(getApplicationContext(), uname);
            PreferenceStore.setUserIcon(getApplicationContext(), iconUrl);
            updateLoginState(2);
            Intent collectHwzIntent = new Intent();
            collectHwzIntent.setAction("collection_hwz");
            sendBroadcast(collectHwzIntent);
            loadingLayout.setVisibility(View.GONE);
            // A null or empty icon URL leaves the current avatar image in place.
            if(!TextUtils.isEmpty(iconUrl))
                Glide.with(UserCentreActivity.this).load(iconUrl).into(avatarImage);
            // Sync is requested with 1 and the launch source read in onCreate.
            BookmarkSync.getInstance().requestSync(1, null, UserCentreActivity.this, sourceFrom);
        }
    };


    /**
     * Both stay at their defaults until an auth reply is parsed. An empty authResponse blocks
     * sendLoginSuccessMessage, and collectCount is only forwarded in the message bundle.
     */
    private String authResponse = "";
    private int collectCount = -1;

    /**
     * This starts at 1 and is reset by each onComplete, before the reply that reads it arrives.
     */
    private int loginType = 1;
    private String uid = "";

    /**
     * 初始化用户协议栏
     */
    private void initAgreementViews() {
        // 注册网赚用户协议
        registerAgreementText = (TextView) findViewById(R.id.money_activity_registered_Agreement);
        registerAgreementText.setOnClickListener(this);

        // 平台用户协议
        userAgreementText = (TextView) findViewById(R.id.money_activity_user_Agreement);
        userAgreementText.setOnClickListener(this);

        privacyTipsLayout = findViewById(R.id.linear_privacy_tips_home);
        privacyCheckBox = findViewById(R.id.privacy_user_agreement_cb);
        // The box starts ticked, so sign-in goes ahead unless the user clears it.
        privacyCheckBox.setChecked(true);
    }

    private void initViews() {
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLay);
        TextView title = (TextView) findViewById(R.id.title_title_tv);
        wechatLayout = (RelativeLayout) findViewById(R.id.wechatLayout);
        qqLayout = (RelativeLayout) findViewById(R.id.qqLayout);
        logoutLayout = (RelativeLayout) findViewById(R.id.logoutLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLay);
        nameText = (TextView) findViewById(R.id.userNameTv);
        avatarImage = (ImageView) findViewById(R.id.avatar_headImage);
        loadingLayout.setVisibility(View.GONE);
        title.setText("个人中心");
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

        initAgreementViews();

        // Only a stored login type other than 0 changes the views here; otherwise the rows keep
        // the signed-out state the layout defines.
        updateLoginState(1);
        // The progress value is ignored and confirmCancelAccount always runs; that method acts
        // only while the cancel-account dialog is showing.
        ServiceLocator.getInstance().setSecondaryCallback(new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                confirmCancelAccount();
            }
        });
    }

    /**
     * Code 1 reuses the login path, calling sendLoginSuccessMessage with the fields from the last
     * auth reply. Any other code shows the server's msg, falling back to a generic retry toast
     * when msg is missing, null or empty. Parse errors are only logged.
     */
    private void handleCancelAccountResponse(String s) {
        try {
            JSONObject responseObj = new JSONObject(s);
            int code = responseObj.optInt("code", 0);
            if (code == 1) {
                sendLoginSuccessMessage();
            } else {
                if (!responseObj.isNull("msg")) {
                    String msg = responseObj.getString("msg");
                    if (!msg.isEmpty()) {
                        Toast.makeText(this, responseObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "操作失败请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "操作失败请重试", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendLoginSuccessMessage() {
        // This does nothing unless a reply, platform data and uid are all present, so a failed or
        // partial auth never marks the user as signed in.
        if (!authResponse.isEmpty() && !userInfo.isEmpty() && !uid.isEmpty()) {
            // 保存用户id
            ConfigPrefs.setNameUserId(getApplicationContext(), uid);
            String nickname = userInfo.get("name");
            String iconurl = userInfo.get("iconurl");
            Message msg = handler.obtainMessage();
            Bundle bd = new Bundle();
            bd.putString("name", nickname);
            bd.putString("iconurl", iconurl);
            bd.putInt("count", collectCount);
            msg.obj = SHARE_MEDIA.WEIXIN;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    /**
     * 更新登录状态
     * @param operation 1 检测登陆状态，2 登陆成功，3 退出登录
     */
    private void updateLoginState(int operation) {
        // Case 1 moves only to the signed-in view and reloads the icon itself. Case 2 leaves the
        // icon to the Handler, and case 3 is the only one that shows the sign-in rows again.
        switch (operation) {
            case 1:
                if (PreferenceStore.getUserLoginType(getApplicationContext()) != 0) {
                    // user present
                    nameText.setText(PreferenceStore.getUsername(getApplicationContext()));
                    logoutLayout.setVisibility(View.VISIBLE);
                    wechatLayout.setVisibility(View.GONE);
                    qqLayout.setVisibility(View.GONE);
                    String mIconUrl = PreferenceStore.getUserIcon(this);
                    if(mIconUrl != null && !mIconUrl.isEmpty())
                        Glide.with(this).load(mIconUrl).into(avatarImage);
                    // 有用户时隐藏用户协议栏
                    setPrivacyTipsVisible(0);
                }
                break;
            case 2:
                // 刚登陆时更新
                nameText.setText(PreferenceStore.getUsername(getApplicationContext()));
                logoutLayout.setVisibility(View.VISIBLE);
                wechatLayout.setVisibility(View.GONE);
                qqLayout.setVisibility(View.GONE);
                // 有用户时隐藏用户协议栏
                setPrivacyTipsVisible(0);
                break;
            case 3:
                nameText.setText("立即登录,保存收藏网址");
                logoutLayout.setVisibility(View.GONE);
                wechatLayout.setVisibility(View.VISIBLE);
                qqLayout.setVisibility(View.VISIBLE);
                // 显示用户协议栏
                setPrivacyTipsVisible(1);
                break;
            default:
                break;
        }
    }

    /**
     * 设置用户协议栏显示状态
     * @param operation 0 隐藏， 1 显示
     */
    private void setPrivacyTipsVisible(int operation) {
        if(operation == 0) {
            privacyTipsLayout.setVisibility(View.GONE);
        } else {
            privacyTipsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查用户协议是否同意
     */
    private boolean checkPrivacyAgreed() {
        boolean agreed;
        if (privacyCheckBox.isChecked()) {
            agreed =  true;
        } else {
            // Returning false stops onClick from starting auth or showing the loading overlay.
            Toast.makeText(this, "请勾选同意服务协议及隐私政策", Toast.LENGTH_LONG).show();
            agreed =  false;
        }
        return agreed;
    }

    private void confirmCancelAccount() {
        // Cancel-progress events that arrive while no cancel dialog is showing are ignored here.
        if ((cancelAccountDialog == null) || (!cancelAccountDialog.isShowing()))
            return;
        cancelAccountDialog.dismiss();
        // uid comes from the last auth reply, and v is a fresh random value from 0 to 99 on each
        // request.
        String s = "https://account.example/browser/cancellogout?uid=" + uid +"&v=" + new Random().nextInt(100);
        HttpClient.get(UserCentreActivity.this, s, response -> handleCancelAccountResponse(response));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        Intent inent = getIntent();
        // 0 when the launching intent has no "from" extra.
        sourceFrom = inent.getIntExtra("from",0);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The back key and the back row both return result code 1070 with an empty intent, so the
        // caller sees the same result for either.
        this.setResult(1070, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Umeng share SDK receives the result of the platform auth screen that
        // getPlatformInfo launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLay:
                Intent data = new Intent();
                this.setResult(1070, data);
                finish();
                break;
            case R.id.wechatLayout:
                if(checkPrivacyAgreed()) {
                    UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                    // The overlay goes up only after auth has started. authListener hides it on
                    // error, on cancel, or once the reply is handled.
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.qqLayout:
                if(checkPrivacyAgreed()) {
                    UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.logoutLayout:
                // Sign-out is local only and sends no request. It resets the view and the avatar,
                // and stores login type 0, no name or icon, user id "0" and the posted flag as
                // false.
                updateLoginState(3);
                avatarImage.setImageResource(R.drawable.general_login_icon);
                // 更新登录状态
                PreferenceStore.setUserLoginType(getApplicationContext(), 0);
                PreferenceStore.setUsername(getApplicationContext(), null);
                PreferenceStore.setUserIcon(getApplicationContext(), null);
                ConfigPrefs.setNameUserId(getApplicationContext(), "0");
                PreferenceStore.setUserPosted(getApplicationContext(), false);
                Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
                break;
            case R.id.money_activity_registered_Agreement:
                PrivacyProtocolHelper.openUserAgreement(this, 2, BrowserApplication.isNightMode);
                break;
            case R.id.money_activity_user_Agreement:
                PrivacyProtocolHelper.openUserAgreement(this, 1, BrowserApplication.isNightMode);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_centre;
    }

}
