/*
 * Runs the game's main activity: it loads the native game library, shows a two-second splash
 * dialog, holds a screen wake lock while resumed and forwards lifecycle events to SDKBridge and
 * SDKMgr. For a forced update, the static doDownloadNewVersion moves onto the UI thread,
 * showForceUpdateProgress stores the download parameters in a static field and starts
 * DownloadManager, and this activity then receives its callbacks. onRefresh turns task progress
 * into a megabyte figure and a bar position, while a finished download or an APK already on disk
 * leads to doInstall, which asks the user to install, delete or ignore the file. Every download
 * callback reads params, so showForceUpdateProgress must run first.
 */
package com.fenlaria.airfight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlaria.airfight.jiuyao.game.R;
import com.fenlaria.plane.sdkmgr.SDKMgr;
import com.fenlaria.plane.sdkmgr.Utils;
import com.fenlaria.quicksdk.SDKBridge;
import com.solvefen.download.DownloadManager;
import com.solvefen.download.DownloadParams;
import com.solvefen.download.WMProgressBar;

import java.io.File;
import java.math.BigDecimal;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Airfight extends Cocos2dxActivity implements
		DownloadManager.IDownloadLinstener, DownloadManager.IUiCallBack  {
	
	private Dialog progressDialog;
	private WMProgressBar bar ;
	private TextView progressSize;
	private long downRate;
	/**
	 * Starts at 0; once filled from the task it holds the APK size in megabytes, not bytes.
	 */
	private float apkSize;
	public static final String ACTION_DOWNLOAD = "download";
	public static final String EXTRA_MODE = "mode";
	public static final String ACTION_REDOWNLOAD = "redownload";
	public static final String ACTION_INSTALL = "install";
	/**
	 * Static so each callback can look its task up by params.packageName; it must be set before
	 * any download callback arrives.
	 */
	private static DownloadParams params;
	
	private Dialog welDialog;
	private LinearLayout welLinearLayout;
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	
    static {
        // Loaded once when the class is initialised, before onCreate runs.
        System.loadLibrary("game");
    }
    /**
     * Hidden folder, given by the leading dot, in the external storage root; downloads go there
     * and the path is shown in the install prompt.
     */
    private String DOWNLOAD_PATH =Environment.getExternalStorageDirectory().getPath()+"/."+"airfightDownLoad";

    @Override
    public void onCreate(final Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	welDialog = new Dialog(this, R.style.wmDialog);
    	View welcomeLay = LayoutInflater.from(this).inflate(Utils.getResourceId(this,"wm_flashactivity","layout"), null);
	   	welDialog.setContentView(welcomeLay);
	   	welLinearLayout = (LinearLayout)welcomeLay.findViewById(Utils.getResourceId(this,"wel","id"));
	   	welLinearLayout.setBackgroundResource(Utils.getResourceId(this,"","drawable"));
	   	welDialog.show();
	   	
	   	WindowManager windowManager = getWindowManager();
	   	Display display = windowManager.getDefaultDisplay();
		// Width is applied after show() so the splash spans the full display width.
		WindowManager.LayoutParams lp = welDialog.getWindow().getAttributes();
		lp.width =display.getWidth();
		welDialog.getWindow().setAttributes(lp);
	   	
        // 闪屏两秒后关闭
        new Handler().postDelayed(new Runnable() {  
           public void run() {  
        	   welDialog.dismiss();
          }  
        }, 2000);
    	
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);   
        // Held only between onResume and onPause, so each resume acquires it once and each pause
        // releases it once; keep the two calls paired.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        SDKBridge.onCreate(this, savedInstanceState);
        SDKMgr.getInstance().onCreate(this);
    }
    
    @Override
    protected void onResume() {
       super.onResume();
       wakeLock.acquire();
       SDKMgr.getInstance().onResume();
       SDKBridge.onResume(this);
    }   
    
    @Override
	protected void onPause() {
		wakeLock.release();
		
		SDKMgr.getInstance().onPause();

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKBridge.onStop(this);
	}

	@Override
	protected void onDestroy() {
		SDKBridge.onDestroy(this);
		super.onDestroy();
	}
    
    
    public void showForceUpdateProgress(String downUrl)
	{
		
		 // This activity is both listener and UI callback, so progress, start, completion and
		 // existing-APK events all land in the methods below.
		 params = new DownloadParams(downUrl, "packageName", new File(DOWNLOAD_PATH));
		 DownloadManager.getInstanse(this).download(this,params,this);
		 /** 监听下载进度 */
		 DownloadManager.getInstanse(this).setOnRefreshListener(this);
		 
		 progressDialog = new Dialog(this, R.style.dialog);
		
			
			View progressLay = LayoutInflater.from(this).inflate(R.layout.download_dialog, null);

			progressSize = (TextView) progressLay.findViewById(R.id.wm_dialog_progress_size);
			bar = (WMProgressBar) progressLay.findViewById(R.id.wm_dialog_progress_bar);
			progressDialog.setContentView(progressLay);
	        //对话框大小设置  
			WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
			lp.gravity = Gravity.CENTER;  
			lp.dimAmount=0.5f;  
			
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			// Takes 20% of display height and 80% of width; a display 1920 wide and 1080 high
			// gives a dialog 216 high and 1536 wide.
			lp.height = (int) (display.getHeight() * 0.2);
			lp.width =(int) (display.getWidth() * 0.8);
			progressDialog.getWindow().setAttributes(lp);  
			
			// 对话框不可取消，点击外部区域也不关闭
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressSize.setText("");
			// The bar runs from 0 to 100, matching the task rate that onRefresh treats as a
			// percentage.
			bar.setMaxCount(100f);
			progressDialog.show();
	}


	@Override
	public void onStartDownload(String urlString) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(Airfight.this,"", Toast.LENGTH_LONG).show();
			}
		});
		
		
	}


	@Override
	public void onDownloadCompleted(String urlString, File file) {

			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DownloadManager.DownloadTask task = DownloadManager.getInstanse(SDKMgr.getContext()).getDownloadTask(params.packageName);
					doInstall(task, file);
				}
			});
			
	}


	@Override
	public void onRefresh() {
		// When the task is null, downRate keeps its previous value.
		DownloadManager.DownloadTask task = DownloadManager.getInstanse(this).getDownloadTask(params.packageName);
		if(task != null){
		// 下载进度
		downRate = DownloadManager.getInstanse(this).getDownloadTask(params.packageName).rate;
		}
		// 新版本的APK大小
		if(apkSize <= 0){
			// The size is read only while apkSize is not positive, so the byte count is converted
			// once: 52428800 bytes becomes 50 MB and later calls skip this block.
			if(task != null){
			apkSize = task.fileSize;
			}
			// 单位换算MB
			apkSize = apkSize / 1024 / 1024;
		}
		
		// Downloaded megabytes are percent times total over 100; a rate of 40 with 50 MB gives
		// 20.0, then rounded half up to two decimals.
		float num = downRate*apkSize / 100.0f;
		BigDecimal   b   =   new BigDecimal(num);  
		float  f = b.setScale(2,   BigDecimal.ROUND_HALF_UP).floatValue();
		// The text is the rounded downloaded megabytes directly followed by the total, with no
		// separator, e.g. "20.050.0".
		progressSize.setText(f+""+apkSize+"");
		bar.setCurrentCount(downRate);
	}


	@Override
	public void onApkExist(DownloadManager.DownloadTask task, File apkFile) {
		// An APK already on disk gets the same prompt as a finished download.
		doInstall(task, apkFile);
		
	}

		private void doInstall(final DownloadManager.DownloadTask task, final File apkFile) {
			// Posted so the dialog is built on the UI thread whatever thread calls this.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(Airfight.this);
					builder.setTitle("");
					builder.setMessage("" + DOWNLOAD_PATH + "");
					// Positive button hands the file to the installer.
					builder.setPositiveButton("", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									install(task,apkFile);
								}
					});
					// Neutral button deletes the downloaded file without installing.
					builder.setNeutralButton("", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							apkFile.delete();
						}
			});
					// Negative button only closes the prompt.
					builder.setNegativeButton("", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {}
					});
					builder.show();
				}
			});
		}
		private void install(DownloadManager.DownloadTask task, File apkFile){
			// A file URI with the APK MIME type lets the system choose the activity that handles
			// package archives.
			Uri uri = Uri.fromFile(apkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(intent);
		}
	
		public static void doDownloadNewVersion(String sDownloadUrl)
	    {
			// Requires SDKMgr.getContext() to return this activity; any other context makes the
			// cast throw ClassCastException. The work is posted to the UI thread because
			// showForceUpdateProgress builds dialogs and views.
			final Airfight ai = (Airfight) SDKMgr.getContext();
			ai.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ai.showForceUpdateProgress(sDownloadUrl);
				}
			});
	    }
}
