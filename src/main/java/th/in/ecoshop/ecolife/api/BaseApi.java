package th.in.ecoshop.ecolife.api;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BaseApi {

	/**
	 * The URL to use for url: with the system property ecolife.server set (e.g.
	 * "http://127.0.0.1:8080"), its scheme and host replace those of url and the path and query
	 * are kept; otherwise url as written.
	 */
	public static String resolveUrl(String url) {
		String server = System.getProperty("ecolife.server");
		if (server == null || server.isEmpty()) {
			return url;
		}
		return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	/**
	 * Sends the request and returns the body of the reply. DefaultHttpClient, unlike
	 * HttpClients.createDefault(), builds no SSL classes up front, which Android's own copies of a
	 * few org.apache.http classes would break.
	 */
	public static String connectApi(HttpPost httpPost) throws ClientProtocolException, IOException {
		httpPost.setURI(URI.create(resolveUrl(httpPost.getURI().toString())));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpPost);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.close();
		}
	}
}
