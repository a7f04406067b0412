/*
 * Keeps a three-entry high-score table in a record store, each entry stored as a UTF name followed
 * by an int score under record ids 1 to 3. read loads every entry into caller buffers, and add
 * reads the table, inserts the new score, then writes all three entries back. Both open and close
 * the store on each call.
 */
package hello;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// The top 3 in the record store "manasoft": records 1 to 3 hold a name and a score each.
// GameScreen keeps its settings in record 6, so a new store gets its records 1 to 6 at once.
public class HighScores {

	private static final int RECORDS = 6;

	private static RecordStore open() throws Exception {
		RecordStore rms = RecordStore.openRecordStore("manasoft", true);
		// Padding to six empty records means later getRecord and setRecord calls on ids 1 to 6
		// find an existing record.
		while (rms.getNumRecords() < RECORDS) {
			rms.addRecord(null, 0, 0);
		}
		return rms;
	}

	public static void read(StringBuffer[] names, int[] scores) {
		try {
			RecordStore rms = open();
			for (int i = 0; i < 3; ++i) {
				// Clearing first means an empty record, or a read failure, leaves a blank name and
				// score 0.
				names[i].delete(0, names[i].length());
				scores[i] = 0;
				byte[] t = rms.getRecord(i + 1);
				if (t != null) {
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(t));
					names[i].append(dis.readUTF());
					scores[i] = dis.readInt();
				}
			}
			rms.closeRecordStore();
		}
		catch (Exception ex) {
			System.out.println("Read Score error!");
		}
	}

	public static void add(String name, int score) {
		StringBuffer[] names = { new StringBuffer(), new StringBuffer(), new StringBuffer() };
		int[] scores = new int[3];
		read(names, scores);
		for (int j = 0; j < 3; ++j) {
			// A tie goes below the existing score: with 50, 30, 10 and a new 30, j stops at 2 and
			// the 10 drops out.
			if (scores[j] < score) {
				// Copies from the bottom up so the third entry is overwritten and nothing is
				// copied twice.
				for (int pos = 2; pos > j; --pos) {
					names[pos] = names[pos - 1];
					scores[pos] = scores[pos - 1];
				}
				names[j] = new StringBuffer(name);
				scores[j] = score;
				break;
			}
		}
		try {
			RecordStore rms = open();
			for (int i = 0; i < 3; ++i) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeUTF(names[i].toString());
				dos.writeInt(scores[i]);
				byte[] t = baos.toByteArray();
				rms.setRecord(i + 1, t, 0, t.length);
			}
			rms.closeRecordStore();
		}
		catch (Exception ex) {
			System.out.println("Save Score error!");
		}
	}
}
