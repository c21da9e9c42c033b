package unnamed;

// Interface for objects that are notified of file download events
public interface DownloadListener
{
    /**
     * Called when a file download begins.
     */
    void onFileDownloadBegin(String s, int i);
    void onDownloadComplete(int i, int j, float f);
}
