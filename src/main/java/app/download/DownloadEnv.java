/*
 * Process-wide, lazily created holder for the downloader's StorageInfo host; the host stays null
 * until setHost is called.
 */
package app.download;

public class DownloadEnv {
	/**
	 * 下载器宿主
	 */
	private StorageInfo host;
	private static DownloadEnv instance;
	public static DownloadEnv getInstance()
	{
		if(instance==null)
			instance=new DownloadEnv();
		return instance;
	}
	private DownloadEnv()
	{}

	public StorageInfo getHost(){
		return this.host;
	}
	
	public void setHost(StorageInfo host){
		this.host=host;
	}

}
