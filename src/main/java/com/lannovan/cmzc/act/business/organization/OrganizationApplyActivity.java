/*
 * Hosts the three institutional-member application forms in a tabbed ViewPager and does their
 * network and media work through EventBus subscriptions. It handles events asking for an SMS code,
 * registration, login, Logo picking and final submission. It answers with events of its own:
 * IsLoginEvent after a session is stored, and MaEvent or IsEvent carrying the chosen image uri.
 * Registration and login share sessionHandler, which saves the session through
 * LoginActivity.saveSession along with the user id. Submission signs the form data with a
 * timestamp, posts it as a form field, and opens the success screen when respCode is 1.
 */
package com.lannovan.cmzc.act.business.organization;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.bean.OrgnizationResponseModel;
import com.lannovan.cmzc.bean.event.CodeEvent;
import com.lannovan.cmzc.bean.event.IsEvent;
import com.lannovan.cmzc.bean.event.IsLoginEvent;
import com.lannovan.cmzc.bean.event.LoginEvent;
import com.lannovan.cmzc.bean.event.MaEvent;
import com.lannovan.cmzc.bean.event.OrgApplyEvent;
import com.lannovan.cmzc.bean.event.PicPoupEvent;
import com.lannovan.cmzc.bean.event.RegistEvent;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.SignUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

/**
 * 机构会员申请：发行人、保荐人、管理人三个表单，处理表单发来的获取验证码、注册、登录、选择Logo和提交申请
 */
