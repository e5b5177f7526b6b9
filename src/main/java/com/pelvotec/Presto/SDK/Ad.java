/*
 * Shows a full-screen image ad. start() runs a background task that posts display, locale and
 * hashed device fields to the ad server, parses the JSON reply, and downloads the named image into
 * the app cache unless a file with the same derived name is already there. When the task ends with
 * a file name, the UI thread builds a dialog holding the image and an X button, and tapping the
 * image opens the server's redirect page with the ad's identifiers. The dialog is kept in a static
 * field so that end() can dismiss it, so end() expects a dialog to have been shown first.
 */
package com.pelvotec.Presto.SDK;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ad {

	/**
	 * Shared by every Ad instance and set only in onPostExecute, so a later ad replaces the
	 * reference to an earlier one.
	 */
	static Dialog dialog = null;
	
	/**
	 * Base for both the ad request endpoint and the click redirect URL.
	 */
	static String serverAddress = "http://192.168.0.6:8888";
	
	Context mContext;
	
	public Ad(Context mContext)
	{
		this.mContext = mContext;
	}
	
	/**
	 * Dismisses the most recently shown ad dialog; the field stays null until some task has
	 * reached onPostExecute with a non-null result.
	 */
	public void end() {
		dialog.dismiss();
	}
	public void start() {
		// Each call starts a new task; ThreadAd does not store the second constructor argument.
		new ThreadAd(mContext, 0).execute();
	}
	
	/**
	 * Follows AsyncTask's order: onPreExecute records the cache directory on the UI thread,
	 * doInBackground does the network and file work and returns the saved file name, and
	 * onPostExecute shows the dialog. The fields below carry state between these steps.
	 */
	@SuppressWarnings("synthetic-access")
	private class ThreadAd extends AsyncTask<Integer, String, String>
	{
		private Context mContext;
    	
    	private int count = 0;
    	
    	/**
    	 * Filled in onPreExecute, so searchAllFile and the bitmap path rely on that call having
    	 * run first.
    	 */
    	private String cachePath = "";
    	
    	
    	/**
    	 * Taken from the last element of the server's JSON array and reused in the click URL.
    	 */
    	private String user_id = null;
    	private String adversting_name = null;
    	/**
    	 * Cache file name used by the download, the cache lookup and the image decode.
    	 */
    	private String saved_file_name = null;
    	
        public ThreadAd(Context mContext, int what)
        {
        	this.mContext = mContext;
        }
        
        /**
         * Returns false only when a download was attempted and failed; URL, I/O and JSON
         * exceptions are caught, logged and fall through to return true, in which case
         * saved_file_name may still be null.
         */
        private boolean ConnectToServer()
        {
        	
        	try
        	{
        		//광고데이터 외부에 전송
        		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        		int width = metrics.widthPixels;
        		int height = metrics.heightPixels;
        		int densityDpi = metrics.densityDpi;
        		// Only landscape is reported as LANDSCAPE; every other orientation value is sent
        		// as PORTRAIT.
        		String orientation = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE  ? "LANDSCAPE" : "PORTRAIT" ;  
        		String android_ID = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
        		String fingerprint = Build.FINGERPRINT;
        		// Joins ANDROID_ID and the build fingerprint with "_" and hashes the result, so
        		// the same device and build always yield the same uuid.
        		String uuid = Utils.getMD5Hash(android_ID+"_"+fingerprint);
        		
        		String packageName = mContext.getPackageName();
        		String countryName = Locale.getDefault().getCountry();
        		String os = "0";
        		
        		// Form-style body of key=value pairs joined by &; the values are not URL-encoded
        		// here.
        		String sendData = "";
        		String img_version = "";
        		
        		sendData += "width=" + width + "&";
        		sendData += "height=" + height + "&";
        		sendData += "densityDpi=" + densityDpi + "&";
        		sendData += "orientation=" + orientation + "&";
        		sendData += "uuid=" + uuid + "&";
        		sendData += "package_name=" + packageName + "&";
        		sendData += "os=" + os + "&";
        		sendData += "country=" + countryName;
        		
        		Log.i("Presto", "sendData = " + sendData);
        		
        		String advertisingObject = ReceiveAdInfo(sendData);
        		
        		Log.i("Presto", "ReceiveAdInfo = " + advertisingObject);
	    		
	    		JSONArray jsonArray = new JSONArray(advertisingObject);
	    		
	    		String file_url = null;
	    		
	    		// Every element overwrites the same fields, so only the last ad in the array is
	    		// used; an empty array leaves file_url null and skips the download.
	    		for(int i = 0; i < jsonArray.length(); i++){
	    			JSONObject jsonAd = jsonArray.getJSONObject(i);
	    			user_id = jsonAd.getString("user_id");
	    			adversting_name = jsonAd.getString("adversting_name");
	    			file_url = jsonAd.getString("ad_url");
	    			img_version = jsonAd.getString("img_version");
	    		}
	    		
	    		if(file_url != null && file_url.isEmpty() == false)
	    		{
		    		// Example: for ".../img/banner.png" with user_id "7" and img_version "3",
		    		// urlFileName is "banner.png", ext is ".png" and saved_file_name is
		    		// "7_banner_3.png"; a name with no dot gets an empty ext.
		    		String urlFileName = file_url.substring(file_url.lastIndexOf("/")+1);
		    		String ext = urlFileName.contains(".") ? urlFileName.substring(urlFileName.lastIndexOf(".")) : "";
		    		Log.i("Presto", "file extension = " + ext);
		    		Log.i("Presto", "file name = " + urlFileName);
		    		saved_file_name = user_id + "_" + urlFileName.substring(0, urlFileName.length() - ext.length()) + "_" + img_version + ext;
		    		
		    		// Because img_version is part of the name, a new version produces a new name
		    		// and forces a fresh download, while an unchanged version is found in the
		    		// cache.
		    		if(searchAllFile(new File(cachePath)) == false) //캐시에 파일이 없을 때만 다운로드
		    		{
		    			if(DownloadFile(file_url, "") == false)
			    		{
			    			Log.i("Presto", "DownloadFile = false");
			    			return false;
			    		}
		    		}
	    		}
	    	}
	    	catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	return true;
        }
        
        /**
         * Streams the source file into the destination in 1 KB chunks, creating or overwriting it;
         * exceptions are only logged, so the caller gets no signal on failure.
         */
        private void CopyFile(String srFile, String dtFile)
        {
            
                File f1 = new File(srFile);
                File f2 = new File(dtFile);
                InputStream in = null;
                OutputStream out = null;
                try {

                    in = new FileInputStream(f1);
                    out = new FileOutputStream(f2);

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
        
        /**
         * Fetches surl followed by addtionalUrl and writes the body to saved_file_name in the
         * cache directory; returns true only after the whole stream has been written.
         */
        private boolean DownloadFile(String surl, String addtionalUrl)
        		throws MalformedURLException, FileNotFoundException, IOException
    	{
    		HttpURLConnection conn = null;
			FileOutputStream fos = null;
			InputStream is = null;
			
			try {
				URL imgUrl = new URL(surl+addtionalUrl);
				conn = (HttpURLConnection) imgUrl.openConnection();
				
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(2000); 
				conn.setReadTimeout(2000); 
				conn.setDoOutput(true);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Connection", "close");
								
				// A value of -1 means the server sent no length, and that case is treated as a
				// failure.
				long filesize = conn.getContentLength();
				Log.i("Presto", "DownLoad filesize = " + filesize);
				
				// InputStream 으로 이미지 읽기
				if (filesize >= 0) {
					File cacheDir = mContext.getCacheDir();
					
					Log.i("Presto", "cachedir = " + cacheDir);

					// saved_file_name is built partly from server data; the canonical-path check
					// rejects names that resolve outside the cache directory, such as ones
					// containing "../".
					File savedFile = new File(cacheDir+"/"+saved_file_name);
					if (!savedFile.getCanonicalPath().startsWith(
							cacheDir.getCanonicalPath() + File.separator)) {
						return false;
					}

					fos = new FileOutputStream(savedFile);

					is = conn.getInputStream();
					
					// 이미지를 읽어 올 버퍼
					byte[] buffer = new byte[8192];
					while (true) {
						int readLen = is.read(buffer);
						if (readLen == -1) {
							break;
						}
						// 파일저장
						fos.write(buffer, 0, readLen);
						fos.flush();
					}

					Log.i("Presto", "DownLoad Success_" + addtionalUrl);

				}
				else
				{
					return false;
				}
			}
			catch(Exception e){
				// The partial file is deleted only if it had been opened, so a failed fetch leaves
				// no truncated image that searchAllFile would later treat as cached.
				if (fos != null)
					new File(mContext.getCacheDir()+"/"+saved_file_name).delete();
				return false;
			}
			finally {
				// Also runs after the early returns above, releasing the connection and both
				// streams.
				if (conn != null)
					conn.disconnect();
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			}
			return true;
    	}
        
        /**
         * Posts sendData to the ADController endpoint and returns the whole reply as a String, or
         * null on any exception or when no content length is given.
         */
        private String ReceiveAdInfo(String sendData)
        		throws MalformedURLException, FileNotFoundException, IOException
        {
        	HttpURLConnection conn = null;
			InputStream is = null;
			
			try {
				URL url = new URL(serverAddress + "/ADController");
				conn = (HttpURLConnection) url.openConnection();
				
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(2000); 
				conn.setReadTimeout(2000); 
				conn.setDoOutput(true);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Connection", "close");
								
				OutputStream os = conn.getOutputStream();
				// The body is sent as EUC-KR bytes.
				os.write(sendData.getBytes("EUC-KR"));
				os.flush();
				os.close();
				
				int filesize = conn.getContentLength();
				if (filesize >= 0)
				{
					// Capacity starts at the declared length and grows on append if more bytes
					// arrive.
					ByteArrayBuffer baos = new ByteArrayBuffer(filesize);
					is = conn.getInputStream();
					
					byte[] buffer = new byte[8192];
					while (true) {
						int readLen = is.read(buffer);
						if (readLen == -1) {
							break;
						}
						baos.append(buffer, 0, readLen);
					}

					// Decodes the buffer's backing array with the platform default charset.
					return new String(baos.buffer());
				}
				else
				{
					return null;
				}
			}
			catch(Exception e){
				return null;
			}
			finally {
				if (conn != null)
					conn.disconnect();
				if (is != null)
					is.close();
			}
        }
        
        @Override
        protected String doInBackground(Integer... params)
        {     
        	// count starts at 0 and is incremented in finally, so the body runs once. A false
        	// result sleeps 5 s and then exits with null; a true result returns saved_file_name,
        	// which is null if no ad file was named.
        	while(count < 1)
        	{
	        	try
	        	{
	        		if(ConnectToServer() == false)
	        		{
	        			Thread.sleep(5000);
	        		}
	        		else
	        		{
	        			return saved_file_name;
	        		}
	        	}
	        	catch(Exception e)
	        	{
	        		continue;
	        	}
	        	finally
	        	{
	        		count++;
	        	}
        	}
        	return null;
        }
        
        @Override
        protected void onPostExecute(String result) 
        {   
        	// A null result skips the dialog, so no ad is shown when the request or the download
        	// failed.
        	if (result == null)
        		return;
        	RelativeLayout rootLayout = new RelativeLayout(mContext);
            rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        	
        	Button X_Button = new Button(mContext);
            // Id 1 is what the middle button's BELOW rule refers to.
            X_Button.setId(1);
            X_Button.setText("X");
            X_Button.setTextSize(20);
            X_Button.setBackgroundColor(Color.TRANSPARENT);
            X_Button.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            
            Button Middle_Button = new Button(mContext);
            Middle_Button.setId(2);
            Middle_Button.setText("중간 버튼 입니다");
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mParams.addRule(RelativeLayout.BELOW, 1);
            Middle_Button.setLayoutParams(mParams);

            ImageView layoutImageView = new ImageView(mContext);
            
            // decodeFile gives null when the file is missing or unreadable, which leaves the image
            // empty.
            layoutImageView.setImageBitmap(BitmapFactory.decodeFile(cachePath+"/"+saved_file_name));
            layoutImageView.setScaleType(ScaleType.FIT_XY);
            
            layoutImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//클릭시 광고 타겟 연결
					
					Log.i("Presto", "ImageView Clicked");
					
					String android_ID = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
		    		String fingerprint = Build.FINGERPRINT;
		    		String uuid = Utils.getMD5Hash(android_ID+"_"+fingerprint);
		    		
					String packageName = mContext.getPackageName();
		    		String countryName = Locale.getDefault().getCountry();
		    		String os = "0";
		    		
		    		String sendData = "";
		    		// The ad identifiers come from the server and are encoded; the leading "?"
		    		// starts the query string appended to the redirect path.
		    		sendData += "?user_id=" + Uri.encode(user_id) + "&";
		    		sendData += "adversting_name=" + Uri.encode(adversting_name) + "&";
		    		sendData += "uuid=" + uuid + "&";
		    		sendData += "package_name=" + packageName + "&";
		    		sendData += "os=" + os + "&";
		    		sendData += "country=" + countryName;
					
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(serverAddress + "/ADRedirectController"+sendData));
					mContext.startActivity(intent);
				}
			});
            
            // The X button is added after the image, so it draws on top of it in the
            // RelativeLayout.
            rootLayout.addView(layoutImageView);
            rootLayout.addView(X_Button);
            
        	dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(rootLayout);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			
			dialog.show();
			
			// Dismisses through the static field, which at this point refers to the dialog just
			// shown.
			X_Button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
        }
        
        @Override
        protected void onPreExecute() 
        {
        	cachePath = mContext.getCacheDir().getPath();
			super.onPreExecute();
        }
        
        /**
         * Checks only the top level of the given directory for a file named exactly
         * saved_file_name. Returns false when the path is not a directory, the listing fails or no
         * name matches.
         */
        public boolean searchAllFile(File path) {
        	boolean result = false;
            if (path.isDirectory()) {
                File[] list = path.listFiles();
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        if (list[i].getName().equals(saved_file_name)) {
                        	result = true;

                        	Log.i("Presto", "File exists. " + list[i].getName());
                            
                            break;
                        }
                    }
                }
            }
            return result;
        }
    }
}
