/*
 * Holds one queued file download with a path, priority and byte size, and its downloader opens the
 * file and reports loading to the manager.
 */
package unnamed;

import oblario.webdriver.WTFile;
import oblario.webdriver.WTObject;

final class DownloadTask implements Ranked {
	private WTFile m_pFile;
	private String m_strPath;
	private int    m_iPriority;
	private int    m_iBytes;
	final Downloader downloader;
	
	/**
	 * @param other task to compare with
	 * @return true if receiver has a higher priority in relation to the parameter passed in
	 */
	public final boolean isGreaterThan(Ranked other) {
	    // Equal priorities give false, so only a strictly higher priority ranks above.
	    if(m_iPriority  <= ((DownloadTask)other).m_iPriority) return false;
        else                                                  return true;
	}

	public DownloadTask(Downloader downloader, String sname, int ipriority, int ibytes) {
		this.downloader = downloader;
		m_strPath     = sname;
		m_iPriority   = ipriority;
		m_iBytes      = ibytes;
	}
	
	public final void destroy() {
		// Clearing the user data before closing unlinks the file from this task, and nulling it
		// makes a second call do nothing.
		if(m_pFile != null) {
			m_pFile.setUserData(null);
			m_pFile.close();
			m_pFile = null;
		}
	}
	
	public final void startLoad(Downloader manager) {
		// The file comes from the owning downloader's reader, but its load event goes to the
		// manager argument.
		m_pFile = downloader.m_pWT.readFile(m_strPath, downloader.m_iReadType);    
		m_pFile.setName("DLMgr downloading " + m_strPath);
		m_pFile.setUserData(this);
		m_pFile.setOnLoad(manager);
	}

	public final String getPath() {
		return m_strPath;
	}
	
	public final int getBytes() {
		return m_iBytes;
	}
}
