/*
 * Moves the owner's curl point, requests a redraw from off the UI thread through postInvalidate,
 * and sleeps for the owner's current frameDelay, repeating until setRunning(false) is called.
 */
package cn.melvono.download.storage;

public class AnimationThread extends Thread {
    private volatile boolean running = false;
    final PageCurlView owner;

    public AnimationThread(PageCurlView owner) {
        this.owner = owner;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void run() {
        while(running) {
            try {
                this.owner.moveDragPoint();
                this.owner.postInvalidate();
                sleep(owner.frameDelay);
            } catch (InterruptedException ex) {
                // An interrupt is only logged, and the loop keeps going while running stays true.
                ex.printStackTrace();
            }
        }
    }
}
