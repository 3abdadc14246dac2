/*
 * Runs one form POST per instance. The constructor builds a progress dialog that the user cannot
 * cancel, and onPreExecute shows it on the main thread. doInBackground then encodes and sends the
 * params and reads the whole reply, and onPostExecute dismisses the dialog and reports to the
 * listener. Any exception during the request becomes a null body, which the listener receives as a
 * failed result.
 */
package com.fenlaria.quicksdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POSTs the params form-encoded (UTF-8) to the url off the main thread while a progress dialog
 * shows the message, then dismisses it and hands the answer to the listener on the main thread.
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, String>
{
	private String mUrl;
	private Map<String, String> mParams;
	private HttpAsyncTaskListener mListener;
	private ProgressDialog mDialog;

	public HttpAsyncTask(Context context, String url, Map<String, String> params, HttpAsyncTaskListener listener)
	{
		mUrl = url;
		mParams = params;
		mListener = listener;
		mDialog = new ProgressDialog(context);
		mDialog.setCancelable(false);
	}

	public void setMessage(String message)
	{
		mDialog.setMessage(message);
	}

	@Override
	protected void onPreExecute()
	{
		mDialog.show();
	}

	@Override
	protected String doInBackground(Void... unused)
	{
		try
		{
			// Pairs are joined as key=value with '&' between them, in the map's iteration order,
			// so {a:"1 2"} becomes the body a=1+2. An empty map still sends a POST, with an empty
			// body.
			StringBuilder form = new StringBuilder();
			for(Map.Entry<String, String> entry : mParams.entrySet())
			{
				if(form.length() > 0)
				{
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection)new URL(mUrl).openConnection();
			// Turning on output makes HttpURLConnection send the request as a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// A reply with an error status makes getInputStream throw, so that reply ends as a
			// failure rather than as a body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for(int n; (n = in.read(buf)) != -1; )
			{
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		}
		catch (Exception e)
		{
			Log.e("HttpAsyncTask", "request failed: " + mUrl, e);
			// null is the failure signal that onPostExecute turns into result=false.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String body)
	{
		mDialog.dismiss();
		mListener.onHttpFinish(body != null, body);
	}
}
