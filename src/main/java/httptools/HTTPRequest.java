/*
 * Reads the URI from the first HttpGet only and opens it with HttpURLConnection. It returns the
 * body as UTF-8 text on a 200 answer and null otherwise, and onPostExecute maps non-null to
 * success and null to failure.
 */
package httptools;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.client.methods.HttpGet;

/**
 * Performs a GET request off the main thread and hands the body to its listener
 * on the main thread when the server answers 200, or tells it that the request failed
 */
public class HTTPRequest extends AsyncTask<HttpGet, Void, String> {

	private static final String TAG = HTTPRequest.class.getSimpleName();

	public interface HTTPRequestListener {
		void onRequestSucceeded(String response);

		/**
		 * Empty by default, so a listener may implement success alone; failures then pass
		 * silently.
		 */
		default void onRequestFailed() {
		}
	}

	private final HTTPRequestListener mListener;

	public HTTPRequest(HTTPRequestListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(HttpGet... requests) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) requests[0].getURI().toURL().openConnection();
			int status = connection.getResponseCode();
			// Any other status, 204 included, counts as a failure.
			if (status != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Request to " + requests[0].getURI() + " failed with status " + status);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				body.write(buffer, 0, read);
			}
			in.close();
			// An empty body gives an empty string, which is not null, so it still reaches
			// onRequestSucceeded.
			return body.toString("UTF-8");
		}
		catch (IOException e) {
			Log.e(TAG, "Request to " + requests[0].getURI() + " failed: " + e);
			return null;
		}
		finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String response) {
		// With no listener the result is dropped.
		if (response != null && mListener != null) {
			mListener.onRequestSucceeded(response);
		}
		else if (mListener != null) {
			mListener.onRequestFailed();
		}
	}
}
