package lamp.util;

/**
 * A thread that calls its listener's update every ms milliseconds, the first time ms after it
 * starts, until it is interrupted.
 */
public class Timer extends Thread {

	private TimerListener listener;
	private long ms;
	// Set by interrupt, so that a listener that catches the interruption does not keep the timer on.
	private volatile boolean stopped;

	public Timer(TimerListener listener, long ms) {
		this.listener = listener;
		this.ms = ms;
	}

	@Override
	public void run() {
		try {
			while (!stopped) {
				sleep(ms);
				listener.update(this);
			}
		} catch (InterruptedException ex) {
			// interrupted while waiting: the timer ends
		}
	}

	@Override
	public void interrupt() {
		stopped = true;
		super.interrupt();
	}
}
