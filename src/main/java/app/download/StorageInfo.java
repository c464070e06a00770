package app.download;

/**
 * Set on DownloadEnv by the host. A null getCustomPath selects the default download folder.
 */
public interface StorageInfo {
	public String getPackageName();		
	public String getDownloadPath();	
	public String getCustomPath();		
}
