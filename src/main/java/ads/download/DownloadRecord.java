/*
 * Holds one download row's values; DownloadStore puts each field into the column whose snake_case
 * name matches it.
 */
package ads.download;

/**
 * One downloaded file, by the columns of the file_download_finish table.
 */
public class DownloadRecord {
	public String fileUrl;
	public String fileMd5;
	public String apkPackname;
	public int apkVersioncode;
	public int apkId;
	public int apkFrom;
	public int apkCoin;
	public int coinAdded;
	public int fileState;
}
