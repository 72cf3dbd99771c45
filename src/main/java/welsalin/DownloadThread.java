/*
 * Sends one fixed progress report to a DownloadListener from its own thread: first the range from
 * 0 to length, then the position count, then the end notice.
 */
package welsalin;

import java.net.URL;

class DownloadThread extends Thread {
    private int length=0;
    private URL url=null;
    private DownloadListener listener=null;
    private boolean terminated=false;
    private int count=0;
	
	
	/**
	 * With length 10 and count 4, the listener is shown position 4 of 10 before downloadEnded is
	 * called.
	 */
	public DownloadThread(DownloadListener listener,int length,int count) {
		this.listener=listener;
                this.length=length;
                this.count=count;
	}
	
	
	public void terminate() {
		this.terminated=true;
	}
	
	
	public void run() {
	    try {
        
		System.out.println(length);
            
            listener.setMinimum(0);
            listener.setMaximum(length);
            listener.setSelection(count);
	    
            listener.downloadEnded(); 
	    }
            catch(Exception e) {
	    	System.out.println("Error downloading file "+url);
	    	
	    	e.printStackTrace();
	    	
	    }
		
	}
}
