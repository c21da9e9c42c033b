/*
 * Applet driven through its public methods. begin sets up the web driver, the page window and the
 * URL settings, then builds the resource loader and game controller. startGame maps a mode number
 * to the controller's mode; while assets are still downloading it only queues that mode.
 * onDownloadComplete applies the team, starts the driver and any queued mode, and calls the page's
 * onAssetLoadComplete function. end releases everything and does nothing unless begin ran.
 */
package unnamed;

import java.applet.Applet;

import netscape.javascript.JSObject;

import oblario.webdriver.WT;
import oblario.webdriver.wt3dLib;

public class Main
  extends Applet
{
  /**
   * Printed to standard output and to the driver's debug log when begin runs.
   */
  public static final String VERSION = "02.04.02.2";
  /**
   * Set at the very start of begin, even if setup then fails, so end still runs its cleanup.
   */
  private boolean m_fStarted = false;
  public GameController m_oGameMgr;
  public float m_sLoadProgress;
  public boolean m_fDownloadComplete = false;
  private boolean m_fGameQueued = false;
  private int m_iGameMode = 0;
  public int m_iTeamId = 1;
  private ResourceLoader m_oResourceLoader;

  public final void lostFocus()
  {
  }

  public final void gotFocus()
  {
  }

  public final void begin(Object obj)
  {
    try
    {
      m_fStarted = true;
      WT oWebDriver = wt3dLib.getWT(obj);
      // A nonzero result aborts setup through the catch block below, which prints the trace and
      // leaves the loader and controller unset.
      if (GameObject.initialize(oWebDriver) != 0)
      {
        throw new Exception("Error initializing objects");
      }
      System.out.println("=====================================");
      System.out.println("APPLET VERSION = " + VERSION);
      System.out.println("=====================================");
      GameObject.webDriver.outDebugString("=====================================");
      GameObject.webDriver.outDebugString("APPLET VERSION = " + VERSION);
      GameObject.webDriver.outDebugString("=====================================");
      GameObject.applet = this;
      GameObject.jsWindow = JSObject.getWindow(this);
      // A missing parameter defaults to "/", and a trailing slash is added when absent, so
      // "assets" becomes "assets/".
      String szBaseUrl = getParameter("baseUrl");
      String szDbUrl = getParameter("dbUrl");
      if (szBaseUrl == null) {
        szBaseUrl = "/";
      }
      if (szDbUrl == null) {
        szDbUrl = "/";
      }
      if (!szBaseUrl.endsWith("/")) {
        szBaseUrl = szBaseUrl + "/";
      }
      if (!szDbUrl.endsWith("/")) {
        szDbUrl = szDbUrl + "/";
      }
      GameObject.basePath = szBaseUrl;
      m_oResourceLoader = new ResourceLoader(this);
      m_oGameMgr = new GameController();
      m_oGameMgr.matchFactory.setBaseUrl(szDbUrl);
    }
    catch (Exception e)
    {
      System.out.print("APPLET INITIALIZATION EXCEPTION:");
      e.printStackTrace();
      return;
    }
    catch (Error e)
    {
      // Errors are caught as well and only printed, so a failed setup does not propagate out of
      // begin.
      System.out.print("APPLET INITIALIZATION ERROR:");
      e.printStackTrace();
    }
  }

  public final void onFileDownloadBegin(String szFileName, int size)
  {
  }

  public final void end()
  {
    if (!m_fStarted) {
      return;
    }
    try
    {
      // A failing shutdown is printed and the remaining cleanup still runs.
      GameObject.shutdown();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (m_oResourceLoader != null) {
      m_oResourceLoader.delete();
    }
    m_oResourceLoader = null;
    m_oGameMgr = null;
    m_fStarted = false;
    stop();
    System.out.println("APPLET SHUTDOWN COMPLETE");
    System.gc();
  }

  public final float getLoadProgress()
  {
    // Reports 1 once the download has finished, 0 before begin created the loader, and otherwise
    // the loader's own progress.
    if (m_fDownloadComplete) {
      return 1.0F;
    }
    if (m_oResourceLoader == null) {
      return 0.0F;
    }
    return m_oResourceLoader.getProgress();
  }

  public final void setLanguage(int selection)
  {
    GameConfig.setLanguage(selection);
  }

  public final void onDownloadComplete(int files, int bytes, float seconds)
  {
    m_fDownloadComplete = true;
    // The team is applied here whether or not a game was queued, using the value stored by
    // setTeamId.
    m_oGameMgr.setTeam(m_iTeamId);
    if (m_fGameQueued)
    {
      GameObject.webDriver.start();
      m_oGameMgr.setMode(m_iGameMode);
    }
    // A queued mode 1, 3, 4 or 6 starts at once, as startGame starts it after the download.
    if (m_iGameMode == 1 || m_iGameMode == 3 || m_iGameMode == 4 || m_iGameMode == 6) {
      m_oGameMgr.requestStart();
    }
    GameObject.jsWindow.call("onAssetLoadComplete", null);
    System.gc();
  }

  public final void getFocus()
  {
    GameObject.webDriver.focus();
  }

  public final void startGame(int mode)
  {
    // The text table is loaded on every call, before either branch.
    m_oGameMgr.loadTextTable();
    if (m_fDownloadComplete)
    {
      m_oGameMgr.setTeam(m_iTeamId);
      GameObject.webDriver.start();
      // Modes 0 to 6 map to controller modes 1 to 7, and any other value is treated as 0;
      // controller modes 1, 3, 4 and 6 also get requestStart, while 2, 5 and 7 are only set.
      switch (mode)
      {
      case 0: 
        m_oGameMgr.setMode(1);
        m_oGameMgr.requestStart();
        break;
      case 1: 
        m_oGameMgr.setMode(2);
        break;
      case 2: 
        m_oGameMgr.setMode(3);
        m_oGameMgr.requestStart();
        break;
      case 3: 
        m_oGameMgr.setMode(4);
        m_oGameMgr.requestStart();
        break;
      case 4: 
        m_oGameMgr.setMode(5);
        break;
      case 5: 
        m_oGameMgr.setMode(6);
        m_oGameMgr.requestStart();
        break;
      case 6: 
        m_oGameMgr.setMode(7);
        break;
      default: 
        m_oGameMgr.setMode(1);
        m_oGameMgr.requestStart();
        break;
      }
    }
    else
    {
      // Keeps the mapped mode for onDownloadComplete, which applies it once the assets are in.
      m_fGameQueued = true;
      switch (mode)
      {
      case 0: 
        m_iGameMode = 1;
        break;
      case 1: 
        m_iGameMode = 2;
        break;
      case 2: 
        m_iGameMode = 3;
        break;
      case 3: 
        m_iGameMode = 4;
        break;
      case 4: 
        m_iGameMode = 5;
        break;
      case 5: 
        m_iGameMode = 6;
        break;
      case 6: 
        m_iGameMode = 7;
        break;
      default: 
        m_iGameMode = 1;
      }
    }
  }

  public final void setTeamId(int teamId)
  {
    // Accepts team ids 1 to 8; anything else, such as 0 or 9, falls back to 1.
    if ((teamId > 0) && (teamId < 9)) {
      m_iTeamId = teamId;
    } else {
      m_iTeamId = 1;
    }
  }
}
