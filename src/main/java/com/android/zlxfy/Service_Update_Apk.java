/*
 * Downloads an APK from the "uri" extra of the starting intent into one fixed file under
 * BaseApplication.PATH_, shows progress in notification 0, and records "state" and "pro" in the
 * "update" store through Utils. onStartCommand prepares the folder and file, then calls
 * createNotify before loadApkNotify, because the download callbacks use the notification manager
 * and builder that createNotify builds. On success the file is installed only if
 * isSignedLikeThisApp finds the same package name and signatures as this app; otherwise it is
 * deleted and marked "fail". onDestroy turns a state still left at "loading" into "fail" and
 * deletes the file through the static updateFile.
 */
package com.android.zlxfy;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.android.zlxfy.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * apk自动更新的service
 * 
 */

public class Service_Update_Apk extends Service {

    /**
     * Built once in createNotify and reused by onLoading and onFailure, so it must exist before
     * the download starts.
     */
    private NotificationManager notificationManager;
    /**
     * The last notification built; each change to builder rebuilds it and posts it again under id
     * 0.
     */
    private Notification notification;
    /**
     * Set in createNotify and changed by onLoading and onFailure, so its icon, title and ongoing
     * flag carry over into every later update.
     */
    private Notification.Builder builder = null;

    // 上下文对象
    private static Context contextService;
    // 访问网络
    private static HttpUtils httpUtils = null;

    // 生成的apk放置到的目标位置
    public static File updateDir = null;
    /**
     * Both files are set only in onStartCommand when storage is mounted; onDestroy checks
     * updateFile for null because a start with no intent or no storage never sets it.
     */
    public static File updateFile = null;

    // apk文件名
    private String appName = "SouFangYuan.apk";

    // 带过来的地址
    private String uri;
    
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; work starts only through onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service without redelivery, and
        // that case stops the service with no download.
        if (intent != null) {
            contextService = this;
            try {
                uri = intent.getStringExtra("uri");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 判断是否可以写入并存在内置SD卡
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                // 生成文件地址
                updateDir = new File(BaseApplication.PATH_);
                // The file name is fixed, so every download targets the same path, PATH_ plus
                // "/SouFangYuan.apk".
                updateFile = new File(updateDir + "/" + appName);
                // 创建文件保存地址
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                // A file left by an earlier run is deleted rather than reused; if there is none,
                // an empty one is created, and a failure to create it is only logged.
                if (!updateFile.exists()) {
                    try {
                        updateFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    updateFile.delete();
                }
                // 创建通知
                createNotify();
                // 执行下载服务
                loadApkNotify();
            } else {
                Toast.makeText(this, "请插入内存卡", Toast.LENGTH_SHORT).show();
                // Without mounted external storage the APK has nowhere to go, so the service shows
                // a toast and ends.
                stopSelf();
            }
        } else {
            stopSelf();
        }
        // The base implementation normally returns START_STICKY, so a killed service may be
        // restarted with the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the progress notification at 0% under id 0. It must run before loadApkNotify, whose
     * callbacks use notificationManager and builder without null checks. NewApi is suppressed for
     * the Notification.Builder calls.
     */
    @SuppressLint("NewApi")
    /**
     * 初始化通知对象
     */
    private void createNotify() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this);

        builder.setSmallIcon(R.drawable.img_icon)
                .setContentTitle(getString(R.string.app_name))
                .setProgress(100, 0, false)
                // 设置进度条
                // Notification中添加时间
                .setShowWhen(true)
                .setContentText("正在下载  0%")
                // 如果为 true，表示它通常和服务联系在一起，它会一直被进行，比如在做音乐和网络下载的时候
                .setOngoing(true)
                .setAutoCancel(true);
        notification = builder.build();
        // onLoading and onFailure reuse id 0, so each notify replaces this notification instead of
        // adding another.
        notificationManager.notify(0, notification);
    }

    @SuppressLint("NewApi")
    private void loadApkNotify() {
        // State becomes "loading" with progress "0" before the request starts, which lets
        // onDestroy tell an unfinished download from a finished one.
        Utils.Set_Data_To_Save(Service_Update_Apk.this, "update", "state",
                "loading");
        Utils.Set_Data_To_Save(Service_Update_Apk.this, "update", "pro", "0");
        // 下载apk,并覆盖之前的版本
        httpUtils = new HttpUtils();
        // The target path is the same as updateFile. The true argument is HttpUtils' auto-resume
        // flag, but onStartCommand has already removed or emptied the file, so the transfer starts
        // from the first byte.
        httpUtils.download(uri, updateDir + "/" + appName, true, new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        // 取消通知
                        notificationManager.cancelAll();
                        File apk = new File(updateDir + "/" + appName);
                        // The APK is installed only when its package name and signing certificates
                        // match this app; a mismatch deletes it and records "fail".
                        if (!isSignedLikeThisApp(apk)) {
                            if (apk.exists()) {
                                apk.delete();
                            }
                            Utils.Set_Data_To_Save(Service_Update_Apk.this,
                                    "update", "state", "fail");
                            stopSelf();
                            return;
                        }
                        // 将结果保存到本地
                        Utils.Set_Data_To_Save(Service_Update_Apk.this,
                                "update", "state", "success");
                        // The installer is launched before stopSelf. The state is now "success",
                        // so onDestroy leaves the file on disk.
                        installApk();
                        stopSelf();
                    }
                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                        super.onLoading(total, current, isUploading);

                        // 计算即时进度
                        int pro = total > 0 ? Math.round((float) current / total * 100) : 0;

                        builder.setContentText("正在下载  " + pro + "%");
                        // 更新进度 (int max, int progress, boolean indeterminate)
                        builder.setProgress(100, pro, total <= 0);

                        notification = builder.build();
                        notificationManager.notify(0, notification);

                        // Both values are written again on every progress tick; pro holds the
                        // latest percent as text, e.g. "25".
                        Utils.Set_Data_To_Save(Service_Update_Apk.this,
                                "update", "state", "loading");
                        Utils.Set_Data_To_Save(Service_Update_Apk.this,
                                "update", "pro", "" + pro);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Reusing the builder puts the failure text in place of the progress text
                        // in notification 0, and the bar keeps its last position.
                        builder.setContentText("下载失败");
                        notification = builder.build();
                        notificationManager.notify(0, notification);
                        // 将结果保存到本地
                        Utils.Set_Data_To_Save(Service_Update_Apk.this,
                                "update", "state", "fail");
                        // "fail" is saved before stopSelf, so the onDestroy that follows does not
                        // treat the download as still loading and does not delete the file.
                        stopSelf();
                    }
                });
    }

    /**
     * 校验下载的apk与当前应用包名及签名一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        // getPackageArchiveInfo parses the file itself and returns null for a missing, partial or
        // non-APK file. That fails the check, as do absent signatures or a different package name.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so the
            // lengths and every certificate must match; if this app cannot be found by its own
            // name, the result is false.
            return Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 执行安装
     */
    private void installApk() {
        Uri uri = Uri.fromFile(new File(updateDir + "/" + appName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
        // context, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // "loading" here means neither onSuccess nor onFailure ran, so it is marked "fail" and the
        // partial file removed; after a restart with no intent the next download replaces it.
        if (Utils.Get_Data_From(Service_Update_Apk.this, "update", "state")
                .equals("loading")) {
            Utils.Set_Data_To_Save(Service_Update_Apk.this, "update", "state",
                    "fail");
            // 如果没有下载成功,却没有继续下载,则清除文件
            if (updateFile != null && updateFile.exists()) {
                updateFile.delete();
            }
        }
    }
}
