/*
 * Runs one form POST off the main thread and hands the parsed answer back to the main thread for
 * storage. doInBackground builds a DefaultHttpClient with the app's connect and read timeouts,
 * sends the device id and the package name as URL-encoded fields, logs the raw answer and parses
 * it through JsonParser. onPostExecute then writes the answer's code to preferences. Any failure,
 * whether in the network, the parsing or the cast, yields null, and then nothing is written, so
 * the previously stored code stays.
 */
package com.tellaza.ecohatchery.appusage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tellaza.ecohatchery.GlobalDataStore;
import com.tellaza.ecohatchery.Preferences;
import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Reports the app's use: posts the device id and the package name to the usage service and
 * stores the status code of its answer under APP_USAGE_CODE.
 */
public class UpdateAppUsageTask extends AsyncTask<Void, Void, AppUsageResponse> {

	private final Context context;

	public UpdateAppUsageTask(Context context) {
		// Only the application context is kept, so the task can outlive the screen that started it
		// without holding on to that activity.
		this.context = context.getApplicationContext();
	}

	@Override
	protected AppUsageResponse doInBackground(Void... params) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, GlobalDataStore.NW_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, GlobalDataStore.NW_READ_TIMEOUT);
			HttpPost post = new HttpPost(EcoConstants.APP_USAGE_URL);
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair(EcoConstants.ANDROID_ID, EcoUtil.getDeviceId(context)));
			form.add(new BasicNameValuePair(EcoConstants.PACKAGE_NAME_KEY, EcoConstants.PACKAGE_NAME_VALUE));
			post.setEntity(new UrlEncodedFormEntity(form));
			HttpResponse response = client.execute(post);
			String answer = EntityUtils.toString(response.getEntity());
			Log.i("App usage", answer);
			// The cast assumes JsonParser returns an AppUsageResponse for this answer; any other
			// type throws ClassCastException, which the catch below turns into a null result.
			return (AppUsageResponse) JsonParser.getInstance(context).parseJson(answer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(AppUsageResponse response) {
		// A null result leaves APP_USAGE_CODE as it was, at 0 if nothing was ever stored.
		if (response != null) {
			Preferences.getInstance(context).addOrUpdateInt(EcoConstants.APP_USAGE_CODE, response.getCode());
		}
	}
}
