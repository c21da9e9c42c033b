/*
 * Loads resources in two stages. First it reads the index resources.wdat under the base path,
 * where each line holds a path, a byte size and a rank separated by '~', and queues every entry on
 * a Downloader. Once the downloader reports every file finished, it marks itself loaded, destroys
 * the downloader and forwards the totals to Main. getProgress reads 1 once loaded, 0 when there is
 * no downloader, and otherwise the downloader's fraction.
 */
package unnamed;

import java.util.StringTokenizer;

import oblario.webdriver.WTFile;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTOnLoadEvent;

public class ResourceLoader extends GameObject
  implements WTOnLoadEvent, DownloadListener
{
  private Main app;
  private boolean loaded;
  private Downloader downloader;

  public final void onLoadComplete(WTObject object)
  {
    WTFile file = (WTFile)object;

    while (!file.eof()) {
      String line = file.readLine();
      StringTokenizer tokenizer = new StringTokenizer(line, "~", false);

      // Lines without exactly three fields are skipped. A non-numeric size or rank throws
      // NumberFormatException.
      if (tokenizer.countTokens() != 3) {
        continue;
      }
      String path = tokenizer.nextToken();
      int bytes = Integer.parseInt(tokenizer.nextToken());
      int rank = Integer.parseInt(tokenizer.nextToken());
      this.downloader.addFile(path, rank, bytes);
    }

    file.close();

    // The Downloader starts in the stopped state, so queuing alone does not begin the downloads;
    // this call does.
    this.downloader.start();
  }

  public final void onFileDownloadBegin(String path, int bytes)
  {
  }

  public final float getProgress() {
    if (this.loaded) {
      return 1.0F;
    }
    if (this.downloader == null) {
      return 0.0F;
    }
    return this.downloader.getPercentComplete();
  }

  public ResourceLoader(Main main) {
    super();

    this.app = main;

    this.downloader = new Downloader(webDriver);
    this.downloader.setListener(this);
    this.downloader.setBaseUrl(basePath);

    this.loaded = false;

    String indexPath = basePath + "resources.wdat";

    webDriver.readFile(indexPath).setOnLoad(this);
  }

  public final void onDownloadComplete(int files, int bytes, float seconds)
  {
    this.loaded = true;

    this.downloader.destroy();
    this.downloader = null;

    this.app.onDownloadComplete(files, bytes, seconds);

    System.gc();
  }

  public final void delete()
  {
    if (this.downloader != null)
      this.downloader.destroy();
    this.downloader = null;

    this.app = null;
  }
}
