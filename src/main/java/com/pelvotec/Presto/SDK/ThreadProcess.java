/*
 * Keeps the three engine and data files next to the app's files directory in step with a remote
 * version listing, and runs Presto.Scan_Cheats once that check finishes. onPreExecute sets
 * dataPath first, then doInBackground calls Update once per base in address, waiting 5 s after
 * each failure. Update reads the listing, compares each expected hex value with the value computed
 * over the local file, and for each mismatch downloads the file to the cache dir, verifies it,
 * copies it into dataPath and deletes the cache copy. When every base fails, or an unexpected
 * exception escapes, Utils.RecoveryFiles rewrites the files from the bundled assets. All state
 * except mContext is static, so it is shared by every instance.
 */
package com.pelvotec.Presto.SDK;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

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

public class ThreadProcess extends AsyncTask<Integer, String, String> {
	
	public static String ResultScan			= "";
	
	private Context mContext;
	/**
	 * Bases tried in order, indexed by count; each is joined directly to a file name, so each must
	 * end with "/".
	 */
	static String address[] = {
		"https://restapi.fs.ncloud.com/presto-update1/",
		"https://updates.example/files/",
		"https://s3-ap-northeast-1.amazonaws.com/presto-update1/files/"
	};	

    /**
     * Index 0 is the listing; indices 1 to 3 must match the listing's line order and the names
     * Utils.RecoveryFiles restores.
     */
    private static String[] downFiles = {"version.ini", "ATG_E.sec",  "libData.so",   "ATG_E_x86.sec"};
    

	/**
	 * Index into address; only doInBackground raises it and nothing here resets it, so a later
	 * task starts at the base where the last one stopped.
	 */
	private static int count				= 0;
	
	/**
	 * Parent of the files directory with a trailing slash, e.g. "/a/b/files" becomes "/a/b/"; file
	 * names are appended directly.
	 */
	private static String dataPath			= "";
	/**
	 * Expected hex values parsed from the listing; when the listing can't be read, these keep
	 * values from any earlier pass.
	 */
	private static String engineCrc			= "";
	private static String dbCrc				= "";
	private static String enginex86Crc		= "";

    /**
     * n is ignored.
     */
    public ThreadProcess(Context mContext, int n) {
		this.mContext = mContext;
	}

    /**
     * Returns the whole response body as text, or null if opening or reading throws; an exception
     * from closing the stream in finally still propagates.
     */
    private String CheckFile(String address, String fileName) throws MalformedURLException, FileNotFoundException, IOException {
	
        HttpURLConnection conn = null;
        InputStream is = null;

        StringBuilder sb = new StringBuilder();

        try {
            URL url = new URL(address + fileName);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout( 3000 );
            conn.setReadTimeout( 3000 );
            conn.setInstanceFollowRedirects( true );
            conn.setRequestProperty( "Connection", "close" );
            is = conn.getInputStream();

            int readed;
            byte[] buffer = new byte[8192];

            while((readed = is.read(buffer)) != -1) {
                // Each chunk is decoded on its own with the platform default charset.
                sb.append(new String(buffer, 0, readed));
            }

        } catch (Exception e) {
			return null;
		}
        finally {
			if( conn != null ) conn.disconnect();
	        if( is != null) is.close();
        }
        
        return sb.toString();
    }
    
