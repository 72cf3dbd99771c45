/*
 * Receives progress range, position and end notices from DownloadThread.
 */
package welsalin;

interface DownloadListener {

	public void setMinimum(int min);
	public void setMaximum(int max);
public void setSelection(int value);
	
	public void downloadEnded();
}
