/*
 * Runnable that creates a new Tone window and shows it.
 */
package sound;

final class ToneLauncher implements Runnable {
    public final void run() {
        new Tone().setVisible(true);
    }
}
