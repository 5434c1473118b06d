/*
 * Keeps a growing list of prefetched media players, addressed by index, with one global on/off
 * switch. addPlayer returns the new player's index, which restart and stop take later. Both do
 * nothing when sound is off, the list is empty, the index is past the end or the slot is null. A
 * player that fails to load turns sound off for every player.
 */
package app.ui;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager  {

	// Singleton
	private static SoundManager self = null;
	private SoundManager() {}

	public static SoundManager getInstance() {
		if ( self == null )
			self = new SoundManager();

		return self;
	}

	private boolean enabled = true;
	private Player[] players = null;

	public final void setEnabled(boolean on) {
		// Players are stopped before the flag is cleared, because stop returns at once when sound
		// is disabled.
		if ( !on && players != null ) {
			for ( int i = 0; i < players.length; i++ )
				this.stop(i);
		}

		enabled = on;
	}

	public final boolean isEnabled() { return enabled; }

	public final void restart(int idx) {
		if ( !enabled ) return;
		if ( players == null ) return;
		if ( idx >= players.length ) return;

		final Player p;
		if ( (p = players[idx]) != null ) {
			try {
				p.stop();
				// Rewinding to zero makes restart replay from the beginning instead of resuming.
				p.setMediaTime(0);
				p.start();
			} catch ( Exception e ) { }
		}
	}

	public final void stop(int idx) {
		if ( !enabled ) return;
		if ( players == null ) return;
		if ( idx >= players.length ) return;

		final Player p;
		if ( (p = players[idx]) != null ) {
			try {
				p.stop();
			} catch ( Exception e ) { }
		}
	}

	public final int addPlayer(String filename, String contentType, int loopCount) {
		int offset = 0;
		
		final Player p = createPlayer(filename, contentType, loopCount);

		if ( players != null ) {
			offset = players.length;

			final Player[] tmp = new Player[players.length + 1];

			for ( int i = 0; i < players.length; i++ )
				tmp[i] = players[i];

			// A player that failed to load is still stored, possibly as null, so later indices
			// keep their positions.
			tmp[players.length] = p;
			
			this.players = tmp;
		}
		else {
			this.players = new Player[1];
			this.players[0] = p;
		}
		
		return offset;
	}
	
	private Player createPlayer(String filename, String contentType, int loopCount) {
		Player player = null;
		
		try {
			final InputStream is = getClass().getResourceAsStream(filename);
			player = Manager.createPlayer(is, contentType);
			
			player.realize();
			player.setLoopCount(loopCount);

			final VolumeControl vc;
			if ( (vc = (VolumeControl) player.getControl("VolumeControl")) != null ) {
				vc.setLevel(100);
			}
			
			player.prefetch();
		} catch ( Exception e ) {
			enabled = false;
		}
		
		return player;
	}
}