public class OrganizationApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult whether a result came from the camera or from the
     * gallery.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_GALLERY = 2;

    private static final String[] TITLES = {"发行人", "保荐人", "管理人"};

    private ViewPager viewPager;
    /**
     * Fragments are created once with the activity, and getItem returns the same instance for each
     * tab.
     */
    private Fragment[] fragments = {new IssuerFragment(), new SponsorFragment(), new ManagerFragment()};

    private PopupWindow picPopup;
    private String picWhich = "1"; // 选Logo的表单：1 发行人，2 保荐人，3 管理人
    /**
     * Phone from the latest registration or login request; sessionHandler stores it with the
     * session when the response arrives.
     */
    private String phone;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_organization_apply);
        ((TextView) findViewById(R.id.tv_title_common)).setText("机构会员申请");
        findViewById(R.id.iv_right_title_common).setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.vp_org_apply);
        // An offscreen limit equal to the page count keeps all three forms attached while
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tablayout_org_apply)).setupWithViewPager(viewPager);
    }

    @Override
    protected void initData() {
        super.initData();
        // Events posted before initData runs are not delivered to this activity; the unregister in
        // onDestroy pairs with this call.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // /////////////////////////////////////////////////////////////////////
    // 注册、登录
    // /////////////////////////////////////////////////////////////////////
    @Subscribe
    public void onEventMainThread(CodeEvent event) {
        // @Subscribe without a thread mode delivers on the posting thread, so the method name by
        // itself does not select the main thread.
        try {
            JSONObject body = new JSONObject(event.getCodeJson());
            // The form's JSON is reused as the body with type forced to register, so
            // {"phone":"..."} becomes {"phone":"...","type":"register"}.
            body.put("type", "register");
            postJson("https://api.app.example/api/user/sendsms", body, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dismissLoadingDialog();
                    if (response.optInt("errcode", -1) == 0) {
                        // Unlike RegisterActivity, no countdown is started here.
                        showShortToast("发送成功");
                    } else {
                        showShortToast(response.optString("errmsg"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dismissLoadingDialog();
                    showShortToast("连接服务器失败");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventMainThread(RegistEvent event) {
        try {
            JSONObject body = new JSONObject(event.getRegistJson());
            // getString throws if phone is missing, which skips the request; otherwise the whole
            // form JSON is posted unchanged as the register body.
            phone = body.getString("phone");
            postJson("https://api.app.example/api/user/register", body, sessionHandler("注册成功"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        try {
            JSONObject login = new JSONObject(event.getLoginJson());
            phone = login.getString("phone");
            JSONObject body = new JSONObject();
            body.put("phone", phone);
            // The form's pwd key is renamed to password for the login endpoint, and any other form
            // fields are dropped.
            body.put("password", login.getString("pwd"));
            postJson("https://api.app.example/api/user/login", body, sessionHandler("登录成功"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void postJson(String url, JSONObject body, JsonHttpResponseHandler handler) {
        new AsyncHttpClient().post(this, url, new ByteArrayEntity(body.toString().getBytes()), "application/json", handler);
        // Shared by the SMS, register and login requests; every handler dismisses the dialog in
        // both outcomes.
        showLoadingDialog();
    }

    /**
     * 注册或登录成功后保存登录信息（同登录页）和会员id，通知表单隐藏登录部分
     */
    private JsonHttpResponseHandler sessionHandler(final String successText) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                dismissLoadingDialog();
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("errcode", -1) == 0 && data != null) {
                    LoginActivity.saveSession(OrganizationApplyActivity.this, data, phone);
                    // Beyond the usual login fields, this flow also stores userid from the
                    // response.
                    SharedPrefs.putString(OrganizationApplyActivity.this, "sharedpreference_user_id", data.optString("userid"));
                    showShortToast(successText);
                    // Posted only after the session is stored, so any subscriber that reads the
                    // prefs on this event sees the new values.
                    EventBus.getDefault().post(new IsLoginEvent(true));
                } else {
                    showShortToast(response.optString("errmsg"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dismissLoadingDialog();
                showShortToast("连接服务器失败");
            }
        };
    }

    // /////////////////////////////////////////////////////////////////////
    // Logo
    // /////////////////////////////////////////////////////////////////////
    @Subscribe
    public void onEventMainThread(PicPoupEvent event) {
        // Records which form asked, so that onActivityResult can route the picked image back to
        // it.
        picWhich = event.getWhich();
        View contentView = getLayoutInflater().inflate(R.layout.popup_pic, null);
        // A focusable popup spanning the full width, shown at the bottom of the window and
        // anchored to the pager.
        picPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        picPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        picPopup.showAtLocation(viewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        contentView.findViewById(R.id.btn_camera_picpopup).setOnClickListener(this);
        contentView.findViewById(R.id.btn_photo_picpopup).setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel_picpopup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button, including cancel, dismisses the popup before acting.
        picPopup.dismiss();
        switch (v.getId()) {
            case R.id.btn_camera_picpopup:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
                break;
            case R.id.btn_photo_picpopup:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result intent sends no event at all.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri uri = null;
        if (requestCode == REQUEST_CODE_GALLERY) {
            // A gallery result passes on the uri returned by the picker.
            uri = data.getData();
        } else if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null) {
            // 相机只返回缩略图，存成文件后交给表单显示
            File file = new File(getCacheDir(), "org_logo_" + System.currentTimeMillis() + ".jpg");
            // The camera thumbnail is written as JPEG at quality 90 to a cache file named with the
            // current time, so repeated picks get separate files, and Uri.fromFile turns it into a
            // file uri.
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                uri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // picWhich 3 goes to the manager form as MaEvent, and 1, 2 or any other value go as
        // IsEvent. If the camera returned no extras or writing failed, uri is still null and the
        // event carries null.
        if ("3".equals(picWhich)) {
            EventBus.getDefault().post(new MaEvent(uri));
        } else {
            EventBus.getDefault().post(new IsEvent(uri));
        }
    }

    // /////////////////////////////////////////////////////////////////////
    // 提交申请
    // /////////////////////////////////////////////////////////////////////
    @Subscribe
    public void onEventMainThread(OrgApplyEvent event) {
        final Gson gson = new Gson();
        // data is the form's payload string; it is both the signed text and a field inside the
        // envelope.
        String data = event.getEventMsg();
        Map<String, String> content = new HashMap<String, String>();
        content.put("application", "JiGou_Apply");
        String timestamp = System.currentTimeMillis() + "";
        content.put("timestamp", timestamp);
        // The signature covers data followed by the timestamp, so data {} with timestamp 123 signs
        // the string {}123.
        content.put("sign", SignUtil.sign(data + timestamp));
        content.put("data", data);
        RequestParams params = new RequestParams();
        // The envelope of application, timestamp, sign and data is serialised to JSON and sent as
        // a single form field named data, rather than as a JSON body like the other requests.
        params.put("data", gson.toJson(content));
        Logger.logDebug(tag, "params " + params.toString());
        showLoadingDialog();
        new AsyncHttpClient().post("https://m.app.example/Handler/APP_API.ashx", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissLoadingDialog();
                Logger.logDebug(tag, new String(responseBody));
                // Only HTTP 200 is parsed; any other success status shows a retry toast.
                if (statusCode == 200) {
                    OrgnizationResponseModel model = gson.fromJson(new String(responseBody), OrgnizationResponseModel.class);
                    // Success needs respCode 1 and respDesc exactly 成功; in every other case
                    // respDesc is shown as the toast.
                    if (model.getRespCode().equals("1") && model.getRespDesc().equals("成功")) {
                        Intent intent = new Intent(OrganizationApplyActivity.this, OrgApplySuccessActivity.class);
                        // The success screen receives type 0, and this activity then finishes.
                        intent.putExtra("type", 0);
                        startActivity(intent);
                        finish();
                    } else {
                        showLongToast(model.getRespDesc());
                    }
                } else {
                    showLongToast("提交失败，请重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissLoadingDialog();
                Logger.logError(tag, statusCode + " " + error.toString());
                showLongToast("网络连接失败，请重试");
            }
        });
    }
}
