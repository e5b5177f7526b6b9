/*
 * Calls Presto.WorkThread up to three times, returning the first result that is empty or doesn't
 * start with '*'. A result starting with '*' triggers Utils.RecoveryFiles and another try, and
 * after three such results the last one is returned. option is stored but unused here.
 */
package com.pelvotec.Presto.SDK;

import android.content.Context;
import android.os.AsyncTask;

public class ThreadScan extends AsyncTask<Integer, String, String> {
	
	private String result; 
	public static String ResultScan = "";

	private Context mContext;
	private int option;
	
    public ThreadScan(Context mContext, int option) {
		this.mContext = mContext;
		this.option = option;
	}
    
       
	@Override
	protected String doInBackground(Integer... params) {
		   
		for(int i = 0; i < 3; i++) {		// try max 3 times.
			result = Presto.WorkThread(mContext, 1);
			if( !result.equals("") && result.charAt(0) == '*') {
				Utils.RecoveryFiles(mContext);
			} else
				return result;
		}
		return result;
	}
}
