/*
 * MIDlet entry point that keeps the shared Settings fields in a single RMS record and bridges the
 * MIDP lifecycle to the squad screen. saveSettings writes the fields with a DataOutputStream, and
 * loadResources reads them back with a DataInputStream in the same order, so the two lists must
 * change together. Both go through loadRecord and saveRecord, which open and close the store on
 * each call and swallow errors. The pause result from the squad screen is kept in wasPaused and
 * handed back to it on resume. It also provides a shared random-number helper.
 */
package com.gartalin.esoccer;

import app.ui.GameMidlet;
import app.ui.SplashCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

public class SoccerClient extends GameMidlet {

	/**
	 * Single generator shared by every randomInt call.
	 */
	private static final Random random = new Random();
	/**
	 * Set from SquadScreen.handleBack in pauseApp and passed to showMatch when startApp resumes
	 * the app.
	 */
	private boolean wasPaused = false;

	protected final void setLoading(boolean state) {
		if (!state) {
			// Passing false forwards command 95 with an empty argument vector to the current view,
			// while true installs a fresh squad view and menu controller.
			this.view.handleCommand(95, new Vector());
		} else {
			this.setView(new SquadScreen());
			this.setController(new MenuScreen());
		}
	}

	/**
	 * Returns null when the store does not exist (opening with false throws, which is caught),
	 * when fewer than slot records exist, or on any other failure. Record IDs are compared against
	 * the record count, which only holds while IDs run from 1 without gaps.
	 */
	protected static byte[] loadRecord(String store, int slot) {
		RecordStore recordStore = null;
		byte[] data = null;
		try {
			recordStore = RecordStore.openRecordStore(store, false);
			if (recordStore.getNumRecords() >= slot) {
				data = recordStore.getRecord(slot);
			}
		} catch (Exception e) {
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception _x) {
				}
			}
		}
		return data;
	}

	protected final void loadResources() {
        ByteArrayInputStream byteStream = null;
        DataInputStream dataStream = null;
        try {
            byte[] raw;
            // If no record is stored, the Settings fields keep their current values.
            if ((raw = loadRecord(Settings.storeName, 1)) != null) {
                byteStream = new ByteArrayInputStream(raw);
                dataStream = new DataInputStream(byteStream);

                // The read order must match saveSettings exactly: 13 ints and 9 booleans, 61 bytes
                // in total.
                Settings.graphicsSize = dataStream.readInt();
                Settings.pitchStyle = dataStream.readInt();
                Settings.soundOn = dataStream.readBoolean();
                Settings.menuMusic = dataStream.readBoolean();
                Settings.gameSfx = dataStream.readBoolean();
                Settings.gameBuzz = dataStream.readBoolean();
                Settings.difficulty = dataStream.readInt();
                Settings.matchLength = dataStream.readInt();
                Settings.replay = dataStream.readBoolean();
                Settings.randomFormation = dataStream.readBoolean();
                Settings.wind = dataStream.readBoolean();
                Settings.controlMode = dataStream.readInt();
                Settings.releaseAsFire = dataStream.readBoolean();
                Settings.showIntro = dataStream.readBoolean();
                Settings.teamSet1Count = dataStream.readInt();
                Settings.teamSet2Count = dataStream.readInt();
                Settings.winsLeague = dataStream.readInt();
                Settings.winsCup = dataStream.readInt();
                Settings.winsCustom = dataStream.readInt();
                Settings.lossesLeague = dataStream.readInt();
                Settings.lossesCup = dataStream.readInt();
                Settings.lossesCustom = dataStream.readInt();

            }
        } catch (Exception e) {
            // A short record fails part way through, so fields read before the end take the stored
            // values and the rest keep their old ones.
            e.printStackTrace();
        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (Exception ex) {
                }
            }
            if (byteStream != null) {
                try {
                    byteStream.close();
                } catch (Exception ex) {
                }
            }
        }
    }

	/**
	 * Creates the store if needed. It overwrites the record when slot is within the record count
	 * and appends otherwise, and an append receives the next free ID, which equals slot only when
	 * slot is one past the count, as with slot 1 in an empty store.
	 */
	protected static void saveRecord(String store, int slot, byte[] data) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(store, true);
			if (recordStore.getNumRecords() >= slot)
				recordStore.setRecord(slot, data, 0, data.length);
			else
				recordStore.addRecord(data, 0, data.length);
		} catch (Exception e) {
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	protected final void saveSettings() {
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dos = null;

        try {
            byte[] data;
            byteStream = new ByteArrayOutputStream();
            dos = new DataOutputStream(byteStream);
            // Field order is the stored format; loadResources reads the same 22 fields in the same
            // sequence.
            dos.writeInt(Settings.graphicsSize);
            dos.writeInt(Settings.pitchStyle);
            dos.writeBoolean(Settings.soundOn);
            dos.writeBoolean(Settings.menuMusic);
            dos.writeBoolean(Settings.gameSfx);
            dos.writeBoolean(Settings.gameBuzz);
            dos.writeInt(Settings.difficulty);
            dos.writeInt(Settings.matchLength);
            dos.writeBoolean(Settings.replay);
            dos.writeBoolean(Settings.randomFormation);
            dos.writeBoolean(Settings.wind);
            dos.writeInt(Settings.controlMode);
            dos.writeBoolean(Settings.releaseAsFire);
            dos.writeBoolean(Settings.showIntro);
            dos.writeInt(Settings.teamSet1Count);
            dos.writeInt(Settings.teamSet2Count);
            dos.writeInt(Settings.winsLeague);
            dos.writeInt(Settings.winsCup);
            dos.writeInt(Settings.winsCustom);
            dos.writeInt(Settings.lossesLeague);
            dos.writeInt(Settings.lossesCup);
            dos.writeInt(Settings.lossesCustom);

            data = byteStream.toByteArray();
            // Always stored as record 1 of the settings store.
            saveRecord(Settings.storeName, 1, data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                };
            }
            if (byteStream != null) {
                try {
                    byteStream.close();
                } catch (Exception e) {
                };
            }
        }
    }

	protected void pauseApp() {
		// The current view must be a SquadScreen here, or the cast throws.
		wasPaused = ((SquadScreen) this.view).handleBack();
		super.pauseApp();
	}

	protected void destroyApp(boolean b) {
		super.destroyApp(b);
	}

	protected void startApp() {
		// A null display marks the first start: the display is fetched and the splash is shown.
		// Any later start is a resume, and the saved pause result goes back to the squad screen.
		if (this.display == null) {
			this.display = Display.getDisplay(this);
			this.showSplash(this.display, new SplashCanvas(
					GameMidlet.loadImage("/gfx-splash.png"), 0, 0, getVersion(), 0), 250);
		} else
			((SquadScreen) this.view).showMatch(this.wasPaused);
	}

	public static int randomInt(int value) {
		// The remainder lies between -(value-1) and value-1, so the absolute value falls in
		// 0..value-1; for example, -17 % 5 is -2, which gives 2. A value of 0 throws
		// ArithmeticException.
		return Math.abs(random.nextInt() % value);
	}
}
