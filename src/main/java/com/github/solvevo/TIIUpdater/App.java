/*
 * Checks a GitHub repository's downloads list for a release newer than a local jar and writes that
 * release over the jar. main fetches the JSON list through getRaw and turns each parsable entry's
 * description into a VersionNumber carrying its JSON object as extra. It sorts them so the highest
 * is last, then finds the first file in the working directory whose name starts with
 * "threeironingots" and reads its version from the pom.properties inside. When the remote version
 * is greater, it downloads that entry's html_url to the jar's path. Failures are printed, and the
 * run either skips the entry or stops.
 */
package com.github.solvevo.TIIUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarException;
import java.util.jar.JarFile;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App {

	private static void download(String url, String localPath) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
		HttpResponse response;
		try {
			response = httpclient.execute(httpget);
			// Any non-200 status returns before the local file is opened, so the existing jar
			// stays untouched.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				System.err.println("Download failed: " + response.getStatusLine());
				return;
			}
			printSize(response);
			HttpEntity entity = response.getEntity();
			// Opening the stream truncates the file at localPath, which is the current jar's own
			// path when called from main.
			FileOutputStream os = new FileOutputStream(localPath);
			entity.writeTo(os);
			os.close();
			System.out.println("Downloaded file!");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void printSize(HttpResponse response) {
		Header[] clHeaders = response.getHeaders("Content-Length");
		// Prints nothing when the header is absent or repeated; sizes use integer division, so
		// 3500000 bytes shows as 3417kB and 3MB.
		if (clHeaders.length != 1) {
			return;
		}
		Header clHeader = clHeaders[0];
		int clVal = Integer.parseInt(clHeader.getValue());
		System.out.println("size: " + clVal + "B / " + (clVal / 1024) + "kB / "
				+ (clVal / 1024 / 1024) + "MB");
	}

	private static String getRaw(String url) {
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
	
			HttpEntity entity = response.getEntity();
			
			// The whole body is read into a string whatever the status code, and null is returned
			// only when the request throws.
			return EntityUtils.toString(entity);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static ArrayList<JSONObject> getAllDownloads() {
		try {
			// The API base URL can be overridden with the github.api system property, and a null
			// result makes main stop.
			String listGithubJSON = getRaw(System.getProperty("github.api", "https://api.github.com") + "/repos/sampleuser/threeironingots/downloads");
			if (listGithubJSON == null) {
				return null;
			}
			// The body must be a top-level JSON array; anything else raises JSONException and
			// yields null.
			JSONArray ob = new JSONArray(listGithubJSON);
			ArrayList<JSONObject> result = new ArrayList<JSONObject>();
			for (int i = 0; i < ob.length(); i++) {
				result.add(ob.getJSONObject(i));
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static VersionNumber getForDownload(JSONObject obj) {
		try {
			String description = obj.getString("description");
			// The second space-separated word is parsed, e.g. "1.2" from "Version 1.2", and the
			// JSON object is kept as extra so main can later read its URL.
			String[] pieces = description.split(" ");
			VersionNumber versionNumber = new VersionNumber(pieces[1]);
			versionNumber.setExtra(obj);
			return versionNumber;
		} catch (JSONException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void main(String[] args) {
		ArrayList<JSONObject> downloadObjs = getAllDownloads();
		if (downloadObjs == null) {
			return;
		}
		ArrayList<VersionNumber> numbers = new ArrayList<VersionNumber>();
		for (JSONObject o : downloadObjs) {
			VersionNumber number = getForDownload(o);
			if (number != null) {
				numbers.add(number);
			}
		}
		// An ascending sort leaves the highest version last, which is taken as the newest below.
		Collections.sort(numbers);
		System.out.println(numbers);
		if (numbers.isEmpty()) {
			return;
		}
		File threeironingots = getTIIFile();
		if (threeironingots == null) {
			System.err.println("No threeironingots jar found");
			return;
		}
		// The local version comes from the pom.properties packed inside the jar.
		VersionNumber num = get(threeironingots);
		VersionNumber newestVersion = numbers.get(numbers.size() - 1);
		// Downloads only on a strictly newer version; 1.2 against 1.2 gives 0 and nothing happens.
		if (newestVersion.compareTo(num) > 0) {
			JSONObject newestDownload = (JSONObject) newestVersion.getExtra();
			String newestDownloadURL = null;
			try {
				newestDownloadURL = newestDownload.getString("html_url");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			download(newestDownloadURL, threeironingots.getAbsolutePath());
		}
	}

	public static File getTIIFile() {
		File dir = new File(".");
		// File.listFiles gives no guaranteed order, so with several matching files whichever comes
		// first is used.
		for (File f : dir.listFiles()) {
			if (f.getName().startsWith("threeironingots")) {
				return f;
			}
		}
		return null;
	}

	public static VersionNumber get(File jar) {
		try (JarFile jarFile = new JarFile(jar)) {
			for (Enumeration<? extends JarEntry> e = jarFile.entries(); e
					.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				String name = entry.getName();
				// The first entry ending in pom.properties wins, and its version property is
				// parsed with the same major.minor rule.
				if (name.endsWith("pom.properties")) {
					Properties props = new Properties();
					props.load(jarFile.getInputStream(entry));
					String vn = props.getProperty("version");
					return new VersionNumber(vn);
				}
			}
		} catch (JarException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
