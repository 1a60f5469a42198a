/*
 * Keeps the high-score table in memory and mirrors it in a record store named Stage, as one
 * 20-byte record of five big-endian ints. open must run before addBest or close, because both use
 * the store it opens. Each addBest rewrites the whole record. Failures are printed, not thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The five best scores in ascending order, so scores[4] is the best. They are kept in one
 * record of their own store, five ints.
 */
public class Stage {
    public int[] scores = new int[5];
    private RecordStore store;

    /**
     * Opens the store and loads the table. The first run creates it with all five scores 0.
     */
    public void open() {
        try {
            this.store = RecordStore.openRecordStore("Stage", true);
            if (this.store.getNumRecords() == 0) {
                // Twenty zero bytes are five ints of 0, so a fresh table reads back as all zeros.
                this.store.addRecord(new byte[20], 0, 20);
            }
            // Record IDs in a new store start at 1, so record 1 is the one added above, or the one
            // an earlier run wrote.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(1)));
            for (int i = 0; i < this.scores.length; i++) {
                this.scores[i] = in.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a new best score at index 4, drops the lowest and writes the table at once.
     */
    public void addBest(int points) {
        // Shifts indices 1 to 4 down to 0 to 3, which drops scores[0]. For example {1,2,3,4,5}
        // with 9 becomes {2,3,4,5,9}. The order stays ascending only when points is at least the
        // old scores[4].
        System.arraycopy(this.scores, 1, this.scores, 0, 4);
        this.scores[4] = points;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < this.scores.length; i++) {
                out.writeInt(this.scores[i]);
            }
            this.store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            this.store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
