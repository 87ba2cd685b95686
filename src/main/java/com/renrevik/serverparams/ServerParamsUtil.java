/*
 * Fetches remote feature parameters over HTTP and caches each returned ServerResponse,
 * Java-serialized and Base64-encoded, in the "ServerData" shared preferences under its funcName.
 * fetchOnlineParamsIfStale starts a background FetchParamsTask unless one is already running or
 * the last request time in AppCache is less than four hours away. The task posts device and app
 * details, parses the "params" list and writes each entry. Readers call getValidResponse, which
 * deserializes an entry and drops it once its expireTime has passed or while its effectiveDate
 * hasn't arrived.
 */
package com.renrevik.serverparams;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renrevik.MainApp;
import com.renrevik.everyday.R;
import com.renrevik.prefs.AppCache;
import com.renrevik.util.DateUtils;
import com.renrevik.util.DisplayUtil;
import com.renrevik.util.JsonUtils;
import com.renrevik.util.LanguageCodes;
import com.renrevik.util.NetworkUtil;
import com.renrevik.util.StringUtils;
import com.renrevik.util.ToastUtil;
import com.renrevik.util.UiLanguage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public final class ServerParamsUtil {
	/**
	 * Serializable so it can be stored with Java serialization. Changing its fields may make
	 * previously stored entries fail to deserialize, which readSerialized turns into null.
	 */
	public static final class ServerResponse implements Serializable {
		@com.google.gson.annotations.Expose
		@com.google.gson.annotations.SerializedName("result")
		public int result;

		@com.google.gson.annotations.Expose
		@com.google.gson.annotations.SerializedName("funcName")
		public String funcName;

		@com.google.gson.annotations.Expose
		@com.google.gson.annotations.SerializedName("status")
		public String status;

		@com.google.gson.annotations.Expose
		@com.google.gson.annotations.SerializedName("extras")
		public List<ServerParam> extras;

	}

	public static final class ServerParam implements Serializable {
		@com.google.gson.annotations.Expose
		@com.google.gson.annotations.SerializedName("key")
		public String key;

		@com.google.gson.annotations.Expose
		@com.google.gson.annotations.SerializedName("value")
		public String value;

	}

	private static int multiProcessMode = Context.MODE_MULTI_PROCESS;

	/**
	 * Multi-process mode is used above API level 10 so other processes see fresh values; private
	 * mode is used otherwise.
	 */
	private static int prefsMode = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1
			? multiProcessMode : Context.MODE_PRIVATE;

	// 调试时候要设置成true
	private static boolean debugEnabled = false;

	/**
	 * 获取有效的服务器返回数据，其中包括过期时间、生效时间等判断
	 *
	 * @param funcName
	 *            ：功能名，对应的是服务器数据返回的 funcName
	 * @return 在服务器生效日期内且没有过期的 ServerResponse，可能为null
	 */
	public static ServerResponse getValidResponse(final String funcName) {
		// Any exception, including a stored object of the wrong type, yields null. An unparseable
		// date becomes 0, so a bad expireTime discards the entry while a bad effectiveDate never
		// blocks it.
		ServerResponse res = null;
		try {
			res = (ServerResponse) readSerialized("ServerData", funcName);
			if (res != null) {
				long curTime = System.currentTimeMillis();
				for (final ServerParam param : res.extras) {
					if ("expireTime".equals(param.key) && curTime >= parseExpireTime(param.value)) {
						res = null;
						break;
					}
					if ("effectiveDate".equals(param.key) && curTime < parseExpireTime(param.value)) {
						res = null;
						break;
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
	}

	/*
	 * 无效的 Serializable类自动返回null
	 */
	private static <T extends Serializable> T readSerialized(final String prefsName,
			final String objectKey) {
		// Returns null for a missing or empty key, bad Base64, an empty decoded buffer, or any
		// read or class-lookup failure. The cast to T is unchecked, so a type mismatch surfaces
		// only at the caller.
		Serializable obj = null;
		String encoded = MainApp.getInstance().getSharedPreferences(prefsName, prefsMode)
				.getString(objectKey, "");
		if (encoded == null || encoded.length() == 0)
			return null;
		byte[] buf;
		try {
			buf = Base64.decode(encoded, Base64.DEFAULT);
		} catch (final IllegalArgumentException e) {
			Log.w("ServerParamsUtil", e.getMessage(), e);
			buf = null;
		}
		if (buf != null && buf.length != 0) {
			final ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bais);
				obj = (Serializable) ois.readObject();
			} catch (final OptionalDataException e) {
				Log.w("ServerParamsUtil", e.getMessage(), e);
				obj = null;
			} catch (final IOException e) {
				Log.w("ServerParamsUtil", e.getMessage(), e);
				obj = null;
			} catch (final ClassNotFoundException e) {
				Log.w("ServerParamsUtil", e.getMessage(), e);
				obj = null;
			} finally {
				try {
					if (ois != null)
						ois.close();
					bais.close();
				} catch (final IOException e) {
				}
			}
		}
		return (T) obj;
	}

	private static FetchParamsTask fetchTask;

	public static void fetchOnlineParamsIfStale() {
		boolean consider = true;
		// Only one fetch runs at a time: a task that is still RUNNING blocks a new one, and
		// onPostExecute clears the field when the task ends.
		if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
			consider = false;
		}
		if (consider) {
			long lastRequestTime = AppCache.getInstance()
					.getRequestServerParamsTime();
			// The gap is 4*60*60*1000 = 14,400,000 ms. Using abs means a clock set back four hours
			// also counts, and a stored time of 0 on first run always triggers a fetch.
			if (Math.abs(System.currentTimeMillis() - lastRequestTime) >= 4 * 60 * 60 * 1000l) {
				fetchTask = new FetchParamsTask();
				fetchTask.execute();
			}
		}
	}

	private static boolean writeSerialized(final String prefsName,
			final String objectKey, final Serializable object) {
		boolean modified = false;
		SharedPreferences preferences = MainApp.getInstance().getSharedPreferences(prefsName, prefsMode);
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(bout);
			oos.writeObject(object);
			// Base64 DEFAULT inserts line breaks, which are stripped here so the stored value is a
			// single line.
			String encoded = Base64.encodeToString(bout.toByteArray(), Base64.DEFAULT).replaceAll("\n",
					"");

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(objectKey, encoded);
			modified = editor.commit();
		} catch (final IOException e) {
			Log.w("ServerParamsUtil", e.getMessage(), e);
		} finally {
			try {
				if (oos != null) {
					oos.flush();
					oos.close();
				}
				bout.flush();
				bout.close();
			} catch (final IOException e) {
			}
		}
		return modified;
	}

	static final class FetchParamsTask extends AsyncTask<Void, Object, Void> {

		@Override
		protected final Void doInBackground(final Void... params) {
			try {
				MainApp app = MainApp.getInstance();
				String serverUrl = app.getString(R.string.public_server_data_cn_url) + "onlineParam";
				String version = app.getString(R.string.app_version);
				// firstchannel is the channel cached in AppCache and channel is the one in the
				// current manifest; the two differ only if the manifest changed after the first
				// cached value.
				String firstChannel = app.getChannel();
				String manifestChannel = app.readChannelFromManifest();
				// The raw offset in whole hours, ignoring daylight saving and truncated toward
				// zero: +5:30 is 19,800,000 ms and gives 5, and -3:30 gives -3.
				int tzOffsetHours = TimeZone.getDefault().getRawOffset() / 60 / 60 / 1000;
				String deviceType = DisplayUtil.isPhone(app) ? "phone" : "pad";
				String sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
				final UiLanguage language = LanguageCodes.languageFromLcid(app
						.getString(R.string.public_app_language));
				String lang = LanguageCodes.localeTags.get(language);
				StringBuilder paramsBuilder = new StringBuilder();
				paramsBuilder.append("version=%s");
				paramsBuilder.append("&");
				paramsBuilder.append("firstchannel=%s");
				paramsBuilder.append("&");
				paramsBuilder.append("channel=%s");
				paramsBuilder.append("&");
				paramsBuilder.append("deviceid=%s");
				paramsBuilder.append("&");
				paramsBuilder.append("package=%s");
				paramsBuilder.append("&");
				paramsBuilder.append("lang=%s");
				paramsBuilder.append("&");
				paramsBuilder.append("devicetype=%s");
				paramsBuilder.append("&");
				paramsBuilder.append("beta=%s");
				paramsBuilder.append("&");
				paramsBuilder.append("sdkversion=%s");
				paramsBuilder.append("&");
				paramsBuilder.append("zone=%d");
				// Ten placeholders, filled in order by the arguments below; zone is %d and must
				// stay paired with the int offset.
				String paramsFormat = paramsBuilder.toString();
				String postData = StringUtils.format(
						paramsFormat, version, firstChannel, manifestChannel,
						app.deviceId, app.getPackageName(), lang, deviceType, "false", sdkVersion,
						tzOffsetHours);
				String responseContent = NetworkUtil.post(serverUrl, postData);

				List<ServerResponse> serverParams = null;
				if (!TextUtils.isEmpty(responseContent)) {
					try {
						JSONObject rootObj = new JSONObject(responseContent);
						// The body must be a JSON object whose "params" value holds a list of
						// ServerResponse; a parse failure leaves serverParams null, so nothing is
						// written.
						String paramsContent = rootObj.getString("params");
						serverParams = JsonUtils.getGson().fromJson(paramsContent,
								new TypeToken<List<ServerResponse>>() {
								}.getType());
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}

				if (serverParams != null) {
					for (final ServerResponse response : serverParams) {
						try {
							// Each response is stored under its own funcName, replacing the
							// earlier entry for that function, while entries absent from this
							// reply are kept.
							writeSerialized("ServerData",
									response.funcName, response);

						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Recorded whenever the post returns, even with an empty or unparseable body, so a
				// failed reply still waits four hours; an exception from the post itself skips
				// this and allows a retry on the next call.
				AppCache.getInstance().setRequestServerParamsTime(System.currentTimeMillis());
				debugLog("request success : " + responseContent);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected final void onPostExecute(final Void result) {
			fetchTask = null;
		}

	}

	private static void debugLog(final String message) {
		// Does nothing unless debugEnabled is set; when it is, each message appears as a long
		// toast.
		if (debugEnabled) {
			ToastUtil.showText(MainApp.getInstance(), message, Toast.LENGTH_LONG);
		}
	}

	// expireTime and effectiveDate
	private static long parseExpireTime(final String dateString) {
		long expireTime = 0;
		try {
			Date date = DateUtils.parseDate(dateString, "yyyy-MM-dd HH:mm");
			expireTime = date.getTime();
			if (debugEnabled) {
				debugLog("expireTime:" + DateUtils.formatDate(new Date(expireTime)));
			}
		} catch (final Exception e) {
		}
		return expireTime;
	}

}
