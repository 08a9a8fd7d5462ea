/*
 * Process-wide setup and shared state. onCreate turns on StrictMode when debugMode is set, records
 * the application context, creates the found-device list, and initialises LitePal and the image
 * loader. After that, activities read and write the public static fields directly. HomeActivity
 * and the BLE flow use them as shared flags, such as sync checked, sync and bind state, home
 * visible and OTA running. These values last as long as the process and start at their Java
 * defaults unless set here.
 */
package com.wellarix.thermometer.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.wellarix.thermometer.ble.BLeService;
import com.wellarix.thermometer.entity.PrintLogBean;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.ble.DeviceStatus;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.widget.f.b.d;
import com.wellarix.thermometer.widget.f.b.e;
import com.wellarix.thermometer.widget.f.b.j.g;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import org.litepal.LitePal;

public class SmartPregnancyApplication extends Application {
	/**
	 * Only the first assignment is kept, because of the null check in onCreate; HomeActivity
	 * passes it to PreferenceStore, and isAppInBackground reads it.
	 */
	public static Context appContext;
	public static UserLoginInfo loginInfo;
	/**
	 * Created when the class loads, so it exists before onCreate; HomeActivity adds and removes
	 * its data callback on this single instance.
	 */
	public static BLeService bleService = new BLeService();
	public static boolean otaRunning = false;
	public static boolean homeVisible = false;
	public static boolean appReady = false;
	public static float displayWidth;
	public static float displayHeight;
	/**
	 * Created in onCreate and cleared by HomeActivity.resumeSyncCheck; Vector's methods are
	 * synchronized.
	 */
	public static Vector<BluetoothDevice> foundDevices;
	public static DeviceStatus deviceStatus = new DeviceStatus();
	public static enum BindState {
		// 没绑定
		NOT_BOUND,
		// 扫描中
		SEARCHING,
		// 绑定中
		BOUNDING,
		// 绑定扫描失败
		BOUND_SEARCH_FAILED,
		// 绑定搜索完成
		SEARCH_FINISHED,
		// 绑定成功
		BOUND_SUCCEED,
		//我的设备页面
		MY_DEVICE
	};

	public static enum SyncState {
		// 同步中
		SYNCING,
		// 同步成功
		SYNC_SUCCEED,
		// 同步失败
		SYNC_FAILED
	};

	/**
	 * Both start as null, and comparisons against SYNCING treat null as not syncing.
	 */
	public static SyncState syncState;
	public static BindState bindState;
	public static String deviceAddress;
	public static PrintLogBean printLog = new PrintLogBean();
	public static boolean debugMode = false;
	/**
	 * Becomes true once HomeActivity's first connection check has decided about syncing.
	 */
	public static boolean syncChecked = false;

	/**
	 * Builds a configuration through chained builder calls and passes it to d.m(). The size
	 * arguments evaluate to 2*1024*1024 = 2,097,152 (twice) and 50*1024*1024 = 52,428,800, and the
	 * two time values evaluate to 10,000 and 30,000.
	 */
	private void initImageLoader() {
		e config = new e.b(this)
				.a(480, 800)
				.g(3)
				.h(3)
				.b()
				.a(new com.wellarix.thermometer.widget.f.a.b.d.g(2 * 1024 * 1024))
				.e(2 * 1024 * 1024)
				.d(50 * 1024 * 1024)
				.b(new com.wellarix.thermometer.widget.f.a.a.c.c())
				.a(g.LIFO) // 加载表现形式：最后进入最先显示
				.a(com.wellarix.thermometer.widget.f.b.c.t())
				.a(new com.wellarix.thermometer.widget.f.b.m.a_2(appContext, 10 * 1000, 30 * 1000))
				.a();
		d.m().a(config);
	}

	/**
	 * getRunningTasks(1) asks for at most one task, the most recent one. The app counts as in the
	 * background only when that task's top activity belongs to another package, and an empty list
	 * returns false.
	 */
	public boolean isAppInBackground() {
		// 最前台的任务是否属于其他应用
		ActivityManager activityManager = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(appContext.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes a crash report and ends the process. The report holds the time, every public field of
	 * Build as name:value, and the stack trace, saved as <time>.txt under /azs/Log/ on external
	 * storage when storage is available.
	 */
	private class CrashHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			try {
				StringBuffer sb = new StringBuffer();
				sb.append("错误时间:"+DateUtils2.getTimeString()+"\n");
				// 获取设备信息
				Field[] fields = Build.class.getFields();
				for (Field field : fields) {
					String name = field.getName();
					// Build's fields are static, so get(null) works; a field whose value is null
					// throws here, and the catch below then skips writing the file.
					String value = field.get(null).toString();
					sb.append(name + ":" + value + "\n");
				}
				sb.append(sw.toString());
				if (CommonUtils.hasExternalStorage()) {
					File file = new File(
							CommonUtils.getExternalStoragePath() +"/azs/Log/");
					if (!file.exists()) {
						file.mkdirs();
					}
					File checkFile = new File(file,
							DateUtils2.getTimeString() + ".txt");
					FileOutputStream fos = new FileOutputStream(checkFile);
					fos.write(sb.toString().getBytes());
					fos.close();
				}
			} catch (Exception e) {
				// Report failures are only printed; the process is still killed below.
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	/**
	 * MultiDex.install must run here, before onCreate loads classes from the secondary dex files.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		// 调试模式下开启严格模式
		if (debugMode && Build.VERSION.SDK_INT >= 9) {
			// StrictMode exists from API 9. It is enabled before super.onCreate, so the policies
			// cover the rest of start-up, and penaltyDeath makes any VM policy violation kill the
			// process.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyDialog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll()
					.penaltyDeath().build());
		}
		super.onCreate();
		if (appContext == null) {
			appContext = this;
		}
		if (foundDevices == null) {
			foundDevices = new Vector<BluetoothDevice>();
		}
		LitePal.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

}
