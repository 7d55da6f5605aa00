/*
 * Runnable that packs its PackThread's popup, then makes it visible.
 */
package gui;

class PackTask implements Runnable {
    
        private final PackThread thread;
    
        PackTask(PackThread thread) {
            this.thread = thread;
        }
        
        public void run() {
            thread.popup.pack();
            thread.popup.setVisible(true);
        }
    }
