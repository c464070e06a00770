/*
 * File helpers for the downloader: a recursive folder copy, an install intent for APKs, and
 * dispatch of a finished file by its extension. openFile compares the lower-cased file name with
 * endings from string-array resources found by name through ResourceIds. APKs launch the
 * installer, and every other file is announced as a local broadcast carrying its name, path and a
 * type code.
 */
package app.download;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormetra.publiccode.util.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {
	

	
	static int kilobyte = 1024;
	/**
	 * 1024 * 1024 = 1,048,576 bytes.
	 */
	static int megabyte = kilobyte * 1024;
	/**
	 * Reassigned on each broadcast in openFile, so it holds the last LocalBroadcastManager
	 * obtained.
	 */
	private static LocalBroadcastManager broadcastManager = null;
    /**
     * Case-sensitive suffix test; it returns true at the first match and false for an empty array.
     */
    private static boolean endsWithAny(String fileName, String[] endings) {
    	  for (String ending : endings) {
    	    if (fileName.endsWith(ending)) {
    	      return true;
    	    }
    	  }
    	  return false;
    	}
	/**
	 * 复制文件夹
	 * @param oldPath
	 * @param newPath
	 */
    public static void copyDirectory(String oldPath, String newPath) {   
    	// Creates the target first, then copies each file with a 5 KB buffer and recurses into
    	// subfolders. The single catch sits outside the loop, so the first exception stops the
    	// remaining entries and is only printed, while files already written stay. A target file
    	// with the same name is overwritten.
    	try {   
    		(new File(newPath)).mkdirs();
    		File oldDir=new File(oldPath); 
    		String[] file=oldDir.list();
    		File temp=null;   
    		for (int i = 0; i < file.length; i++) {   
    			if(oldPath.endsWith(File.separator)){   
    				temp=new File(oldPath+file[i]);   
    			}   
    			else{   
    				temp=new File(oldPath+File.separator+file[i]);   
    			}
    			if(temp.isFile()){   
    				try (FileInputStream input = new FileInputStream(temp);   
        			FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString())) {   
    				byte[] buffer = new byte[1024 * 5];   
    				int len;   
    				while ( (len = input.read(buffer)) != -1) {   
    					output.write(buffer, 0, len);   
    				}   
    				output.flush();   
    				}
    			}   
    			if(temp.isDirectory()){
    				copyDirectory(oldPath+"/"+file[i],newPath+"/"+file[i]);
    			}
    		}   
    	}   
    	catch (Exception e) {    
    		e.printStackTrace();   
    	}   
    } 

    
    /**
     * 创建安装APK文件的Intent
     * @param context
     * @param f
     */
    public static Intent createInstallIntent(Context context, File f)
    {    
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        
        FileUris.setIntentDataAndType(context, intent, "application/vnd.android.package-archive", f, false);
        return intent;
    }
	/**
	 * Returns false only for a missing file and true otherwise. Endings are matched against the
	 * lower-cased name, so resource entries must be lower case to match.
	 */
	public static boolean openFile(Context context,File file, String type, String packName){
	    if (!file.exists()) {
	      return false;
	    } 
	    else {
	    	String name = file.getName().toLowerCase();
	      if(endsWithAny(name, context.getResources().getStringArray(ResourceIds.getArrayId(context, "fileEndingApk")))){
	    	  Intent intent = FileUtils.createInstallIntent(context,file);
	    	  DeviceUtils.startActivitySafely(context, intent);
	    	  return true;
	      }else if(endsWithAny(name, context.getResources().getStringArray(ResourceIds.getArrayId(context, "fileEndingText")))){
	    	  Intent i = new Intent("MY_NEW_LIFEFORM");
	    	  i.putExtra("filename", file.getName());
	    	  i.putExtra("filepath", file.getPath());
	    	  i.putExtra("filetype", 1);
	    	  broadcastManager = LocalBroadcastManager.getInstance(context);
	    	  broadcastManager.sendBroadcast(i);
	    	  return true;
	      }else if(endsWithAny(name, context.getResources().getStringArray(ResourceIds.getArrayId(context, "ZipOrRaRPackage")))){
	    	  Intent i = new Intent("MY_NEW_LIFEFORM");
	    	  i.putExtra("filename", file.getName());
	    	  i.putExtra("filepath", file.getPath());
	    	  i.putExtra("filetype", 2);
	    	  broadcastManager = LocalBroadcastManager.getInstance(context);
	    	  broadcastManager.sendBroadcast(i);
	    	  return true;
	      }else{
	    	  // Unmatched extensions are broadcast the same way as text, with type 1.
	    	  Intent i = new Intent("MY_NEW_LIFEFORM");
	    	  i.putExtra("filename", file.getName());
	    	  i.putExtra("filepath", file.getPath());
	    	  i.putExtra("filetype", 1);
	    	  broadcastManager = LocalBroadcastManager.getInstance(context);
	    	  broadcastManager.sendBroadcast(i);
	    	  return true;
	      }
	    }
	  }
}
