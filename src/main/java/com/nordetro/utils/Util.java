/*
 * Static helpers for an Android app. They cover building an Apache HttpClient, copying URL maps
 * from a JSON configuration into the shared maps on ApplicationEx and matching URLs against them,
 * toggling push notifications, reading assets, queueing downloads, validating parsed data, and
 * sending Google Analytics events. The ID card path runs sendIdCardEmail, then saveIDCardFile to
 * decode each Base64 side into a PDF, then mergeFiles to concatenate their pages with PdfCopy,
 * then deleteFile on the parts, and finally an ACTION_SEND chooser. checkAndReturnCustomHeader
 * only finds matches after parseOffSiteBaseURLs has filled webkitBaseURLs. Downloads, saved card
 * sides and merged PDFs all go into the same subfolder of the public Downloads directory.
 */
package com.nordetro.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.nordetro.ApplicationEx;
import com.nordetro.R;
import com.nordetro.entities.Configuration;
import com.nordetro.entities.IDCard;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Util {

	public static final String PREFS_NAME = "Settings";
	public static final String INITIAL_RUN = "initial_run";
	public static final String PUSH_NOTIFICATIONS_SELECTED = "push_notifications";
	
	/**
	 * Builds a client whose connection manager registers plain sockets for http on 80 and a
	 * MySSLSocketFactory for https on 443, with HTTP/1.1 and UTF-8 content charset. For any of the
	 * listed checked exceptions it logs the error and returns a plain DefaultHttpClient instead,
	 * so callers get a client rather than an exception.
	 */
	public static HttpClient getNewHttpClient() {
	    try {
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        // Loading with null creates an empty, initialised store; an unloaded KeyStore throws
	        // KeyStoreException when used.
	        trustStore.load(null, null);

	        SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        // The thread-safe manager pools connections so one returned client can be shared
	        // across threads.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        return new DefaultHttpClient(ccm, params);
	    } catch (KeyStoreException e) {
	    	Log.d("Util-getNewHttpClient","KeyStoreException: " + e.getLocalizedMessage());
	    	return new DefaultHttpClient();
	    } catch (NoSuchAlgorithmException e) {
	    	Log.d("Util-getNewHttpClient","NoSuchAlgorithmException: " + e.getLocalizedMessage());
	    	return new DefaultHttpClient();
	    } catch (CertificateException e) {
	    	Log.d("Util-getNewHttpClient","CertificateException: " + e.getLocalizedMessage());
	    	return new DefaultHttpClient();
	    } catch (IOException e) {
	    	Log.d("Util-getNewHttpClient","IOException: " + e.getLocalizedMessage());
	    	return new DefaultHttpClient();
	    } catch (KeyManagementException e) {
	    	Log.d("Util-getNewHttpClient","KeyManagementException: " + e.getLocalizedMessage());
	    	return new DefaultHttpClient();
	    } catch (UnrecoverableKeyException e) {
	    	Log.d("Util-getNewHttpClient","UnrecoverableKeyException: " + e.getLocalizedMessage());
	    	return new DefaultHttpClient();
	    }
	}
	
	public static void parseOffSiteBaseURLs(JsonArray offsiteBaseURLsObject){
		for(JsonElement webkitOffSiteURLsElement:offsiteBaseURLsObject){
			for(Map.Entry<String, JsonElement> offSiteElement:((JsonObject)webkitOffSiteURLsElement).entrySet()){
				ApplicationEx.webkitBaseURLs.put(offSiteElement.getKey(), offSiteElement.getValue().toString().replaceAll("\"", "").trim());
			}
		}
	}
	
	/**
	 * Same flattening as parseOffSiteBaseURLs, but the pairs go into browserBaseURLs.
	 */
	public static void parseBrowserBaseURLs(JsonArray browserBaseURLsObject){
		for(JsonElement browserOffSiteURLsElement:browserBaseURLsObject){
			for(Map.Entry<String, JsonElement> browserSiteElement:((JsonObject)browserOffSiteURLsElement).entrySet()){
				ApplicationEx.browserBaseURLs.put(browserSiteElement.getKey(), browserSiteElement.getValue().toString().replaceAll("\"", "").trim());
			}
		}
	}
	
	public static void parselandingPageURLs(JsonArray landingPageURLsObject){
		for(JsonElement landingPageElement:landingPageURLsObject){
			for(Map.Entry<String, JsonElement> landingSiteURLs:((JsonObject)landingPageElement).entrySet()){
				ApplicationEx.landingPages.put("#"+landingSiteURLs.getKey(), landingSiteURLs.getValue().toString().replaceAll("\"", "").trim());
			}
		}
	}
	
	/**
	 * Returns the value of the first webkitBaseURLs key that appears anywhere in url as a
	 * substring, in the map's keySet iteration order. If no key matches or the map is empty, it
	 * returns "".
	 */
	public static String checkAndReturnCustomHeader(String url){
		String header = "";
		Set<String> webkitKeys = ApplicationEx.webkitBaseURLs.keySet();
		for(String webkitKey:webkitKeys){
			if(url.contains(webkitKey)){
				header = ApplicationEx.webkitBaseURLs.get(webkitKey);
				break;
			}
		}
		return header;
	}
	
	/**
	 * Logs the analytics event first, then toggles push in PushManager. It stores the choice under
	 * the key taken from the notifications_title string resource; commit() writes synchronously.
	 */
	public static void modifyPushNotifications(Context context, boolean add){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (add) {
			Util.sendAnalytics("UI", "pushNotificationsEnabled", "PushNotificationsEnabled");
			PushManager.enablePush();
			prefs.edit().putBoolean(context.getString(R.string.notifications_title), true).commit();
		} else {	
			Util.sendAnalytics("UI", "pushNotificationsDisabled", "PushNotificationsDisabled");
			PushManager.disablePush();
			prefs.edit().putBoolean(context.getString(R.string.notifications_title), false).commit();
		}
	}
	
	/**
	 * Reads PushManager's own stored setting, not the SharedPreferences flag written by
	 * modifyPushNotifications.
	 */
	public static boolean checkPushNotifications(){
		return PushManager.shared().getPreferences().isPushEnabled();
	}
	
	/**
	 * Reads the whole asset into a buffer sized by available(), using one read call, and decodes
	 * it with the platform default charset. If opening or reading throws IOException, the stack
	 * trace is printed and "" is returned.
	 */
	public static String readTermsFile(String termsFileName, Context context){
		String termsContent="";
		AssetManager assetManager = context.getAssets();
        InputStream fileInputStream = null;
        byte[] fileBuffer = null;
        try {
        	fileInputStream = assetManager.open(termsFileName);
        	int size = fileInputStream.available();
        	fileBuffer = new byte[size];
        	fileInputStream.read(fileBuffer);
        	fileInputStream.close();
        	termsContent = new String(fileBuffer);        	
        	closeFile(fileInputStream, fileBuffer);
        	
        } catch (IOException e) {
        	e.printStackTrace();
        }		
		return termsContent;
	}
	
	private static void closeFile(InputStream fileInputStream, byte[] fileBuffer) throws IOException {
		if( fileInputStream != null )  fileInputStream.close();  
		
	}
	
	public static void downloadFile(Context context, String file) {
		File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BCBSMN");
		// Creates the subfolder first so the relative destination path below has a parent
		// directory.
		if(!saveDir.exists()) {
			saveDir.mkdirs();
		}

		int lastIndex = file.lastIndexOf('/');
		final String filename = file.substring(lastIndex + 1);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		Uri downloadUri = Uri.parse(file);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		// The system notification stays visible after completion, so the user can open the file
		// from it.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setTitle(filename);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "BCBSMN/" + filename);
		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);
		long downloadId = dm.enqueue(request);
		Log.d("Util-downloadFile", "downloadId: "+downloadId);
	}
	
	/**
	 * True only when status, mobile site, landing page and login page are non-empty strings and
	 * all three URL collections are non-null and non-empty. A null configuration throws
	 * NullPointerException.
	 */
	public static boolean validateConfiguration(Configuration configuration)
	{
		return (configuration.getStatus() !=null && !TextUtils.isEmpty(configuration.getStatus())
		&& configuration.getWebkitbaseURLs()!=null
		&& configuration.getBrowserbaseURLs()!=null
		&& configuration.getMobilesitebaseURL()!=null && !TextUtils.isEmpty(configuration.getMobilesitebaseURL())
		&& configuration.getLandingpageURL()!=null && !TextUtils.isEmpty(configuration.getLandingpageURL())
		&& configuration.getLoginpageURL()!=null && !TextUtils.isEmpty(configuration.getLoginpageURL())
		&& configuration.getWebkitbaseURLs()!=null && configuration.getWebkitbaseURLs().size()!=0
		&& configuration.getLandingpages()!=null && configuration.getLandingpages().size()!=0
		&& configuration.getBrowserbaseURLs()!=null && configuration.getBrowserbaseURLs().size()!=0
				);
	}

	/**
	 * True only when all five ID card fields are non-empty strings.
	 */
	public static boolean validateEmailJSON(IDCard idCard) {
		return (idCard.getBack() != null && !TextUtils.isEmpty(idCard.getBack())
		&& idCard.getBodytext() != null && !TextUtils.isEmpty(idCard.getBodytext())
		&& idCard.getFilename() != null && !TextUtils.isEmpty(idCard.getFilename())
		&& idCard.getFront() != null && !TextUtils.isEmpty(idCard.getFront())
		&& idCard.getSubject() != null && !TextUtils.isEmpty(idCard.getSubject()));
	}

	public static String getVersionNumber()
	{
		//TODO check for a way to get the version number, Hardcoded for now.
		return "3";
	}
	
	public static boolean isUrl(String str){  
	    try {
	        new URI(str);
	        new URL(str);
	    } catch (URISyntaxException  | MalformedURLException exception) {
	        return false;
	    }
	    return true;
	}
	
	public static void sendAnalytics(String category, String action, String label){
  		// The event is sent with a null value, so only category, action and label are recorded.
  		ApplicationEx.getGaTracker().send(MapBuilder.createEvent(category, action, label, null).build());
		// Pushes the queued hits right away rather than waiting for the next periodic dispatch.
		GAServiceManager.getInstance().dispatchLocalHits();
	}

	/**
	 * Decodes base64 and writes it to fileName in the shared subfolder, returning that file's
	 * absolute path. The path is returned even when writing fails. Because the stream opens before
	 * decoding, a Base64 error leaves an empty file at that path.
	 */
	public static String saveIDCardFile(String fileName, String base64) {
		
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BCBSMN");
	    if(!file.exists()) {
	    	file.mkdirs();
	    }
		file = new File(file, fileName);
		if (fileName != null) {
			try (FileOutputStream os = new FileOutputStream(file)) {
				byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
			    os.write(decodedString);		
			    os.flush();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}

	public static void deleteFile(String fileName) {
		File pdf = new File(fileName);
		pdf.delete();
	}

	/**
	 * Only non-empty sides are saved, front before back, so the merged PDF starts with the front
	 * pages. The part files are deleted after merging because PdfCopy has already copied their
	 * pages.
	 */
	public static void sendIdCardEmail(Context context, IDCard idCard){
		
		Uri mergedFileUri = null;
		String front = idCard.getFront();
		String back = idCard.getBack();
		String subject = idCard.getSubject();
		String body = idCard.getBodytext();
		ArrayList<String> pdfFiles = new ArrayList<String>();
		
		if (!TextUtils.isEmpty(front)) {
			pdfFiles.add(saveIDCardFile("front.pdf", front));
		}
		if (!TextUtils.isEmpty(back)) {
			pdfFiles.add(saveIDCardFile("back.pdf", back));
		}
		if (pdfFiles.size() > 0) {
			String path = idCard.getFilename();
			path.replaceAll(" ", "\\ ");
			mergedFileUri = mergeFiles(pdfFiles, path);
		}
		for (int i = 0; i < pdfFiles.size(); i++) {
			String fileName = pdfFiles.get(i);
			deleteFile(fileName);
		}
		// Shows the error toast when merging failed or no side was saved; the chooser below still
		// opens.
		if (mergedFileUri == null) {
			Toast.makeText(context, R.string.email_error_message, Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		if (!TextUtils.isEmpty(subject)) {
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		}
		if (!TextUtils.isEmpty(body)) {
			intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		}
		// Attaches the merged file when at least one side was saved.
		if (!pdfFiles.isEmpty()) {
			intent.putExtra(android.content.Intent.EXTRA_STREAM, mergedFileUri);
		}
		// The message/rfc822 type limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		
		try {
			context.startActivity(Intent.createChooser(intent,context.getString(R.string.send_mail_picker_title)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The output file takes only the last name segment of path, so cards/ID Card.pdf becomes ID
	 * Card.pdf in the shared subfolder. Pages are appended in list order. Any exception, such as
	 * an unreadable input PDF, prints the stack trace and returns null.
	 */
	public static Uri mergeFiles(ArrayList<String> pdfFiles, String path) {
		
		File file = null;
		
		try {
			File outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BCBSMN");

		    if(!outputDir.exists()) {
		    	outputDir.mkdirs();
		    }
			file = new File(outputDir, new File(path).getName());
			String[] inputFiles = new String[pdfFiles.size()];
			pdfFiles.toArray(inputFiles);
			String outputFile = file.getAbsolutePath();

			Document document = new Document();
			PdfCopy copy = new PdfCopy(document,
					new FileOutputStream(outputFile));
			document.open();
			PdfReader reader;
			int n;

			for (int i = 0; i < inputFiles.length; i++) {
				reader = new PdfReader(inputFiles[i]);
				n = reader.getNumberOfPages();
				// getImportedPage numbers pages from 1, so the pre-increment turns page 0 into 1
				// and stops after page n.
				for (int page = 0; page < n;) {
					copy.addPage(copy.getImportedPage(reader, ++page));
				}
			}
			// Closing the document finishes the PDF and closes the writer's output stream; it must
			// run before the Uri is used.
			document.close();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Uri.fromFile(file);
	}

	public static String hashtagValidator(String response){
		String invalidUrl = "";
		return invalidUrl;
	}
}
