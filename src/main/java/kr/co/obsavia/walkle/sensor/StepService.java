/*
 * Counts steps in a background Android service and keeps hourly step rows, running totals and a
 * status-bar notification up to date. On creation it registers one StepDetector on the hardware
 * step counter when the device qualifies, or on the accelerometer otherwise. Each step batch
 * reaches onStep in stepChangeCallback, which writes hourly HistoryRecord rows through DBHelper,
 * reloads today, week, total and best into fields and MyProfile, refreshes the notification, then
 * broadcasts and calls the registered StepCallback. Two handlers run on their own schedules: one
 * reloads totals every 3 seconds, the other posts the profile record to the server every 15
 * minutes. A static running flag and static instance expose the service; once onDestroy clears the
 * flag, step callbacks do nothing.
 */
package kr.co.obsavia.walkle.sensor;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.activity.MainActivity;
import kr.co.obsavia.walkle.data.HistoryRecord;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.RecordData;
import kr.co.obsavia.walkle.db.DBHelper;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.util.CalendarUtil;
import kr.co.obsavia.walkle.util.ILog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class StepService extends Service {
	/**
	 * Read as meters per step: the notification shows steps * 0.7 / 1000 km, so 1,000 steps
	 * display as "0.7 km".
	 */
	public static final float STRIDE_METER = 0.7f; // 1걸음 당 보폭
	/**
	 * With this factor 1,000 steps display as "30.0 kcal" in the notification.
	 */
	public static final float KCAL_PER_STEP = 0.03f; // 1걸음 당 칼로리
	

	private StepDetector m_stepDetector;
	private SensorManager m_sensorManager;
	private Sensor m_sensor;

	private final StepBinder m_binder = new StepBinder();

	/**
	 * These three fields mirror the database totals and are replaced only when every query in
	 * updateRecordData succeeds.
	 */
	private int m_iToday; // 오늘 걸음 수
	private int m_iThisWeek; // 일주일 걸음 수
	private int m_iTotal; // 총 걸음 수

	/**
	 * Only one listener is held; registerCallback replaces it, and it is null-checked before each
	 * call.
	 */
	private StepCallback m_callback; // Activity에 정보 전달

	/**
	 * Outcome counters for server uploads; they are only logged at the start of each upload.
	 */
	private int failCount = 0;
	private int successCount = 0;

	public interface StepCallback {
		void onStepsChanged(int today, int week, int total, String strBest);
	}

	/**
	 * Static so isServiceRunning answers without an instance; set true in onCreate and false in
	 * onDestroy.
	 */
	private static boolean m_bIsRunning = false;

	/**
	 * True only on KitKat or later with both the step counter and step detector features; lacking
	 * either one selects the accelerometer path, and the same test picks the "sensor" value sent
	 * to the server.
	 */
	public static boolean isKitKatWithStepCounter(PackageManager pm) {
		// Require at least Android KitKat
		int currentApiVersion = Build.VERSION.SDK_INT;

		// Check that the device supports the step counter and detector sensors
		ILog.e("hasSystemFeature STEP_COUNTER = " + pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER));
		ILog.e("hasSystemFeature STEP_DETECTOR = " + pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR));
		return currentApiVersion >= Build.VERSION_CODES.KITKAT
				&& pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
				&& pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
	}

	
	
	@Override
	public IBinder onBind(Intent intent) {
		ILog.d("Step Service / onBind");
		return m_binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		ILog.d("Step Service / onUnbind");
		// Once every bound client has disconnected the service asks to stop itself, even if it was
		// also started with a start command.
		stopSelf();
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		ILog.d("Step Service / onCreate");
		super.onCreate();

		// Set first so that onStep can hand this instance to DBHelper.getInstance.
		_sharedInstance = this;
		setServiceRunning(true);

		// 센서 세팅
		m_stepDetector = new StepDetector();
		m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		// Needs m_sensorManager from the line above; it also queues an upload 15 minutes out.
		initDetector();
		
		m_stepDetector.addStepListener(stepChangeCallback);
		// Loads totals into MyProfile before any notification is built, so the first notification
		// from onStartCommand shows stored figures.
		updateRecordData();

		startDateChangeHandler();

		// Uploads at once; the message queued in initDetector is replaced, immediately when logged
		// out or when the server answers.
		requestRecordUpdate();
	}

	private static StepService _sharedInstance;

	public static StepService getInstance() {
		return _sharedInstance;
	}

	// 서비스 종료
	@Override
	public void onDestroy() {
		super.onDestroy();
		ILog.d("Step Service / onDestory");
		
		// Both pending messages are removed so neither handler reloads totals or uploads after the
		// service is destroyed.
		DATE_CHANGE_HANDLER.removeMessages(MESSAGE_DATE_CHANGE_HANDLER);
		m_handler.removeMessages(MESSAGE_REQUEST_RECORD_UPDATE);
		
		setServiceRunning(false);

		m_ncBuilder = null;

		// unregisterListener with only the listener detaches it from whichever sensor initDetector
		// chose.
		m_sensorManager.unregisterListener(m_stepDetector);
		m_stepDetector.removeStepListener(stepChangeCallback);  
		
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		ILog.e("Step Service / onTaskRemoved..");
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command re-enters the foreground with fresh figures; START_NOT_STICKY means
		// the system does not recreate the service after killing it.
		startForeground(noti_id, buildNotificationWithCurrentRecord());
		ILog.e("Step Service / onStartCommand..");
		return START_NOT_STICKY;
	}

	private NotificationCompat.Builder m_ncBuilder;
	/**
	 * The same id is passed to startForeground and to notify in onStep, so each refresh replaces
	 * the foreground notification instead of adding one.
	 */
	private int noti_id = 19879187;

	/** 현재 기록을 바탕으로 상태바에 표시할 Notification을 생성한다 */
	private Notification buildNotificationWithCurrentRecord() {
		// Figures come from MyProfile, which updateRecordData fills, so the notification shows the
		// last successful database reload.
		RecordData record = MyProfile.getInstance().getRecordData();
		int step = record.getToday();
		String distance = String.format("%.1f km", step * STRIDE_METER / 1000);
		String calorie = String.format("%.1f kcal", step * KCAL_PER_STEP);

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_CANCEL_CURRENT replaces the previous PendingIntent on every rebuild; with
		// SINGLE_TOP and the launcher action and category, a tap returns to MainActivity rather
		// than stacking a new copy on top.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// The builder is reused across refreshes; onDestroy drops it so a later instance starts
		// fresh.
		if (m_ncBuilder == null) {
			m_ncBuilder = new NotificationCompat.Builder(this);
		}

		// setDefaults(0) keeps each per-step refresh from playing sound or vibrating.
		m_ncBuilder.setShowWhen(false).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent)
				.setAutoCancel(true).setWhen(System.currentTimeMillis()).setDefaults(0).setContentTitle(step + " steps")
				.setContentText(distance + " / " + calorie);

		return m_ncBuilder.build();
	}
 
	private void initDetector() {
		if (isKitKatWithStepCounter(getPackageManager())) {
			// TYPE_STEP_COUNTER 사용
			m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
			m_sensorManager.registerListener(m_stepDetector, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);
			ILog.i("Using stepCounter sensor");
		} else {
			// KITKAT 이하 OR STEP_COUNTER / STEP_DETECTOR 중 하나 라도 없을경우 -> ACCELEROMETER 사용
			m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			m_sensorManager.registerListener(m_stepDetector, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);
			ILog.i("Using Accelerometer sensor");
		}
		
		// Remove-then-send leaves a single pending upload message.
		m_handler.removeMessages(MESSAGE_REQUEST_RECORD_UPDATE);
		m_handler.sendEmptyMessageDelayed(MESSAGE_REQUEST_RECORD_UPDATE, INTERVAL_REQUEST_RECORD_UPDATE);
	}
	
	/**
	 * updateBestRecord expects the form "yyyyMMdd;steps", as it builds it.
	 */
	private String m_strBestRecord = "";

	// 걸음이 세어졌을때 이 콜백이 불려진다.
	private StepListener stepChangeCallback = new StepListener() {

		@Override
		public void passValue() {

			if (isServiceRunning()) {
				ILog.d("step / onStep! , sendBroadcast");

				new Thread(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(new Intent(StepReceiver.ACTION_ON_STEP_RECEIVED));
					}
				}).start();
				if (m_callback != null) {
					m_callback.onStepsChanged(m_iToday, m_iThisWeek, m_iTotal, m_strBestRecord);
				}
			}
		}
		@Override
		public void onStep(int addStep) {
			if (isServiceRunning()) {
				if (isSensorActivate()) {
					ILog.e("addStep..? = " + addStep);

					DBHelper dbHelper = DBHelper.getInstance(_sharedInstance);
					HistoryRecord lastRecord = dbHelper.selectLastRecord();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
					Date lastDate = new Date(lastRecord.getDate());
					Date currDate = new Date();
					// Same hour: the last row keeps its date and is passed back to insertRecord
					// with the larger count.
					if (sdf.format(lastDate).equalsIgnoreCase(sdf.format(currDate))) {
						// 지난번 기록과 내가 현재 추가해야 하는 시간이 같을
						// 때, 즉 기록 업데이트만 해주면 될 경우
						lastRecord.setStep(lastRecord.getStep() + addStep);
						dbHelper.insertRecord(lastRecord);
					} else {
						// 지난번 기록과 내가 현재 추가해야 하는 시간이 틀릴 때 
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
						if (sdf1.format(lastDate).equalsIgnoreCase(sdf1.format(currDate))) {
							// 지난번 기록과 내가 현재 추가해야 하는 날짜는 같고
							// 시간은 다를 때 (e.g. 14 시 기록 이 있고 현재는 19 시 43분 -> 19시 레코드 존재x)
							SimpleDateFormat sdf2 = new SimpleDateFormat("HH");
							int lastHour = Integer.parseInt(sdf2.format(lastDate));
							int currHour = Integer.parseInt(sdf2.format(currDate));
							// Example: last row at 14:00, now 19:43, gives rows at 15:00 through
							// 18:00 with 0 steps and 19:00 with addStep; today's Calendar is
							// correct here because the day matches.
							for (int i = lastHour + 1; i <= currHour; i++) {
								HistoryRecord newRecord = new HistoryRecord();
								Calendar cal = Calendar.getInstance();
								cal.set(Calendar.HOUR_OF_DAY, i);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								newRecord.setDate(cal.getTimeInMillis());
								if (i == currHour) {
									newRecord.setStep(addStep);
								} else {
									newRecord.setStep(0);
								}

								dbHelper.insertRecord(newRecord);
							}
						} else {
							// 지난번 기록과 내가 현재 추가해야 하는 날짜가 다를때
							SimpleDateFormat sdf2 = new SimpleDateFormat("HH");
							int lastHour = Integer.parseInt(sdf2.format(lastDate));
							// Different day: the last row's own day is filled up to 23:00 via
							// cal.setTime(lastDate), then today from 0:00 to the current hour;
							// only those two days get rows.
							for (int i = lastHour + 1; i <= 23; i++) {
								HistoryRecord newRecord = new HistoryRecord();
								Calendar cal = Calendar.getInstance();
								cal.setTime(lastDate);
								cal.set(Calendar.HOUR_OF_DAY, i);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								newRecord.setDate(cal.getTimeInMillis());
								newRecord.setStep(0);
								dbHelper.insertRecord(newRecord);
							}

							int currHour = Integer.parseInt(sdf2.format(currDate));
							for (int i = 0; i <= currHour; i++) {
								HistoryRecord newRecord = new HistoryRecord();
								Calendar cal = Calendar.getInstance();
								cal.set(Calendar.HOUR_OF_DAY, i);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								newRecord.setDate(cal.getTimeInMillis());
								if (i == currHour) {
									newRecord.setStep(addStep);
								} else {
									newRecord.setStep(0);
								}
								dbHelper.insertRecord(newRecord);
							}
						}
					}
					
					// Reloading after the write must precede the notification, which reads the
					// totals from MyProfile.
					updateRecordData();

					NotificationManager mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					mNotiManager.notify(noti_id, buildNotificationWithCurrentRecord());

					passValue();
				}
			} 
		}
	};

	/**
	 * Each query returns early on its error value before any field changes, so fields and
	 * MyProfile are all updated together or left as they were; the 3-second handler also calls
	 * this, so a new day shows without any step.
	 */
	public void updateRecordData() {
		DBHelper dbHelper = DBHelper.getInstance(this);
		int today = dbHelper.selectTodayRecord();
		if (today == DBHelper.DB_ERROR) {
			return;
		}

		int week = dbHelper.selectThisWeekRecord();
		if (week == DBHelper.DB_ERROR) {
			return;
		}

		int total = dbHelper.selectTotalRecord();
		if (total == DBHelper.DB_ERROR) {
			return;
		}

		String best = dbHelper.selectBestRecord();
		if (best.equals(DBHelper.DB_ERROR_BEST_RECORD)) {
			return;
		}

		m_iToday = today;
		m_iThisWeek = week;
		m_iTotal = total;
		m_strBestRecord = best;
		MyProfile.getInstance().getRecordData().setToday(m_iToday);
		MyProfile.getInstance().getRecordData().setThisWeek(m_iThisWeek);
		MyProfile.getInstance().getRecordData().setTotal(m_iTotal);
		MyProfile.getInstance().getRecordData().setBestRecord(m_strBestRecord);
		MyProfile.getInstance().saveMyProfile();
	}
	
	// 서비스가 자기 자신을 bind 시킬 수 있도록 한다.
	public class StepBinder extends Binder {
		public StepService getService() {
			return StepService.this;
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler DATE_CHANGE_HANDLER = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_DATE_CHANGE_HANDLER) {
				// Remove-then-send keeps exactly one pending message, so the 3-second loop never
				// multiplies.
				DATE_CHANGE_HANDLER.removeMessages(MESSAGE_DATE_CHANGE_HANDLER);
				updateRecordData();
				DATE_CHANGE_HANDLER.sendEmptyMessageDelayed(MESSAGE_DATE_CHANGE_HANDLER, INTERVAL_DATE_CHANGE_CHECK);
			}
		}
	};
	
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_REQUEST_RECORD_UPDATE) {
				m_handler.removeMessages(MESSAGE_REQUEST_RECORD_UPDATE);
				requestRecordUpdate();
			}
		}
	};

	private static final int MESSAGE_DATE_CHANGE_HANDLER = 1234;
	private static final int MESSAGE_REQUEST_RECORD_UPDATE = 1717;
	/**
	 * 3,000 ms between total reloads.
	 */
	private static final int INTERVAL_DATE_CHANGE_CHECK = 3000;
	private static final int INTERVAL_REQUEST_RECORD_UPDATE = 15 * 60 * 1000; // 15분: 900,000

	private static final String PREF_NAME = "step_service_pref";
	private static final String KEY_LOCAL_UPDATE_TIME = "local_update_time";

	private void startDateChangeHandler() {
		DATE_CHANGE_HANDLER.removeMessages(MESSAGE_DATE_CHANGE_HANDLER);
		DATE_CHANGE_HANDLER.sendEmptyMessageDelayed(MESSAGE_DATE_CHANGE_HANDLER, INTERVAL_DATE_CHANGE_CHECK);
	}

	private void setLocalUpdateTime() {
		SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(KEY_LOCAL_UPDATE_TIME, CalendarUtil.getCurrentTimeInMillisByYYYYMMDD());
		// commit writes synchronously, so getLocalUpdateTime can read the value back on the next
		// line.
		edit.commit();
	}

	private long getLocalUpdateTime() {
		SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		long localUpdateTime = pref.getLong(KEY_LOCAL_UPDATE_TIME, 0L);
		// 0 is the default for a missing key, so it means nothing was stored yet.
		if (localUpdateTime == 0L) {
			// 저장된 값이 없으면 오늘 날짜로 초기화 후 다시 읽는다
			setLocalUpdateTime();
			localUpdateTime = pref.getLong(KEY_LOCAL_UPDATE_TIME, 0L);
		}
		return localUpdateTime;
	}
		
	private void updateBestRecord() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The date is formatted in UTC, so near midnight it can differ from the device's local
		// day.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (m_strBestRecord == null || m_strBestRecord.length() == 0) {
			m_strBestRecord = sdf.format(cal.getTimeInMillis()) + ";" + 0;
		}

		// Relies on the "date;steps" form; with best at 5000 and m_iToday 6200, the string becomes
		// today's UTC date followed by ";6200".
		int lastRecord = Integer.valueOf(m_strBestRecord.split(";")[1]);
		if (m_iToday > lastRecord) {
			m_strBestRecord = sdf.format(cal.getTimeInMillis()) + ";" + m_iToday;
		}
	}

	public static void setServiceRunning(boolean bIsRunning) {
		m_bIsRunning = bIsRunning;
	}

	public static boolean isServiceRunning() {
		return m_bIsRunning;
	}

	/** 걸음수 기록이 업데이트 되었을 때 사용할 콜백을 등록 */
	public void registerCallback(StepCallback callback) {
		// Passing null stops callbacks; a second registration replaces the first.
		m_callback = callback;
	}

	private static final String KEY_SENSOR_ACTIVATE = "sensor_activate";
	
	public void setSensorActivate(boolean bActivate) {
	}
	
	public boolean isSensorActivate() {
		return true;
	}
	
	public void requestRecordUpdate() {
		// Logged out: nothing is sent and the check simply repeats in 15 minutes.
		if (MyProfile.isLoggedIn() == false) {
			m_handler.removeMessages(MESSAGE_REQUEST_RECORD_UPDATE);
			m_handler.sendEmptyMessageDelayed(MESSAGE_REQUEST_RECORD_UPDATE, INTERVAL_REQUEST_RECORD_UPDATE);
		} else {
			ILog.e("FAIL COUNT = " + failCount + " / SUCCESS COUNT = " + successCount);
			NetworkRequest req = new NetworkRequest();
			req.addParam("id", MyProfile.getInstance().getUserId());

			RecordData record = MyProfile.getInstance().getRecordData();
			req.addParam("today_record", String.valueOf(record.getToday()));
			req.addParam("this_week_record", String.valueOf(record.getThisWeek()));
			req.addParam("total_record", String.valueOf(record.getTotal()));
			req.addParam("best_record", record.getBestRecord());
			// Reports which sensor initDetector used: "step" for the step counter, "accel"
			// otherwise.
			req.addParam("sensor", isKitKatWithStepCounter(getPackageManager()) ? "step" : "accel");

			ILog.d("step / requestRecordUpdate / today = " + record.getToday());
			req.requestAPI_POST(NetworkAPI.API_RECORD_UPDATE, new NetworkRequest.OnNetworkResponseListener() {
				@Override
				public void onSuccess(String jsonData) {
					try {
						JSONObject obj = new JSONObject(jsonData);
						// A reply without "updateDate" throws here, so successCount is not
						// incremented and failCount is untouched either.
						String updateDate = obj.getString("updateDate");
						MyProfile.getInstance().getRecordData().setUpdateDate(updateDate);
						MyProfile.getInstance().saveMyProfile();
						successCount++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Both success and failure queue the next update 15 minutes later, also when
					// the answer lacks its update date.
					m_handler.removeMessages(MESSAGE_REQUEST_RECORD_UPDATE);
					m_handler.sendEmptyMessageDelayed(MESSAGE_REQUEST_RECORD_UPDATE, INTERVAL_REQUEST_RECORD_UPDATE);
				}

				@Override
				public void onFailure(VolleyError error) {
					m_handler.removeMessages(MESSAGE_REQUEST_RECORD_UPDATE);
					m_handler.sendEmptyMessageDelayed(MESSAGE_REQUEST_RECORD_UPDATE, INTERVAL_REQUEST_RECORD_UPDATE);
					// Counted only for transport or server errors reported by Volley.
					failCount++;
				}
			});
		}
	}

}
