/*
 * Abstract Unity host activity that exposes platform services to the game: purchases, ad and
 * tracking hooks, rating, sharing, email, clipboard, manifest metadata and a hashed device id.
 * onCreate applies display-cutout layout, starts UBridge with this activity and then calls the
 * subclass's Init. Subclasses must supply login, interstitial, banner and rewarded ads, tracking
 * and the channel. Several other hooks here are empty or false defaults that a subclass may
 * override. Results go back to the game through SendMessageToUnity.
 */
package com.pririzo;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.gamesunion.template.R;
import com.gamesunion.template.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseActivity extends UnityPlayerActivity {
    ArrayList<String> mIabSkus = new ArrayList<>();
    HashMap<String, String> gameKeyValues = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //适配缺口屏（挖孔、留海等）SDK>=28
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            try{
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(params);
            }catch (Exception e){
                Log.d("BaseActivity", "0 not support layoutInDisplayCutoutMode! ");
            }
        }

        // The bridge is started with this activity before subclass Init runs.
        UBridge.Start(this);
        Init();
    }

    //子类方法
    protected abstract void Init();
    public abstract void Login();

    //游戏反馈过来的购买请求 data 是 productid（iap产品行为ID）
    public void RequestBuy(String skuId){
        //执行购买成功
        SendMessageToUnity("callback_completeTransaction",skuId);
    }

    //广告跳转平台是否开启插屏广告买量
    public abstract boolean IsInterstitialAdAvailableForTag(String tag);

    //显示插屏广告
    public abstract void ShowInterstitialAdForTag(String tag);

    //显示横幅广告
    public abstract void ShowBanner(boolean isShowNative, String tag);

    //激励广告是否可用
    public abstract boolean IsIncentivizedAdAvailableForTag(String tag);

    //显示激励广告
    public abstract void ShowIncentivizedAdForTag(String tag);


    //事件传递
    public abstract void Track(String evtName);
    public abstract void Track(String evtName, String jsonValues);
    public abstract void Track(String evtName, HashMap<String, String> param);


    //获取跳转平台
    public abstract String GetChannel();

    //1.同步 iap产品数据 （id#%#id#%#id）
    public void SyncNetIapProducts(final String productIds){
        // Replaces the previous list. "a#%#b#%#c" gives [a, b, c], and an empty string gives one
        // empty entry.
        mIabSkus.clear();
        String[] result = productIds.split("#%#");
        for (String s: result){
            mIabSkus.add(s);
        }
    }

    //退出游戏
    public void QuitApp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.yh_title_message));
        builder.setMessage(getString(R.string.yh_title_quit));
        builder.setNegativeButton(getString(R.string.yh_title_cancel), null);
        // Cancel only closes the dialog; Confirm finishes this activity.
        builder.setPositiveButton(getString(R.string.yh_title_confirm),
                new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            BaseActivity.this.finish();
                        }
                    }

                });
        builder.show();
    }

    //本地打开商店评分
    public void RateByUrl(){
        // Opens the app_rate_url resource with whatever app handles the URI.
        final Uri uri = Uri.parse(this.getString(R.string.app_rate_url));
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    //分享到社交平台
    public void Share(String imageUri){
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, this.getString(R.string.yh_title_share)));
    }

    //客服邮件
    public void SendEmail(String title, String toReceiver, String content){
        final Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{toReceiver});
        email.putExtra(Intent.EXTRA_TEXT, content);
        email.putExtra(Intent.EXTRA_SUBJECT, title);
        email.setType("text/plain");
        startActivity(Intent.createChooser(email, this.getString(R.string.yh_title_mail)));
    }

    //给原生级别处理事件
    public void SetKeyValue2NativeCode(String key, String value){
        // A repeated key overwrites its earlier value.
        gameKeyValues.put(key, value);
    }

    public String GetMetaString(String key){
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A key that is absent from an existing bundle yields null. Any exception, such as
            // having no meta-data bundle, yields "not found!".
            return appInfo.metaData.getString(key);
        }
        catch (Exception ex){
            return "not found!";
        }
    }

    //存在Unity对象的方法名，传一个参数
    public void SendMessageToUnity(String methodName, String param){
        // Every message goes to the Unity object named "__yhapplication__".
        UnityPlayer.UnitySendMessage("__yhapplication__", methodName, param);
    }

    //取得 设备号（MD5）
    public String GetUDID(){
        try {
            // Returns the MD5 of ANDROID_ID as 32 lowercase hex characters, or "" on any failure.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = md5.digest(androidId.getBytes("UTF-8"));
            StringBuilder sbudid = new StringBuilder(buffer.length * 2);
            for (byte b : buffer){
                // The mask turns a signed byte into 0..255, so -1 becomes 255 and then "ff".
                int v = b & 0xFF;
                // Pads to two digits, so 0x0a gives "0a" rather than "a".
                if (v < 0x10)
                    sbudid.append("0");
                sbudid.append(Integer.toHexString(v));
            }
            return sbudid.toString();
        }catch (Exception exception){
            return "";
        }
    }

    //获取自定义标签
    public String GetTag(){
        return this.getString(R.string.game_custom_tag);
    }

    //is the show native ad ?
    public boolean IsNativeAdReady(){
        // Default is no native ads; the matching show and hide hooks do nothing.
        return false;
    }

    //show native ad
    public void ShowNativeAd(final int pos){
    }

    //hide native ad
    public void HideNativeAd(){
    }

    //get the clip board str
    public String GetClipBoardStr(){
        // Returns the first clip item's text, or "" when the clipboard, the clip or the text is
        // missing.
        ClipboardManager cm = (ClipboardManager)mUnityPlayer.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if(cm != null){
            ClipData clip = cm.getPrimaryClip();
            if(clip != null && clip.getItemCount() > 0){
                ClipData.Item item = clip.getItemAt(0);
                if(item != null && item.getText() != null)
                    return item.getText().toString();
            }
        }
        return "";
    }

    //set the clip board str
    public void SetClipBoardStr(String text){
        ClipboardManager cm = (ClipboardManager)mUnityPlayer.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard with plain text under a null label.
        ClipData clip = ClipData.newPlainText(null, text);
        cm.setPrimaryClip(clip);
    }

    //hide banner ad
    public abstract void HideBanner();

    //show ad debugger
    public void ShowAdDebugger(){
    }

    //get realname authentication data
    public void GetRealNameVerifiedInfo(){
    }

    //deal realname authentication data
    public void DealRealNameVerified(){
    }

    //anti addiction
    public void RegisterAntiAddictionService(){
    }

    //track event with event token
    public void TrackWithEventToken(String eventToken, String jsonValues){
    }

    //is the leaderboard supported
    public boolean IsLeaderboardSupported(){
        // Default is no leaderboard; the report and show hooks do nothing.
        return false;
    }

    //report score to leaderboard
    public void ReportScoreToLeaderboard(long scoreValue, String leaderBoardId){
    }

    //show leaderboard view
    public void ShowLeaderboard(){
    }
}
