/*
 * Hosts the two main tabs and, on start, asks the server for the latest app version. A RadioGroup
 * drives tab switching: each checked button swaps a HomeFragment or StoryFragment into the
 * container, reusing an instance the manager already holds under that tag. The version check runs
 * asynchronously. The parsed AppVersion is kept in a field and its versionCode is compared with
 * the installed version name. A difference posts message 0 to updateHandler, which shows a dialog
 * whose confirm button passes the stored download path to DownloadRecommdAppService.
 */
package com.peldalor.loveenglish.ui.activity;

import okhttp3.Call;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.google.gson.Gson;
import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.bean.AppVersion;
import com.peldalor.loveenglish.service.DownloadRecommdAppService;
import com.peldalor.loveenglish.ui.fragment.HomeFragment;
import com.peldalor.loveenglish.ui.fragment.StoryFragment;
import com.peldalor.loveenglish.util.JsonUtils;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private FragmentManager fragmentManager;
    private RadioGroup fragmentGroup;
    /**
     * Holds the last parsed version response. showUpdateDialog reads its download path later, and
     * checkAppVersion only sends message 0 after this field and its data are non-null.
     */
    private AppVersion appVersion;
    /**
     * Turns a posted message into the update dialog. Only what == 0 is handled; any other value is
     * ignored.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showUpdateDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // fragmentManager must be set before the default button is checked below. The listener is
        // registered first, so that check already calls onCheckedChanged, which uses the manager
        // to show HomeFragment on first launch.
        fragmentManager = getSupportFragmentManager();

        // 找到组件。（要显示的fragment的分组单元）
        fragmentGroup = (RadioGroup) findViewById(R.id.rg_fragment_group);

        //注册按钮组被选中的监听事件。（选中和未选中）
        fragmentGroup.setOnCheckedChangeListener(this);

        //设置默认被选中的按钮。
        fragmentGroup.check(R.id.rb_fragment_home);

        // 检查更新
        checkAppVersion();
    }

    /**
     * 按钮组选中改变的时候。
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch looks up the fragment by tag first, so a fragment the manager still holds is
        // reused instead of duplicated. replace then removes whatever sits in fl_container. Any
        // other id changes nothing.
        Fragment fragment;
        switch (checkedId) {
            case R.id.rb_fragment_home: //首页
                fragment = fragmentManager.findFragmentByTag("home");
                if (fragment == null) {
                    fragment = new HomeFragment();
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fl_container, fragment, "home");
                transaction.commit();
                break;
            case R.id.rb_fragment_story:
                fragment = fragmentManager.findFragmentByTag("story");
                if (fragment == null) {
                    fragment = new StoryFragment();
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.fl_container, fragment, "story");
                ft.commit();
                break;
        }
    }

    private void checkAppVersion() {
        OkHttpUtils.get().url("http://api.example/system/appVersion")
                .addParams("osType", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                // When JsonUtils.fromJson yields null the whole check stops silently, and a
                // missing data object below does the same.
                appVersion = JsonUtils.fromJson(gson, response, AppVersion.class);
                if (appVersion == null) {
                    return;
                }
                AppVersion.DataEntity data = appVersion.getData();
                if (data != null) {
                    // The installed version name is compared against the server's versionCode
                    // string.
                    String versionName = getVersionName();
                    String versionCode = data.getVersionCode();
                    checkVersionAndNotify(versionName, versionCode);
                }
            }
        });
    }

    /**
     * Returns the installed version name from PackageManager. If the lookup throws
     * NameNotFoundException, the preset fallback string is returned and then compared like any
     * other name.
     */
    private String getVersionName() {
        String versionName = "chuowu";
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return versionName;

    }

    private void checkVersionAndNotify(String versionName, String versionCode) {

        // This is a plain string comparison ignoring case, with no newer-or-older ordering. For
        // example, "1.0" against "1.0" shows nothing, while "1.0" against "1.1" or any other text
        // triggers the dialog.
        if (!versionName.equalsIgnoreCase(versionCode)) {
            // 发现新版本，发消息更新
            Message msg = Message.obtain();
            msg.what = 0;
            updateHandler.sendMessage(msg);
        }


    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        // Because the dialog is not cancelable, back presses and outside taps do not dismiss it;
        // only the two buttons close it.
        builder.setCancelable(false);
        builder.setTitle("版本升级");
        builder.setMessage("发现新版本，快来升级");
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener()

        {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(MainActivity.this, DownloadRecommdAppService.class);
                // appVersion is read at click time, so the URL is whatever the most recent
                // response stored.
                intent.putExtra("download_url", appVersion.getData().getDownloadPath());
                startService(intent);


            }

        });
        // The null listener just dismisses the dialog. Nothing is remembered, so the next launch
        // checks and asks again.
        builder.setNegativeButton("稍后提醒",

                null

        );

        builder.show();
    }
}
