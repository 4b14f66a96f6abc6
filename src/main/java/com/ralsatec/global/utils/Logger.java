/*
 * Routes SDK log messages to up to three sinks. Each message is stored as a row in LogDatabase
 * once init has supplied a Context, passed to a java.util.logging.Logger once init has created it,
 * and echoed to Android Log when GlobalFlags.logEnabled is set. Calls made before init reach only
 * the Android Log sink. init also installs a process-wide uncaught-exception handler, which
 * records the crash and then hands it to the handler that was installed before.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.util.Log;

import com.ralsatec.global.GlobalFlags;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.bean.SdkLoginInfo;
import com.ralsatec.global.oversea.LogDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * 日志打印
 */
public class Logger {
	private final static String TAG = "hgsdk";
	private static java.util.logging.Logger logger;
	private static Context mContext;

	public static void d(String content) {
		logHandler(TAG, content, Level.INFO);
	}

	public static void d(String tag, String content) {
		logHandler(tag, content, Level.INFO);
	}

	public static void e(String content) {
		logHandler(TAG, content, Level.WARNING);
	}

	public static void e(String tag, String content) {
		logHandler(tag, content, Level.WARNING);
	}

	public static void i(String content) {
		logHandler(TAG, content, Level.INFO);
	}

	public static void i(String tag, String content) {
		logHandler(tag, content, Level.INFO);
	}

	/**
	 * The context is replaced on every call, but the logger and the exception handler are set up
	 * only on the first call.
	 */
	public static void init(Context context) {
		mContext = context;
		if (logger != null)
			return;
		Formatter formatter = new Formatter() {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

			@Override
			public String format(LogRecord record) {
				String log = DesHelper.encryptWithSign(record.getMessage(), TAG);
				return format.format(new Date(record.getMillis())) + "-" + record.getLevel() + ":" + log + "\n";
			}
		};
		logger = java.util.logging.Logger.getLogger(TAG);
		// Logged through logHandler, so with mContext already set this startup line is also stored
		// in LogDatabase.
		Logger.d("", SDKManager.getVersionDesc() + ", pkg:" + mContext.getPackageName());
		Log.d(TAG, SDKManager.getVersionDesc() + ", pkg:" + mContext.getPackageName());
		initDefaultExceptionHandler();
	}

	private static void initDefaultExceptionHandler() {
		// The earlier handler is captured so that, after recording, a crash still reaches it and
		// keeps its normal behaviour.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler newHandler = new Thread.UncaughtExceptionHandler() {
			Thread.UncaughtExceptionHandler previousHandler = defaultHandler;

			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				// The crash text is stored in the database through logHandler before the earlier
				// handler runs, since that handler may end the process.
				Logger.logThrowable(String.valueOf(thread), throwable);
				if (logger != null) {
					logger.log(Level.SEVERE, String.valueOf(thread), throwable);
				}
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, throwable);
				}

			}
		};
		Thread.setDefaultUncaughtExceptionHandler(newHandler);
	}

	private static void logHandler(String tag, String content, Level level) {
		if (mContext != null) {
			// SdkLoginInfo is reused as a log row: lastLoginTime holds the timestamp, accessToken
			// the tag, thirdToken the message and openid the level name.
			SdkLoginInfo info = new SdkLoginInfo();
			info.setLastLoginTime(System.currentTimeMillis());
			info.setAccessToken(tag);
			info.setThirdToken(content);
			info.setOpenid(level.getName());
			LogDatabase.getInstance(mContext).insert(info);
		}
		// Null until init runs, so this sink is skipped for earlier calls.
		if (logger != null) {
			logger.log(level, tag + " " + content);
		}
		if (GlobalFlags.logEnabled) {
			// INFO is 800 and WARNING 900, so both levels this class uses pass this test and are
			// printed with Log.e.
			if (level != null && level.intValue() <= Level.WARNING.intValue()) {
				Log.e(tag, "" + content);
			} else {
				Log.d(tag, "" + content);
			}
		}
	}

	private static void logThrowable(String thread, Throwable throwable) {
		StackTraceElement[] elements = throwable.getStackTrace();
		StringBuilder content = new StringBuilder();
		// The message comes first, followed by one line per frame, such as "file:Foo.java
		// class:a.Foo method:run line:42"; a null message is appended as "null".
		content.append(throwable.getMessage());
		int count = elements.length;

		for (int index = 0; index < count; ++index) {
			StackTraceElement element = elements[index];
			content.append("file:").append(element.getFileName()).append(" class:").append(element.getClassName())
					.append(" method:").append(element.getMethodName()).append(" line:")
					.append(element.getLineNumber()).append("\n");
		}
		logHandler(TAG, content.toString(), Level.WARNING);
	}

	public static void v(String content) {
		logHandler(TAG, content, Level.INFO);
	}

	public static void v(String tag, String content) {
		logHandler(tag, content, Level.INFO);
	}

	public static void w(String content) {
		logHandler(TAG, content, Level.INFO);
	}

	public static void w(String tag, String content) {
		logHandler(tag, content, Level.INFO);
	}
}
