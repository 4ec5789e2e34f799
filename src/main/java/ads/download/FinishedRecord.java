package ads.download;

/**
 * A download that has finished.
 */
public class FinishedRecord extends DownloadRecord {
}
