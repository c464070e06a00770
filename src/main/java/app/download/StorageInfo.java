package app.download;

/**
 * Set on DownloadEnv by the host. A null getCustomPath selects the default download folder.
 */
public interface StorageInfo {
	public String getPackageName();		
	public String getDownloadPath();	
	public String getCustomPath();		

	// The same two values under the names their callers use
	default String getStorageDir() {
		return getCustomPath();
	}

	default String getCustomDownloadDir() {
		return getCustomPath();
	}

	default String getCustomDir() {
		return getCustomPath();
	}

	default String getDownloadDir() {
		return getDownloadPath();
	}
}
