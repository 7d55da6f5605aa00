package gui;

import javax.swing.SwingUtilities;

class PackThread extends Thread {  //Packs and shows the popup on the event dispatch thread
    
    final Popup popup;
    
    PackThread(final Popup popup) {
        this.popup = popup;
    }
    
    /**
     * This blocks this worker thread, not the caller, until the popup is shown. Failures are only
     * printed.
     */
    public void run() {
        try {
            SwingUtilities.invokeAndWait(new PackTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
