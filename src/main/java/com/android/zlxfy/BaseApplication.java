/*
 * Application-wide setup creates storage folders on mounted external storage, starts JPush with
 * debug logging off, and sets up the image loader once. A static instance holds a list of
 * activities that exit finishes together.
 */
package com.android.zlxfy;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application{
     
	public static final String APP_NAME = "SouFangYuan";
	/**
	 * These paths are built once, when the class loads, from the external storage root, and all
	 * sit under a folder named by APP_NAME.
	 */
	public static String PATH_ = Environment.getExternalStorageDirectory() + "/"+APP_NAME+"/";
	public static String PATH_CACHE = PATH_ + "Cache/";
	public static String PATH_IMAGE = PATH_ + "Image/";
	public static String PATH_DOWNLOAD = PATH_ + "Download/";
	
	private  static BaseApplication instance;
    private List<Activity>   mList    =  new LinkedList<Activity>();
	@Override
	public void onCreate() {
		super.onCreate();
		createFile();
		JPushInterface.setDebugMode(false); 	//关闭调试日志
        JPushInterface.init(this);     		// 初始化 JPush
		// The guard stops the loader from being set up a second time.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).build();
			ImageLoader.getInstance().init(config);
		}

	}
	
	/**
	 * On the first call with no stored instance, one is created here; every caller then shares its
	 * activity list.
	 */
	public synchronized static BaseApplication getInstance(){
		if(null == instance){
			instance = new BaseApplication();
		}
		return instance;
	}
	
	// add Activity
    public void addActivity(Activity activity) {  
        // Duplicates are allowed in the list.
        mList.add(activity);  
    }
    
    public void exit() {  
        try {  
            // Null entries are skipped. If an exception occurs it is printed and the rest of the
            // list is left unfinished.
            for (Activity activity : mList) {  
                if (activity != null)  
                    activity.finish(); 
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
    }
    
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * mkdir creates one level at a time, so the root is made before its Image and Download
     * folders. If the root exists but either folder is missing, both are tried again.
     */
    private void createFile() {
        if (hasSdcard()) {
            File file = new File(PATH_);

            if (!file.exists()) {
                file.mkdir();
                file = new File(PATH_IMAGE);
                File file1 = new File(PATH_DOWNLOAD);
                file.mkdir();
                file1.mkdir();
            }else{
            	File file_a = new File(PATH_IMAGE);
                File file_b = new File(PATH_DOWNLOAD);
                if(!file_a.exists() || !file_b.exists()){
            	    file_a.mkdir();
                    file_b.mkdir();
                }
            }
        }
    }
}
