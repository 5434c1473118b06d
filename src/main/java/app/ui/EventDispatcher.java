/*
 * Queues action events and handles each one on a new thread. submit appends to a shared vector and
 * starts a thread running run, which takes the oldest event. For positive codes it lets the
 * subclass fill in a command, then passes the event to listener, which must be set before the
 * first submit. A timer task, when one is given, is scheduled at construction and torn down by
 * shutdown.
 */
package app.ui;

import java.util.Timer;
import java.util.Vector;

public abstract class EventDispatcher implements Runnable {
	public EventDispatcher() {
		// By default the first tick comes after 500 ms, then one every 100 ms.
		this(new TimedEventTask(), 500, 100);
	}

	private Timer timer;
	public TimedEventTask ticker;
	private Vector pending;
	public ScreenCanvas listener;

	public EventDispatcher(TimedEventTask ticker, int delay, int interval) {
		this.ticker = ticker;
		pending = new Vector();
		if ( this.ticker != null) {
			timer = new Timer();
			ticker.setController(this);
			timer.schedule(ticker, delay, interval);
		}
	}

	public final void shutdown() {
		if ( timer != null) timer.cancel();
		if ( ticker != null) {
			ticker.stop();
			ticker.ready.removeAllElements();
			ticker.pending.removeAllElements();
			ticker = null;
		}

		if ( pending != null ) pending.removeAllElements();
	}

	protected abstract int setCommand(ActionEvent e);

	public void run() {
		final ActionEvent event;

		synchronized (pending) {
			event = pending.isEmpty() ? null : (ActionEvent) pending.firstElement();
			pending.removeElement(event);
		}

		if ( event == null ) return;
		if ( event.code > 0 ) {
			if (event.state==null) event.state = new ScreenState();
			setCommand(event);
		}

		listener.processEvent(0, event);
	}

	public final void submit(ActionEvent e) {
		synchronized (pending) {
			pending.addElement(e);
		}

		new Thread(this).start();
	}
}
