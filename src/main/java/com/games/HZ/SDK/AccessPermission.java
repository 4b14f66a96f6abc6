/*
 * Gates the game's start on external storage write access. onCreate picks dialog texts from the
 * device locale, then either starts UnityPlayerActivity at once or asks for the first missing
 * permission. A denial shows a non-cancelable dialog that opens the app's settings page or repeats
 * the request. onRequestPermissionsResult and onActivityResult both check again and start the game
 * once nothing is missing. Init must run before any permission check, because CheckSelfPermission
 * and every request read the static permission list it fills, while the three Premissions text
 * fields are set by SetPermissionTest and read by the dialogs.
 */
package com.games.HZ.SDK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenretro.gplay.kowtw.UnityPlayerActivity;

import java.util.Locale;

public class AccessPermission extends Activity {
    /**
     * Entries are matched, ignoring case, against the parts after "zh" in a "language-country"
     * string; a part found here gives Simplified Chinese, and one found in the next array gives
     * Traditional Chinese.
     */
    String[] mLanguage_ZH = {"CN", "Hans", "Hans-CN", "CHS"};                       //zh-Hans-CN, SimplifiedChinese简体中文
    String[] mLanguage_ZH_HANT = {"MO", "TW", "HK", "Hant", "Hant-CN", "CHT"};   //TraditionalChinese繁體字 ,港澳台
    String[] mLanguage_EN = {"en"};     // English
    /**
     * Each of these arrays holds the language code itself, which GetLanguageFlag matches against
     * every part, the first part included.
     */
    String[] mLanguage_TH = {"th", "TH"};     // Thai泰文
    String[] mLanguage_JA = {"ja", "JP"};     // Japanes日语
    String[] mLanguage_KO = {"ko", "KR"};     // Keroa 韩语
    String[] mLanguage_RU = {"ru", "RU"};     // Russian 俄文
    String[] mLanguage_ID = {"id", "ID"};     // Indonesian 印尼文
    String[] mLanguage_VI = {"vi", "VN"};     // Vietnamese 越南文


    /**
     * The localized dialog message, retry label and settings label, all filled by the switch in
     * onCreate before any dialog can show.
     */
    String des = null;
    String retry = null;
    String setting = null;

    public enum SLanguageType {
        Language_SimpleChinese,
        Language_OldChinese,
        Language_English,
        Language_Thai,
        Language_Japanese,
        Language_Keroa,
        Language_Russan,
        Language_Idonesia,
        Language_Vietnam
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before CheckSelfPermission below, which reads the static array filled here.
        Init();

        String CurLanguage = GetCurSystemLanguage();
        SLanguageType languageType = GetLanguage(CurLanguage);
        // For example, a device locale of zh_TW gives "zh-TW", which GetLanguage maps to
        // Language_OldChinese, so the Traditional Chinese texts are used.
        switch (languageType) {
            case Language_SimpleChinese:
                des = "为了保证您正常游戏和账号安全，您需要同意授予游戏存储权限。";
                retry = "重试";
                setting = "设置";
                break;
            case Language_OldChinese:
                des = "為了保證您正常遊戲和賬號安全，您需要同意授予遊戲儲存權限。";
                retry = "重試";
                setting = "設定";
                break;

            case Language_Thai:
                des = "เพื่อป้องกันข้อมูลผู้เล่นเกิดความเสียหาย กรุณาทำการอนุญาตเปิดพื้นที่เก็บข้อมูลที่การตั้งค่า";
                retry = "ลองใหม่";
                setting = "ตั้งค่า";
                break;
            case Language_Japanese:
                des = "リソースをダウンロードして、ゲームの進捗状況を確保するには、デバイス上の写真、メディア、ファイルにアクセスし、読み取り/書き込み許可が必要です。";
                retry = "もう一度";
                setting = "設置";
                break;
            case Language_Keroa:
                des = "리소스 다운로드 및 안전성을 위하여 외부 저장 공간의 권한이 필요합니다.";
                retry = "다시시도";
                setting = "설정";

                break;
            case Language_Russan:
                des = "Для загрузки ресурсов и сохранения прогресса игры необходим доступ на чтение и запись во внешнее хранилище.";
                retry = "Повторить";
                setting = "Настройки";
                break;
            case Language_Idonesia:
                des = "Untuk keamanan akun dan akses ke game, aksi berikut ini harus dipenuhi: Storage.";
                retry = "Ulang";
                setting = "Setting";
                break;
            case Language_Vietnam:
                des = "Để đảm bảo an toàn về tài khoản game, bạn cần đồng ý với các điều khoản về quyền lưu trữ.";
                retry = "Thử lại";
                setting = "Cài đặt";
                break;
            case Language_English:
                des = "Read and write access to external storage is needed for downloading resources and securing game progress";
                retry = "Retry";
                setting = "Setting";
                break;
            default:
                des = "Read and write access to external storage is needed for downloading resources and securing game progress";
                retry = "Retry";
                setting = "Setting";
                break;
        }

