/*
 * Static helpers shared by the task classes: restoring the bundled files into the parent of the
 * files directory, password-based encryption to Base64, listing installed APK paths, reading the
 * version name, MD5 hex digests and the path of the engine file for the CPU ABI. CheckAVD and
 * CheckMobizen always return false.
 */
package com.pelvotec.Presto.SDK;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Utils {
	

	// 단말 정보를 출력한다 (항상 false 반환)
	public static boolean CheckAVD(Context context) {
		
		// Joins the device ID, subscriber ID and network operator name with "/" and only prints
		// them.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		String	phoneInfo = new StringBuilder( String.valueOf( telephonyManager.getDeviceId() ) ).append( "/" )
				 .append( telephonyManager.getSubscriberId() ).append( "/" )
				 .append( telephonyManager.getNetworkOperatorName() ).toString();
		System.out.println(phoneInfo);
		return false;
	}
	
	// 모비젠 사용여부 확인
	public static boolean CheckMobizen(Context context) {
		boolean flag = false; 		// Mobizen Check
		return flag;
	}
	
	// SO, Dat 파일이 변경된 경우 파일 복원 함수
	static void RecoveryFiles(Context con) {
	    
		// These names must match ThreadProcess.downFiles[1..3] and the asset names.
		String[] iniFileName	= {"ATG_E.sec", "libData.so", "ATG_E_x86.sec"}; 
		
		// Data폴더 path 읽기
        String dataPath = con.getFilesDir().getPath();
        // Same derivation as ThreadProcess.dataPath, so both write to the same files.
        dataPath = dataPath.substring(0, dataPath.lastIndexOf("/") + 1);
        
        // assets에서 읽어 디렉토리에 저장
        // android 전용 함수 AssetsManager
		for(int i = 0; i< iniFileName.length; i++) {
				File defaultFile = new File(dataPath, iniFileName[i]);
			
				AssetManager am		= con.getResources().getAssets();
				try {
					// Sizes the buffer from available() and fills it with a single read, so this
					// relies on the asset reporting its full length.
					InputStream is		= am.open( iniFileName[i], AssetManager.ACCESS_BUFFER );
					int size			= is.available( );
					byte[] buffer		= new byte[ size ];
					is.read( buffer );
					is.close( );
		
					// 파일이 없을 수도 있으므로 생성함수 호출
					defaultFile.createNewFile( );
		
					// FileOutputStream truncates any existing content before writing.
					FileOutputStream fos = new FileOutputStream( defaultFile );
					fos.write( buffer );
					fos.close( );
				} catch( IOException e ) {
					// A failure only prints, and the loop goes on to the next file.
					System.out.println( "Exception : " + e.getMessage( ) );
				}
		}		
	}

	// 문자 암호화 함수
	static String encrypt_Text(String str, byte[] salt, String passPhrase, int iter) {
		 
	    	// Derives a PBEWithMD5AndDES key from passPhrase, encrypts the text's euc-kr bytes
	    	// with salt and iter (the salt must be 8 bytes), and Base64-encodes the result with
	    	// line breaks; any exception returns str unchanged.
	    	try {
				SecretKey key		= SecretKeyFactory.getInstance( "PBEWithMD5AndDES" ).generateSecret( 
	        				   			new PBEKeySpec( passPhrase.toCharArray( ) ) );
	        	PBEParameterSpec ps = new PBEParameterSpec( salt, iter );
	        	Cipher c			= Cipher.getInstance( "PBEWithMD5AndDES" );
	        	c.init( Cipher.ENCRYPT_MODE, key, ps );
				str = Base64.encodeToString( c.doFinal( str.getBytes( "euc-kr" ) ), Base64.DEFAULT );
			} catch (Exception e) {
				e.printStackTrace();
			} 
	        return str;
	}
	
    /**
     * Builds a comma-terminated list of APK paths under "/data/app/", e.g.
     * "/data/app/a.apk,/data/app/b.apk,"; an exception returns the part built so far.
     */
    static String Applist(Context con) { 
    	
    	PackageInfo packageInfo = null;
        List<PackageInfo> apps = null;
        String AppInfo = "";

        try { 
        	apps = con.getPackageManager().getInstalledPackages(0); 
    		
                for( int n = 0; n < apps.size(); n++) {
                        packageInfo = apps.get(n);
                        if(packageInfo.applicationInfo.sourceDir.startsWith("/data/app/") )
                            AppInfo += packageInfo.applicationInfo.sourceDir + ",";
                    }
        } 
        catch(Exception e){
                System.out.println("Applist_" + 
                (packageInfo == null ? null : packageInfo.applicationInfo.sourceDir) + "_" + e.toString());
        }
        return(AppInfo); 
    }
    
	/**
	 * Null when the package isn't found.
	 */
	static String getVersionName(Context con){
		
	    String version = null;
	    try {
	        version = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
	    } catch(PackageManager.NameNotFoundException e) {}
	    return version;
	    
	}
	
	/**
	 * Hashes the default-charset bytes; "%032x" pads with leading zeros, so a digest starting with
	 * 0x00 still gives 32 hex digits. Returns null if MD5 is unavailable.
	 */
	static String getMD5Hash(String input) {
	    String result = null;
	    MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes());
			BigInteger hash = new BigInteger(1, md.digest());
			result = String.format("%032x", hash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	    return result;
	}
	
	/**
	 * Returns a file path, not the ABI: dataPath plus "ATG_E_x86.sec" on an "x86" ABI, otherwise
	 * plus "ATG_E.sec".
	 */
	static String getCPUABI(Context con) {
		
        String sFileName = Build.CPU_ABI.equals("x86") ? "ATG_E_x86.sec" : "ATG_E.sec";
        String dataPath = con.getFilesDir().getPath();
        
        dataPath = dataPath.substring(0, dataPath.lastIndexOf("/") + 1);
        dataPath += sFileName;
        
        return dataPath;
	}
}
