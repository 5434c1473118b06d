/*
 * Runs saveSettings and loadResources on a started emulator and checks which Settings fields
 * survive: a full round trip of four fields, then records shorter than the full layout, including
 * an empty one. Phone.start keeps the record store in memory, so the data lasts only for this JVM.
 * The second test writes record 1 itself, so it does not depend on the first having run.
 */
package com.gartalin.esoccer;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

/** The settings record: what saveSettings writes, loadResources reads back. */
public class SettingsRecordTest {
    /**
     * The MIDlet instance, cast once and used by both tests.
     */
    private static SoccerClient client;

    @BeforeClass
    public static void startHost() throws Exception {
        Phone.start();
        client = (SoccerClient) app.ui.GameMidlet.getInstance();
    }

    @Test
    public void recordRoundTrip() {
        // Set, save, overwrite with other values, load: only the stored record can bring back the
        // first values.
        Settings.graphicsSize = 1;
        Settings.wind = true;
        Settings.releaseAsFire = false;
        Settings.lossesCustom = 7;
        client.saveSettings();
        Settings.graphicsSize = 0;
        Settings.wind = false;
        Settings.releaseAsFire = true;
        Settings.lossesCustom = 0;
        client.loadResources();
        assertEquals(1, Settings.graphicsSize);
        assertTrue(Settings.wind);
        assertFalse(Settings.releaseAsFire);
        assertEquals(7, Settings.lossesCustom);
    }

    @Test
    public void shortOrEmptyRecordKeepsTheRest() throws Exception {
        RecordStore store = RecordStore.openRecordStore(Settings.storeName, true);
        // Eight bytes; the assertions below expect graphicsSize 1 and pitchStyle 4 from them, and
        // every later field unchanged.
        byte[] shortRecord = {0, 0, 0, 1, 0, 0, 0, 4};
        // Overwrites record 1 when the store has one; otherwise the record is added as the first
        // record, which gets id 1.
        if (store.getNumRecords() >= 1) {
            store.setRecord(1, shortRecord, 0, shortRecord.length);
        } else {
            store.addRecord(shortRecord, 0, shortRecord.length);
        }
        store.closeRecordStore();
        Settings.graphicsSize = 0;
        // matchLength is set beforehand, so still reading 3 after the load shows the short record
        // left it alone.
        Settings.matchLength = 3;
        client.loadResources();
        assertEquals(1, Settings.graphicsSize);
        assertEquals(4, Settings.pitchStyle);
        assertEquals(3, Settings.matchLength);
        store = RecordStore.openRecordStore(Settings.storeName, true);
        // An empty record must leave graphicsSize at 1 from the previous load rather than
        // resetting it.
        store.setRecord(1, new byte[0], 0, 0);
        store.closeRecordStore();
        client.loadResources();
        assertEquals(1, Settings.graphicsSize);
    }
}
