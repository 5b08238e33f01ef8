/*
 * Switches JPush on and registers a fixed tag and the user id as alias, retrying each registration
 * on timeout. jpushInit resumes push if it was stopped, then posts the tag request and the alias
 * request as separate messages to handler. handler calls setAliasAndTags once per message with its
 * own callback. When a callback gets code 6002 and JpushUtil reports a connection, it posts the
 * same request again after one second.
 */
package com.android.zlxfy.jpush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.zlxfy.UserData;
import com.android.zlxfy.utils.XutilsHttpUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class Jpush_Init {
	
	private Context context = null;
	
	/**
	 * Message codes tell handler which of the two registrations to run.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	
	private XutilsHttpUtil fhu = null;
	
	public Jpush_Init(Context context) {
		this.context = context;
	}
	
	public void jpushInit(){
		//开启推送，设置标签与别名
		if (JPushInterface.isPushStopped(context)){
			JPushInterface.resumePush(context);
		}
		
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add("SouFangYuan");
		String alias = UserData.UserId(context);
				
		// Tag and alias are sent as separate messages, so each retry repeats only the registration
		// that timed out.
		handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, tagSet));
		handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
		// Limits the notifications kept for the app to one.
		JPushInterface.setLatestNotificationNumber(context, 1);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
            case MSG_SET_ALIAS:
                JPushInterface.setAliasAndTags(context, (String) msg.obj, null,mAliasCallback);
                break;
            case MSG_SET_TAGS:
                JPushInterface.setAliasAndTags(context, null, (Set<String>) msg.obj,mTagsCallback);
                break;
            }
		};
	};
	
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            // Only code 6002 is acted on; every other code, success included, is ignored.
            case 6002:
                // 设置超时
                if (JpushUtil.isConnected(context)) {
                    // The retry reuses the tags passed back to the callback and repeats with no
                    // limit while timeouts keep coming and a connection is reported.
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_TAGS, tags), 1000);
                }
                break;
            }
        }
	};
    
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
        	switch (code) {
            case 6002:
                if (JpushUtil.isConnected(context)) {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000);
                }
                break;
            }
        }
    };
}
