/*
 * Static entry point to a native library that is loaded when the class initializes. Presto_Init
 * stores the Context, resolves EGdataPath through Utils.getCPUABI and starts a ThreadProcess task.
 * getNS and getS first make sure the file at EGdataPath exists, calling Utils.RecoveryFiles if it
 * does not, and then pass the value to native code. All state is static, so a Context must be set
 * through Presto_Init or setInstance before the other calls use it.
 */
package com.pelvotec.Presto.SDK;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Presto {	
	
	static
	{
		// Runs once, on first use of the class; the native methods below work only after it has
		// loaded.
		System.loadLibrary("ATG_L");
	}

	
	public static String SDK_version = "20161104_01";
	
	private static Presto presto=new Presto();		//자기 자신의 인스턴스를 선언
	
	private static Context mContext;
	
    private static String EGdataPath = null;
    
    private static String sData;
    
    static boolean scanning = true;
    
    static native int AlertDetect(Context context, int stage);
    public static void AlertDetectResult(int stage)
    {
        AlertDetect(mContext, stage);
	}
    
    public static native String ReLogin(Context context, int what);
    public static native String WorkThread(Context context, int what);
    static native int StopWorkThread();
    
    //Detect Scanner Thread
    static void Scan_Cheats()
    {
    	new ThreadScan(mContext, 1).execute();
    }
	
	public static Presto getInstance()
	{
		if(presto == null)
			presto = new Presto();
		return presto;
	}
	
	/**
	 * Keeps the first non-null Context and ignores later calls, whereas Presto_Init always
	 * replaces it.
	 */
	public static void setInstance(Context context)
    {   
		if(mContext == null)
			mContext = context;
    }
	
	public static void setsData(String data)
	{
		sData = data;
	}
	
	/**
	 * Calls native ReLogin before returning sData; a StackOverflowError from that call is
	 * swallowed, so sData is still returned.
	 */
	public static String getsData()
	{
		try
		{
			ReLogin(mContext, 1);
		}
		catch(StackOverflowError e)
		{
			
		}
		
		return sData;
	}
	
	/**
	 * Clears scanning, stops the native worker thread, then ends the whole process.
	 */
	public void StopScan()
	{
		scanning = false;
		StopWorkThread();
		System.exit(0);
	}
	
	/**
	 * Shares the class lock with getS, so path resolution and file recovery never run
	 * concurrently.
	 */
	public synchronized static int getNS(String value)
	{
		if(EGdataPath == null)
		{
			EGdataPath = Utils.getCPUABI(mContext);
		}
		
		File fullPath = new File(EGdataPath);
		if(fullPath.exists() == false)
		{
			Utils.RecoveryFiles(mContext);
		}
		
    	return getNSRes(value);
	}
	static native int getNSRes(String value);
	
	public synchronized static String getS(String value)
	{
		if(EGdataPath == null)
		{
			EGdataPath = Utils.getCPUABI(mContext);
		}
		
		File fullPath = new File(EGdataPath);
		if(fullPath.exists() == false)
		{
			Utils.RecoveryFiles(mContext);
		}
		
		 return getSRes(value);	
	}
    static native String getSRes(String value);

    public void Presto_Init(Context context)
    {
    	mContext = context;
    	
    	scanning = true;
    	
    	if(EGdataPath == null)
		{
			EGdataPath = Utils.getCPUABI(mContext);
		}
    	
    	Log.i("Presto", "SDK_Ver = " + SDK_version);
    	
    	new ThreadProcess(mContext, 0).execute();
    }
}
