/*
 * Waits one second off the main thread, then calls Presto.ReLogin with mode 1, ignoring any
 * exception; result is never assigned, so the task returns null.
 */
package com.pelvotec.Presto.SDK;

import android.content.Context;
import android.os.AsyncTask;

public class ThreadReLogin extends AsyncTask<Integer, String, String> {
	
	private String result; 
	public static String ResultScan = "";

	private Context mContext;
	
    public ThreadReLogin(Context mContext, int n) {
		this.mContext = mContext;
	}
    
       
	@Override
	protected String doInBackground(Integer... params) {
		   
		    try{
		        Thread.sleep(1000);
		        Presto.ReLogin(mContext, 1);
		    }catch(Exception e){
		    }   
		    return result;
	}
}
