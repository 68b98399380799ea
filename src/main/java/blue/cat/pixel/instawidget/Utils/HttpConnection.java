package blue.cat.pixel.instawidget.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The Class HttpConnection.
 */
public class HttpConnection {

	/**
	 * Request method.
	 * 
	 * @param type
	 *            the type
	 * @param uri
	 *            the uri
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public static String makeHttpConnection(HTTP_URI_REQ_TYPE type, String uri)
			throws Exception {

		// Instantiate an HttpClient
		HttpClient httpclient = new DefaultHttpClient();

		// Instantiate additional http objects based on type
		HttpUriRequest httpReq = null;

		switch (type) {
		case TYPE_DELETE:
			httpReq = new HttpDelete(uri);
			break;
		case TYPE_GET:
			httpReq = new HttpGet(uri);
			break;
		case TYPE_POST:
			httpReq = new HttpPost(uri);
			break;
		default:
			throw new Exception("Wrong http uri request type");
		}

		String serverResp = null;
		// execute the http req
		try {
			// Only the body is read; the status code is never checked, so an error page comes back
			// as a normal response string.
			serverResp = stringFromInputStream(httpclient.execute(httpReq)
					.getEntity().getContent());
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on success and failure, so each call leaves no open connections; the client is
			// built per call and cannot be reused after this.
			httpclient.getConnectionManager().shutdown();
		}

		return serverResp;
	}

	/**
	 * String from input stream.
	 * 
	 * @param in
	 *            the in
	 * @return the string
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private static String stringFromInputStream(InputStream in)
			throws IOException {

		// Uses the platform default charset, not one taken from the response headers.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();

		try {
			String line;

			// readLine drops line terminators, so a multi-line body is joined into one string with
			// no separators.
			while ((line = reader.readLine()) != null)
				sb.append(line);
		} catch (IOException e) {
			throw e;
		} finally {
			// reader is assigned before the try, so this check never fails; closing it also closes
			// the entity stream.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw e;
				}
			}
		}

		return sb.toString();
	}

	public enum HTTP_URI_REQ_TYPE {
		TYPE_GET, TYPE_POST, TYPE_DELETE
	}
}
