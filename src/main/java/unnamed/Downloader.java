/*
 * Downloads queued files one at a time, taking tasks from a LeftistHeap by rank, and reports
 * progress to a DownloadListener. start pops the heap's minimum task and begins loading it. Each
 * finished load comes back through onLoadComplete, which tallies bytes and files and then starts
 * the next task. The chain continues until the queue empties or a pending stop takes effect.
 * addFile prefixes each path with the base URL, so setBaseUrl must be called first.
 */
package unnamed;

import oblario.webdriver.WT;
import oblario.webdriver.WTFile;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTOnLoadEvent;

public final class Downloader
  implements WTOnLoadEvent
{
  private boolean m_fInitialized;
  private boolean m_fDownloading;
  private boolean m_fStopping;
  private boolean m_fStopped;
  private boolean m_fCleared;
  private int m_iTotalBytes = 0;
  private int m_iBytesComplete = 0;
  private int m_iFilesComplete = 0;
  private float m_sPercentComplete = 0.0F;
  private long m_liStart;
  private long m_liTimeElapsed;
  private DownloadListener m_pListener;
  WT m_pWT;
  int m_iReadType = -1;
  private String m_strCurrentFile;
  private LeftistHeap m_oQ;
  private String m_strBaseUrl;

  public final void stop()
  {
    // A stop is flagged only while a download is active. The current file still finishes, and the
    // stop takes effect at its completion.
    this.m_fStopping = this.m_fDownloading;
  }

  public final void onLoadComplete(WTObject object)
  {
    // While m_fCleared is set, one completion callback is swallowed without touching any counter.
    if (this.m_fCleared)
    {
      this.m_fCleared = false;
      return;
    }
    DownloadTask task = null;
    if (object != null) {
      task = (DownloadTask)object.getUserData();
    }
    if (task != null)
    {
      this.m_iBytesComplete += task.getBytes();
      task.destroy();
    }
    ((WTFile)object).close();

    task = null;

    this.m_liTimeElapsed += System.currentTimeMillis() - this.m_liStart;
    // Gives the fraction of all bytes queued so far. For example, 300 of 1200 bytes gives 0.25.
    this.m_sPercentComplete = ((float)this.m_iBytesComplete / this.m_iTotalBytes);
    this.m_iFilesComplete += 1;

    if (this.m_fStopping) {
      this.m_fStopping = (this.m_fDownloading = false);
      this.m_fStopped = true;
    }
    if (this.m_fDownloading) {
      if (!this.m_fInitialized) {
        return;
      }
      if (this.m_oQ.empty()) {
        this.m_fDownloading = false;

        if (this.m_pListener != null)
        {
          this.m_pListener.onDownloadComplete(this.m_iFilesComplete, this.m_iBytesComplete, this.m_liTimeElapsed / 1000.0F);
        }
        return;
      }
      this.m_liStart = System.currentTimeMillis();
      task = (DownloadTask)this.m_oQ.popMin();
      this.m_strCurrentFile = task.getPath();
      if (this.m_pListener != null)
        this.m_pListener.onFileDownloadBegin(task.getPath(), task.getBytes());
      // Passing this as the callback continues the chain, because the next completion arrives back
      // here.
      task.startLoad(this);
    }
  }

  public final float getPercentComplete() {
    return this.m_sPercentComplete;
  }

  public Downloader(WT wt) {
    this.m_pWT = wt;
    this.m_oQ = new LeftistHeap();
    this.m_iReadType = 2;
    this.m_fInitialized = true;
    this.m_fDownloading = false;
    this.m_fStopping = false;
    // Because it starts stopped, addFile only queues until start is first called. After that,
    // addFile restarts an idle downloader.
    this.m_fStopped = true;
  }

  public final void addFile(String path, int rank, int bytes) {
    if (!this.m_fInitialized) return;

    if (this.m_fCleared) this.m_fCleared = false;

    this.m_oQ.push(new DownloadTask(this, this.m_strBaseUrl + path, rank, bytes));

    this.m_iTotalBytes += bytes;
    if ((!this.m_fDownloading) && (!this.m_fStopped))
      start();
  }

  public final void destroy()
  {
    if (!this.m_fInitialized) return;
    while (!this.m_oQ.empty())
      ((DownloadTask)this.m_oQ.popMin()).destroy();
    this.m_oQ = null;
    stop();
    this.m_fInitialized = false;
  }

  public final void start()
  {
    if (!this.m_fInitialized) return;
    if (this.m_fDownloading)
      return;
    if (this.m_oQ.empty())
      return;
    this.m_fStopped = false;
    this.m_fStopping = false;
    this.m_fDownloading = true;
    this.m_liStart = System.currentTimeMillis();
    DownloadTask task = (DownloadTask)this.m_oQ.popMin();
    this.m_strCurrentFile = task.getPath();
    if (this.m_pListener != null) {
      this.m_pListener.onFileDownloadBegin(task.getPath(), task.getBytes());
    }
    task.startLoad(this);
  }

  public final void setListener(DownloadListener listener)
  {
    this.m_pListener = listener;
  }

  public final void setBaseUrl(String baseUrl)
  {
    this.m_strBaseUrl = baseUrl;
  }
}
