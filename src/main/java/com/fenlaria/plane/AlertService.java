/*
 * Schedules, cancels and shows local reminder notifications. startAllAlert and cancelAllAlert take
 * a JSON array and pass each entry to startAlert or cancelAlert. These set or clear an
 * AlarmManager alarm whose PendingIntent targets this same service, with the entry's type as the
 * request code. When the alarm fires, the system starts the service, onHandleIntent reads the type
 * and message extras, and showAlert posts a notification that opens the app's launch activity.
 */
package com.fenlaria.plane;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.fenlaria.airfight.jiuyao.game.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertService extends IntentService
{

	/**
	 * Extra keys shared by startAlert, which writes them into the alarm intent, and
	 * onHandleIntent, which reads them back.
	 */
	private final static String KEY_TYPE = "push_type";
	private final static String KEY_MSG = "push_msg";
	
	public AlertService()
	{
		super(AlertService.class.getName());
	}


	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if(intent != null)
		{
			int type = intent.getIntExtra(KEY_TYPE, 0);
			String msg = intent.getStringExtra(KEY_MSG);

			showAlert(this, type, msg);
		}
	}
	
	private void showAlert(Context context, int type, String msg)
	{
		NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification(R.drawable.icon, msg, 0);
		mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
		mNotification.contentView.setTextViewText(R.id.text, msg);

		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		Calendar c = Calendar.getInstance();
		// Sound is added only from 9:00 on. At 7:30 the hour is 7 and the period is AM, so neither
		// test passes and the alert is silent; at 9:10 the hour 9 is above 8.
		if(c.get(Calendar.HOUR_OF_DAY) > 8 || c.get(Calendar.AM_PM) != Calendar.AM)
		{
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}
		mNotification.icon = R.drawable.icon;
		
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The type is the request code, so each type keeps its own PendingIntent; FLAG_ONE_SHOT
		// lets it be sent once.
		PendingIntent contentIntent = PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_ONE_SHOT);
		mNotification.contentIntent = contentIntent;

		// The fixed id 0 means each new alert replaces the one still shown.
		mNM.notify(0, mNotification);
	}
	
	public static void startAllAlert(Context context, String data)
	{
		//[{type:1, time:100, msg:"test", "interval":1}]
		//interval: 1 每天 2 每周 其他 只提醒一次
		try {
			JSONArray array = new JSONArray(data);
			int len = array.length();
			// A malformed entry throws out of the loop, so entries before it stay scheduled and
			// later ones are skipped.
			for(int i = 0; i < len; ++i)
			{
				JSONObject obj = array.getJSONObject(i);
				int type = obj.getInt("type");
				int time = obj.getInt("time");
				String msg = obj.getString("msg");
				int interval = obj.getInt("interval");
				startAlert(context, type, time, msg, interval);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void cancelAllAlert(Context context, String data)
	{
		//[{type:1}, {type:2}]
		try {
			JSONArray array = new JSONArray(data);
			int len = array.length();
			for(int i = 0; i < len; ++i)
			{
				JSONObject obj = array.getJSONObject(i);
				int type = obj.getInt("type");
				cancelAlert(context, type);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	private static void startAlert(Context context, int type, int time, String msg, int interval)
	{
		// Clearing first leaves at most one alarm per type; a time of 0 or less therefore only
		// cancels that type.
		cancelAlert(context, type);

		if(time > 0)
		{
    		Intent intent = new Intent(context, AlertService.class);
    		intent.putExtra(KEY_TYPE, type);
    		intent.putExtra(KEY_MSG, msg);
    		// Request code type with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for
    		// that type, so the new message extra is the one delivered.
    		PendingIntent pendingIntent = PendingIntent.getService(context, type , intent , PendingIntent.FLAG_CANCEL_CURRENT);
    		// time is in seconds.
    		long alarmTime = System.currentTimeMillis() + time*1000L;
    		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    		// alarmTime is built in long arithmetic, so time 3600 lands 3,600,000 ms from now
    		// without int overflow. RTC alarms use wall-clock time and do not wake a sleeping
    		// device.
    		switch(interval)
    		{
        		case 1:
        			alarmManager.setRepeating(AlarmManager.RTC, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        			break;
        		case 2:
        			alarmManager.setRepeating(AlarmManager.RTC, alarmTime, 7*AlarmManager.INTERVAL_DAY, pendingIntent);
        			break;
        		default:
        			alarmManager.set(AlarmManager.RTC, alarmTime, pendingIntent);
        			break;
    		}
		}
	}
	
	private static void cancelAlert(Context context, int type)
	{
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlertService.class);
		// Intent matching ignores extras, so this bare intent with the same class and request code
		// finds the PendingIntent made in startAlert and cancels its alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, type , intent , PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
	}
	
}
