/*
 * Decides on launch whether to show a four-page introduction or go straight on to LoadingActivity,
 * and records when the introduction has been completed. onCreate skips the guide only when a
 * stored firstTime is present and the stored version equals the installed versionName. Otherwise
 * initViews fills a ViewPager through ViewPagerAdapter. The last page carries an agreement
 * checkbox whose text links open ClauseActivity, and a start button that shows a permission
 * explanation dialog once the box is checked. Dismissing that dialog calls getPermissions. Below
 * API 23 getPermissions saves the flags itself, and from API 23 onRequestPermissionsResult saves
 * them; either way LoadingActivity is then opened and this screen finishes.
 */
package com.belmedor.areabusassistant.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.base.BaseDialog;
import com.belmedor.fushunxing.activity.R;

import java.util.ArrayList;
import java.util.List;

public class GuidanceActivity extends BaseActivity{
    private String permissionInfo;
    private final int SDK_PERMISSION_REQUEST = 127;
    /**
     * Stored guide flags and the installed version name. versionName is read in onCreate and
     * written back as the stored version once the guide ends, so the next launch of the same build
     * skips the guide.
     */
    private String version,firstTime,versionName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guidance);
        versionName=null;
        try {
            // If the package lookup fails, versionName stays null, version.equals(null) below is
            // false and the guide is shown.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version=crm.loadData("version");
        firstTime=crm.loadData("firstTime");

        // Both flags must be non-empty and the stored version must match the installed one. After
        // an upgrade the installed versionName differs from the saved one, so the guide and the
        // permission step run again for the new build.
        if(!TextUtils.isEmpty(firstTime)&&!TextUtils.isEmpty(version)&&version.equals(versionName)){
            openActivity(LoadingActivity.class);
            finish();
        }else {
            initViews();
        }
    }

    @TargetApi(23)
    private void getPermissions() {
        // Runtime permission checks exist only from API 23. Below it, permissions come with the
        // install, so the guide is finished here.
        if(Build.VERSION.SDK_INT <23 ) {
            crm.saveData("firstTime","true");
            crm.saveData("version",versionName);
            openActivity(LoadingActivity.class);
            finish();
            return;
        }

        if(Build.VERSION.SDK_INT >= 23) {
            // Collects only the permissions not yet granted, so a repeat run asks just for what is
            // missing.
            ArrayList<String> permissions = new ArrayList<>();
            if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if(checkSelfPermission(Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_SETTINGS);
            }
            if(checkSelfPermission(Manifest.permission.VIBRATE)!= PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.VIBRATE);
            }
            if (permissions.size() > 0) {
                // The request code passed here is 100. onRequestPermissionsResult does not look at
                // requestCode, so any result leads on to LoadingActivity.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 100);
            }
        }
    }

    /**
     * Adds the permission to the list and returns false only when it is not granted and no
     * rationale is due. A granted permission, or one for which a rationale should be shown,
     * returns true and leaves the list unchanged.
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

            if(!shouldShowRequestPermissionRationale(permission)){
                permissionsList.add(permission);
                return false;
            }else
                return true;
        }else
            return true;
    }

    /**
     * From API 23 this callback stores firstTime and version and leaves the guide. It does so
     * whatever the grant results are, so a denied permission still counts as finishing the guide.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        crm.saveData("firstTime","true");
        crm.saveData("version",versionName);
        openActivity(LoadingActivity.class);
        finish();
    }

    /**
     * Pages are added in display order, and the fourth layout must stay last because
     * instantiateItem wires the agreement checkbox and start button only at the final position.
     * Layouts are inflated without a parent so the pager can attach them itself.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ArrayList<View> views = new ArrayList<View>();
        View view1 = inflater.inflate(R.layout.guidance_one, null);
        View view2 = inflater.inflate(R.layout.guidance_two, null);
        View view3 = inflater.inflate(R.layout.guidance_three, null);
        View view4 = inflater.inflate(R.layout.guidance_four, null);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(views);
        ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
    }



    /**
     * Serves fixed, pre-inflated page views. Each page's key object is the View itself, which
     * isViewFromObject checks by identity, and the pager adds or removes that View as pages come
     * into or leave range.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of throwing.
            return (views != null) ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager)container).addView(views.get(position), 0);

            // Runs each time the last page is instantiated, including when the pager re-creates it
            // after it left range, so the spans and listeners are set again on the same views.
            if (position == views.size() - 1) {

                // Looked up through the pager container, which at this point holds the just-added
                // last page.
                Button mStartWeiboImageButton = (Button) container.findViewById(R.id.btn_guidance);
                final CheckBox cbCheck= (CheckBox) container.findViewById(R.id.cb_check);

                // Built from the plain text so each run starts without spans from an earlier run.
                SpannableStringBuilder  spannableBuilder = new SpannableStringBuilder(cbCheck.getText().toString());
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#3072F6"));
                ClickableSpan clickableSpanOne = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Opens ClauseActivity with a title and a file name as extras, set in an
                        // instance initializer of an anonymous Intent subclass.
                        startActivity(new Intent(GuidanceActivity.this, ClauseActivity.class) {{
                            putExtra("title", "隐私政策");
                            putExtra("fileName","yinsi_agreement.txt");
                        }});
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#3072F6"));
                        ds.setUnderlineText(false); //去掉下划线
                    }
                };

                ClickableSpan clickableSpanTwo = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(GuidanceActivity.this, ClauseActivity.class) {{
                            putExtra("title", "用户协议");
                            putExtra("fileName","user_agreement.txt");
                        }});
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#3072F6"));
                        ds.setUnderlineText(false); //去掉下划线
                    }
                };

                // The link ranges are fixed character offsets into the checkbox text: characters 7
                // to 12 open the privacy policy, character 13 stays plain, and 14 to the end open
                // the user agreement. Changing that text in the layout means moving these offsets,
                // and text shorter than 14 characters makes setSpan throw.
                spannableBuilder.setSpan(clickableSpanOne, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableBuilder.setSpan(clickableSpanTwo, 14, cbCheck.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod the ClickableSpans would not receive taps.
                cbCheck.setMovementMethod(LinkMovementMethod.getInstance());
                cbCheck.setText(spannableBuilder);

                mStartWeiboImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The permission step is reachable only with the box checked; otherwise a
                        // toast asks the user to agree first.
                        if(cbCheck.isChecked()) {
                            // The message text mixes HTML tags with the app name read from
                            // resources.
                            BaseDialog mDialog = BaseDialog.getDialog(GuidanceActivity.this, "权限说明", "<strong>权限获取说明</strong><br/>" +
                                    "尊敬的用户，为了更好的向您提供服务，" + getResources().getString(R.string.app_name) + "将在您同意后，进行相应权限的获取。<br/>" +
                                    "<br/><strong>存储权限 </strong><br/>开启后，我们将为您推送最新的版本更新，让您享受到最优的出行服务<br/>" +
                                    "<br/><strong>设备信息权限</strong><br/>\n开启后，我们将用作bug的统计以及消息推送<br/>" +
                                    "<br/><strong>位置权限</strong><br/>基于位置信息，为您提供附近线路的查询服务，以及更加便捷的出行查询服务<br/>" +
                                    "<br/><strong>录音权限</strong><br/>将乘客语音识别为线路名、地址，为您提供更加便捷的语音查询服务<br/>",
                                    "我知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog is closed first. getPermissions then
                                            // either finishes at once below API 23 or raises the
                                            // system permission request.
                                            dialog.dismiss();
                                            getPermissions();
                                        }
                                    });
                            // Neither Back nor an outside tap closes the dialog, so its button is
                            // the only way on to getPermissions.
                            mDialog.setCancelable(false);
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        }else
                            Toast.makeText(GuidanceActivity.this,"请阅读并同意隐私政策和用户协议!",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The page View itself is returned as the key object that isViewFromObject compares.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it receives.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

}
