/*
 * Turns a push broadcast into a status-bar notification, unless the app named in its PackageName
 * extra is already in the foreground. onReceive checks the intent and uses isTopActivity to drop
 * the push when that app is on top. It then reads the StatusBar, Title and Content extras and
 * stops if any is missing or empty. IsBackgroundRun fills a blank intent so that tapping the
 * notification brings the app's running task forward; when that fails, the tap opens
 * AccessPermission instead.
 */
package com.games.HZ.SDK;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

//消息通知中里的广播接收者
public class RequestAlarmReceiver extends BroadcastReceiver{
private Notification notification;
private NotificationManager mNotifyMgr;
public final static int mNotificationId = 1;
/**
 * Channel id used both to create the channel and by the Android 8+ builder; the two must match or
 * the notification is posted to a channel that was never created.
 */
public final static String mChannelId = "push";
/**
 * 判断前端是否为目标程序，找到任务栈中最前端Activity。
 * @param mContext 上下文
 * @param packageName 目标包名
 */
public boolean isTopActivity(Context mContext,String packageName)
{
	  ActivityManager mActivityManager=(ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
	  // Asks for only the most recent task, whose topActivity is the one in the foreground.
	  List< ActivityManager.RunningTaskInfo > mRunningActivities = mActivityManager.getRunningTasks(1);
	  // An empty task list counts as "not on top", so the notification is still shown.
	  if(mRunningActivities.size()>0)
	  {
		  //为栈顶应用
		  if(packageName.equals(mRunningActivities.get(0).topActivity.getPackageName()))
		  {
			  return true;
		  }
	  }	 
	  return false;
}

@Override
public void onReceive(Context context, Intent intent) {
	
	// A null action would make the equals check below throw, so such broadcasts are dropped at
	// once.
	if(intent==null || intent.getAction() ==null || context==null) return;
	
	String actPackageName = intent.getStringExtra("PackageName");
	//检查目标APP是否为当前栈顶APP
	if(actPackageName==null) return;
	// An empty or foreground target ends here; for example, a PackageName equal to the foreground
	// app's package returns before any text extra is read.
	if(actPackageName.length()>0){
		if(isTopActivity(context,actPackageName)){
			return;
     	}
	}
	else{
		return;
	}
	
	//判断Action属性是否为推送通知的Action
	if(intent.getAction().equals("com.Timing.FreeStamina.PushAction")){
		String tickertext = intent.getStringExtra("StatusBar");
		String tickerTitle = intent.getStringExtra("Title");
		String tickerDesc = intent.getStringExtra("Content");
		// Type defaults to 0 and becomes the notification id, so every push without Type shares id
		// 0 and replaces the previous one.
		int pushId = intent.getIntExtra("Type", 0);
		if(null==tickertext || tickertext.length()<1) return;
		if(null==tickerTitle || tickerTitle.length()<1) return;
		if(null==tickerDesc || tickerDesc.length()<1) return;
		Intent notificationIntent = new Intent();  
		// The fallback covers two cases: no matching task, or a match whose class could not be
		// loaded, which leaves the component null.
		if(!IsBackgroundRun(notificationIntent,context,actPackageName) || notificationIntent.getComponent()==null){ //如果APP为不存在状态
			//为状态栏设置监听事件,指定待启动的Activity      
			notificationIntent.setClass(context, AccessPermission.class);
		}
		// With request code 0 and FLAG_UPDATE_CURRENT, each push rewrites the same pending intent
		// rather than adding a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Notification.Builder builder = new Notification.Builder(context);
		// From Android 8 on a notification is shown only in a channel; it is made with the first push.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel channel = new NotificationChannel(mChannelId, context.getString(com.zenretro.gplay.kowtw.R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(true);
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			// Replaces the plain builder so the notification is tied to mChannelId; the first
			// builder is only used below Android 8.
			builder = new Notification.Builder(context, mChannelId);
		}
		notification = builder
        .setAutoCancel(true)
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(com.zenretro.gplay.kowtw.R.drawable.ic_stat_logo_newok)
        .setTicker(tickertext)
        .setContentTitle(tickerTitle)
        .setContentText(tickerDesc)
        .setDefaults(Notification.DEFAULT_SOUND)
        .setContentIntent(contentIntent)
        .build();
		// 设置通知消息的振动属性
		notification.defaults |= Notification.DEFAULT_VIBRATE;
	
		mNotifyMgr =(NotificationManager)(context.getSystemService(Context.NOTIFICATION_SERVICE));
		// Posting again with an id that is already showing updates that notification in place.
		mNotifyMgr.notify(pushId, notification);
	}
}

/**
 * Scans up to 20 running tasks for one whose top activity is in packageName. On a match it turns
 * notificationIntent into a launcher intent aimed at that activity and returns true. Otherwise it
 * leaves the intent untouched and returns false.
 */
public boolean IsBackgroundRun(Intent notificationIntent,Context context,String packageName){
	
	boolean retFlag=false;
	
	//首先获取应用的类名，然后再获取相对应的包名。最后通过Intent 链接
	ActivityManager activityManager=(ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
	List<ActivityManager.RunningTaskInfo> info=activityManager.getRunningTasks(20);
	
	for(int i=0;i<info.size();i++)
	{
		//与目标APP为同一包名时，打开APP
      if(packageName.equals(info.get(i).topActivity.getPackageName()))
      {
          String className=info.get(i).topActivity.getClassName();
          //要动态跳转的的Activity包名 
          notificationIntent.setAction(Intent.ACTION_MAIN);
          notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
          
          try {
        	  //通过类名获取对应的Activity类
			notificationIntent.setComponent(new ComponentName(context,Class.forName(className)));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
          
         // NEW_TASK is needed to start from a non-activity context; REORDER_TO_FRONT brings an
         // existing instance forward instead of creating another.
         notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         retFlag = true;
         // Only the first matching task is used.
         break;
      }
	}
	return retFlag;
}
}
