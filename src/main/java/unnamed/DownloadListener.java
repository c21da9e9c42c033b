package unnamed;

// Interface for objects that are notified of file download events
public interface DownloadListener
{
    /**
     * Called when a file download begins.
     */
    void onFileDownloadBegin(String path, int bytes);
    void onDownloadComplete(int files, int bytes, float seconds);
}