        // A result of -1 means every listed permission is granted, so the game starts and this
        // activity finishes without showing anything.
        int res = CheckSelfPermission();
        if (res == -1) {
            StartGame();
        } else {
            // For this one package, a dialog with only an OK button explains the need first and
            // the request is made when OK is pressed; other packages make the request at once.
            if ("com.sixwaves.senkan".equals(getPackageName())) {
                showMessageOKCancel(des, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SetPermissionTest(des, setting, retry);
                            }
                        },
                        null);
            } else {
                SetPermissionTest(des, setting, retry);
            }
        }
    }

    /**
     * finish removes this activity, so going back from the game does not return to the permission
     * screen.
     */
    private void StartGame() {
        Intent intent = new Intent(this, UnityPlayerActivity.class);
        startActivity(intent);
        finish();
    }

    //[java语言]------------------------------------
    public String GetCurSystemLanguage() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Yields a string such as "ja-JP"; with no country set, the result ends in a bare "-",
        // such as "en-".
        return String.format("%s-%s", language, country);
    }

    //[java语言]------------------------------------
    public SLanguageType GetLanguage(String languageCountry) {
        // English is the fallback whenever no known language code is found.
        SLanguageType lt = SLanguageType.Language_English;
        if (languageCountry.equals("")) return lt;

        try {
            // Parts are scanned in order and the first known language code decides. For "zh-TW", k
            // = 0 hits "zh", then i = 1 finds "TW" in the Traditional list, so the result is
            // Language_OldChinese. For "zh-SG" no part after "zh" matches, so the loop goes on,
            // "sg" hits default and English is returned. split drops trailing empty strings, so
            // "zh-" gives just ["zh"].
            String[] temp = languageCountry.split("-");
            for(int k = 0; k < temp.length; k++)
            {
                String str = temp[k].toLowerCase();
                switch (str) {
                    case "zh":
                    {
                        // A bare "zh" with no region or script part cannot tell Simplified from
                        // Traditional, so English is kept.
                        if (temp.length <= 1) {
                            return lt;
                        }
                        for(int i =1; i < temp.length; i++)
                        {      // Java的 language_country 的第一个Language没用，所以i = 1开始
                            //简体
                            for (String ll : mLanguage_ZH) {
                                if (ll.toLowerCase().equals(temp[i].toLowerCase())) {
                                    return SLanguageType.Language_SimpleChinese;
                                }
                            }
                            //繁体
                            for (String ll : mLanguage_ZH_HANT) {
                                if (ll.toLowerCase().equals(temp[i].toLowerCase())) {
                                    return SLanguageType.Language_OldChinese;
                                }
                            }
                        }
                    }
                        break;
                    case "en":
                        lt = SLanguageType.Language_English;
                        return lt;
                    case "th": {
                        lt = GetLanguageFlag(temp, mLanguage_TH, SLanguageType.Language_Thai);
                        return lt;
                    }
                    case "ja": {
                        lt = GetLanguageFlag(temp, mLanguage_JA, SLanguageType.Language_Japanese);
                        return lt;
                    }
                    case "ko": {
                        lt = GetLanguageFlag(temp, mLanguage_KO, SLanguageType.Language_Keroa);
                        return lt;
                    }
                    case "ru":{
                        lt = GetLanguageFlag(temp, mLanguage_RU, SLanguageType.Language_Russan);
                        return lt;
                    }
                    case "id":{
                        lt = GetLanguageFlag(temp, mLanguage_ID, SLanguageType.Language_Idonesia);
                        return lt;
                    }
                    case "vi":{
                        lt = GetLanguageFlag(temp, mLanguage_VI, SLanguageType.Language_Vietnam);
                        return lt;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
             return lt;
        }

        return  lt;
    }

    /**
     * Returns Lt as soon as any part of temp equals any entry of mLanguage, ignoring case. Each
     * caller passes the array for the language code it just matched, and that code sits at
     * temp[k], so these calls return Lt.
     */
    private SLanguageType GetLanguageFlag(String[] temp, String[] mLanguage, SLanguageType Lt){
        for(int i =0; i < temp.length; i++)
        {
            for (String ll : mLanguage) {
                if (ll.toLowerCase().equals(temp[i].toLowerCase())) {
                    return Lt;
                }
            }
        }

        return SLanguageType.Language_SimpleChinese;
    }

    /**
     * Stores the texts for later dialogs, then requests only the first permission still missing;
     * when all are granted, nothing happens.
     */
    public void SetPermissionTest(String _des, String _setting, String _retry) {
        PremissionsDes = _des;
        PremissionsSetting = _setting;
        PremissionsRetry = _retry;
        int res = CheckSelfPermission();
        if (res > -1) {
            requestPermission(new String[]{mPremissions[res]});
        }
    }

    public void requestPermission(String[] permissions) {
        // Runtime requests exist only from API 23 (M); below that the call does nothing and no
        // result callback follows.
        boolean isBelowMarshmallow = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        if (!isBelowMarshmallow && permissions.length > 0) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Static, so it is shared by every instance. It holds a single entry, so the only index
     * CheckSelfPermission can return besides -1 is 0.
     */
    public static String[] mPremissions;

    public void Init() {
        mPremissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Returns the index of the first permission not granted, or -1 when all are granted or the
     * list is empty.
     */
    public int CheckSelfPermission() {
        for (int i = 0; i < mPremissions.length; i++) {
            int result = ContextCompat.checkSelfPermission(this, mPremissions[i]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shared by the permission request and the settings screen launch; both callbacks switch on
     * it.
     */
    final public int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    public String PremissionsDes = null;
    public String PremissionsSetting = null;
    public String PremissionsRetry = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // Stops at the first denied entry and shows one dialog. An empty grantResults, as
                // when the request is interrupted, skips the loop and leads to the check below.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // True when the user denied without choosing not to be asked again; the
                        // dialog then offers Setting and Retry. False, as after "don't ask again",
                        // gives only the OK button that opens settings, since a new request would
                        // be refused without a prompt.
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);

                        showMessageOKCancel(PremissionsDes, showRationale,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The "package:" URI opens the details page of this app,
                                        // where the user can grant storage by hand; onActivityResult
                                        // checks again when the user comes back.
                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        startActivityForResult(intent, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry asks again for the first permission still missing.
                                        int res = CheckSelfPermission();
                                        if (res > -1) {
                                            requestPermission(new String[]{mPremissions[res]});
                                        }
                                    }
                                });

                        // Returns so that the check below neither starts the game nor requests
                        // again while the dialog is open.
                        return;
                    }
                }
                // Every permission asked for was granted, so the full list is checked again and
                // either the next missing entry is requested or the game starts.
                int res = CheckSelfPermission();
                if (res > -1) {
                    requestPermission(new String[]{mPremissions[res]});
                } else {
                    StartGame();
                }

                break;

            }
            default: {
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Back from the app's settings page: a grant made there starts the game, else the request is
     * made again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only returns from the settings page launched with this code are handled. The result code
        // is not read; the permission state is checked directly.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            int res = CheckSelfPermission();
            if (res > -1) {
                requestPermission(new String[]{mPremissions[res]});
            } else {
                StartGame();
            }
        }
    }

    @SuppressLint("NewApi")
    private void showMessageOKCancel(String message, boolean showRationale, DialogInterface.OnClickListener OKListener, DialogInterface.OnClickListener CancelListener) {
        // Both dialogs are non-cancelable, so back or tapping outside cannot dismiss them and the
        // user must press a button.
        if (showRationale) {
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                    .setMessage(message)
                    .setPositiveButton(PremissionsSetting, OKListener)
                    .setNegativeButton(PremissionsRetry, CancelListener)
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            // CancelListener is not used here, which is why onCreate can pass null along with
            // showRationale false; the single button reads "OK" in every language.
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", OKListener)
                    .create()
                    .show();
        }
    }
}
