/*
 * Keeps small settings in the record store named Settings, opening it for each read or write and
 * closing it afterwards. A store with no records is seeded on open, so the record ids read here
 * exist.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsStore {
    protected static int recordCount = 5;
    protected static final byte[] defaultData = new byte[] {0, 1, 2, 3, 4};
    protected static RecordStore store;

    protected static void openStore() throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore("Settings", true);
        }
        if (store.getNumRecords() == 0) {
            // recordCount 5 yields four records, ids 1 to 4, each holding the single byte
            // defaultData[1], that is 1.
            for (int i = 1; i < recordCount; i++) {
                store.addRecord(defaultData, 1, 1);
            }
        }
    }

    protected static void closeStore() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    public static int readValue(int index) throws RecordStoreException {
        openStore();
        // Returns the first byte of record index, so a seeded record reads as 1.
        int value = store.getRecord(index)[0];
        closeStore();
        return value;
    }

    public static void writeValue(int index, int value) throws RecordStoreException {
        openStore();
        // defaultData[value] holds the byte value itself, so this stores a single byte equal to value
        store.setRecord(index, defaultData, value, 1);
        closeStore();
    }
}