    /**
     * Copies byte for byte, overwriting outputPath; returns false if opening, reading or writing
     * fails, while close errors are only printed.
     */
    private boolean CopyFile(String inputPath, String outputPath) {
		 
        InputStream in = null;
        OutputStream out = null;
        
		File inputFile = new File( inputPath );
		File outFile = new File( outputPath );
        
		try {
        	
			in = new FileInputStream(inputFile);        
			out = new FileOutputStream(outFile);

			int read = 0;
			byte[] buffer = new byte[1024];
			while ((read = in.read(buffer)) > 0){
				out.write(buffer, 0, read);
			}
			
        } catch(Exception e) {
        	e.printStackTrace();
        	return false;
        } finally {
			try {
				if(in != null) 
					in.close();
				if(out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return true;
    }
    
	/**
	 * Saves the response as cacheDir/fileName and returns false on any failure inside the try. The
	 * output file is opened before the response stream, so a failed request can leave an empty or
	 * partial cache file, which Update's hash check then rejects.
	 */
	private boolean DownloadFile(String address, String fileName) throws MalformedURLException, FileNotFoundException, IOException {
		 
        HttpURLConnection conn = null;
        FileOutputStream outputStream = null;
        InputStream is = null;

        try {
        	URL url = new URL(address + fileName);	
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout( 2000 );
            conn.setReadTimeout( 2000 );
            conn.setInstanceFollowRedirects( true );
            conn.setRequestProperty( "Connection", "close" );
			long fileLength = conn.getContentLength();
			
            File file = mContext.getCacheDir();
            outputStream = new FileOutputStream(new File(file + "/" + fileName));
            is = conn.getInputStream();

            int readed;
            byte[] buffer = new byte[8192];

            //writer to file
            while((readed = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readed);
                // Flushing after each chunk keeps the file on disk in step with what was read.
                outputStream.flush();
            }
        } catch (Exception e) {
        	return false;
        }
        finally {
			if(conn != null) conn.disconnect();
			if(outputStream != null) outputStream.close();
			if(is != null) is.close();
        }
		return true;
	}
	
	// 서버 파일이 변경되었는지 비교한다. (Local, Server)
	private boolean Update() {
		// Returns false so that doInBackground moves to the next base; true means every mismatched
		// file was replaced or none needed it.
		try {
			String versionText = CheckFile(address[count], downFiles[0]);   // 서버 버전 정보를 읽는다.
			if( versionText != null ) {
				// Line i must name downFiles[i+1], then a comma, then the value; "ATG_E.sec, 1a2b"
				// yields "1a2b". A line with no comma keeps the whole line, because indexOf gives
				// -1.
				String vLine[] = versionText.split("\r\n");
				
				if(vLine[0] != null &&  vLine[0].contains(downFiles[1])) {
					engineCrc = vLine[0].substring(vLine[0].indexOf(",") + 1).trim();
				}
				
				if(vLine.length > 1 &&  vLine[1].contains(downFiles[2])) {
					dbCrc = vLine[1].substring(vLine[1].indexOf(",") + 1).trim();
				}
				
				if( vLine.length > 2 &&  vLine[2].contains(downFiles[3])) {
					enginex86Crc = vLine[2].substring(vLine[2].indexOf(",") + 1).trim();
				}
			}
			
			// All three values are required; a missing one counts as a failed base.
			if(engineCrc.equals("") || dbCrc.equals("") || enginex86Crc.equals("")){
				return false;
			}
			
			// 디렉토리에서 데이터를 조회 한다.
			File localEngineFile	= new File(dataPath + downFiles[1]);
			File localDBFile		= new File(dataPath + downFiles[2]);
			File localEnginex86	= new File(dataPath + downFiles[3]);
			
			// Locals stay "" when a file is absent, so they never match a non-empty expected
			// value, and the file is downloaded. The comparison is of strings: Long.toHexString
			// gives lowercase with no leading zeros (0x0a1b becomes "a1b"), so the listing must
			// use that form.
			String localEngineCRC	="";
			String localDbCRC		="";
			String localEnginex86CRC= "";
			
			// 존재할 경우에만 CRC를 조회
			if(localEngineFile.exists()) localEngineCRC =  Long.toHexString(Utils_CRC32.crc32file(dataPath + downFiles[1])).trim();
			if(localDBFile.exists()) localDbCRC = Long.toHexString(Utils_CRC32.crc32file(dataPath + downFiles[2])).trim();
			if(localEnginex86.exists()) localEnginex86CRC = Long.toHexString(Utils_CRC32.crc32file(dataPath + downFiles[3])).trim();

			// 파일 업데이트 하는 부분
			if(!engineCrc.equals(localEngineCRC)) { //엔진비교
				// Download, then check the cache copy against the expected value, then copy it
				// into place, then delete it; a failure at any step returns false, and the file in
				// dataPath is replaced only by the copy.
				if(!DownloadFile(address[count], downFiles[1])
						|| !engineCrc.equals(Long.toHexString(Utils_CRC32.crc32file(mContext.getCacheDir().getPath() + "/" + downFiles[1]))))
					return false;
				// 임시 파일을 데이터 경로로 복사하고
				if(!CopyFile(mContext.getCacheDir().getPath() + "/" + downFiles[1], dataPath + downFiles[1]))
					return false;
				// 업데이트 파일 삭제하고 
				(new File(mContext.getCacheDir().getPath() + "/" + downFiles[1])).delete();
			}
			
			if(!dbCrc.equals(localDbCRC)) {  //DB비교
				if(!DownloadFile(address[count], downFiles[2])
						|| !dbCrc.equals(Long.toHexString(Utils_CRC32.crc32file(mContext.getCacheDir().getPath() + "/" + downFiles[2]))))
					return false;
				// 임시 파일을 데이터 경로로 복사하고
				if(!CopyFile(mContext.getCacheDir().getPath() + "/" + downFiles[2] , dataPath + downFiles[2]))
					return false;
				// 업데이트 파일 삭제하고 
				(new File(mContext.getCacheDir().getPath() + "/" + downFiles[2])).delete();		
			}
				
			// Only an ABI exactly equal to "x86" takes this branch; "x86_64" does not.
			if(!(enginex86Crc.equals(localEnginex86CRC)) && Build.CPU_ABI.equals("x86")) {  //Enginex86비교
 				if(!DownloadFile(address[count], downFiles[3])
						|| !enginex86Crc.equals(Long.toHexString(Utils_CRC32.crc32file(mContext.getCacheDir().getPath() + "/" + downFiles[3]))))
					return false;
				// 임시 파일을 데이터 경로로 복사하고
				if(!CopyFile(mContext.getCacheDir().getPath() + "/" + downFiles[3] , dataPath + downFiles[3]))
					return false;
				// 업데이트 파일 삭제하고 
				(new File(mContext.getCacheDir().getPath() + "/" + downFiles[3])).delete();		
			}
			
		} catch (MalformedURLException e) {
			// These catches fall through to return true, so doInBackground stops retrying after
			// them.
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		   
		boolean isFailed = false;
		
		// Ends on the first success or after the last base; with every base failing, this takes
		// about 15 s of sleeps.
		while(count < address.length) {
			try {
				if( !Update() ) {   // 업데이트 실패 시 다음 주소로 재시도
					count++;		// 주소 list index up
					Thread.sleep(5000);
					isFailed = true;  
				} else {
					isFailed = false;
					break;
				}
			} catch (Exception e) {
				// Reached through an interrupted sleep or a runtime exception from Update; the
				// files are restored and retrying stops.
				Utils.RecoveryFiles(mContext);
				break;
			}
		}
		
		if(isFailed) Utils.RecoveryFiles(mContext);
			
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread whatever doInBackground did.
		Presto.Scan_Cheats();
	}
	
	@Override   
    protected void onPreExecute() {
		dataPath = mContext.getFilesDir().getPath();
		dataPath = dataPath.substring( 0, dataPath.lastIndexOf("/") + 1);
        super.onPreExecute();  
    }
		
}
