package app.callbacks;

/**
 * The fragment whose DownloadController queues the downloads of FileListAdapter's rows.
 */
public interface DownloadHost {
}
