/*
 * A high-score table is kept in the device record store as one record, id 1, holding five entries
 * written back to back. The constructor makes sure the store exists, seeding it with five score-0
 * placeholder slots, so save and load can assume record 1. save sorts before writing, and load
 * reads back exactly slotCount entries.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore {
	private final int slotCount = 5;
	private String storeName = "PrisonBreak111";

	public ScoreStore() {
		ensureStore();
	}

	public final void save(ScoreEntry[] entries) {
		// One backward pass of adjacent compare-and-swap: scores 50,40,30,20 with 45 in the last
		// slot become 50,45,40,30,20, but the pass fully sorts only when a single entry is out of
		// place.
		for (int i = entries.length - 2; i >= 0; i--) {
			if (entries[i + 1].score > entries[i].score)
				ScoreEntry.swap(entries[i + 1], entries[i]);
		}

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < entries.length; i++)
				entries[i].write(dos);
			byte[] data = baos.toByteArray();
			if (data != null)
				store.setRecord(1, data, 0, data.length);
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on every path, a failed write too, so no open is left behind.
			GameUtil.closeStore(store);
		}
	}

	private final void ensureStore() {
		RecordStore store = null;
		try {
			// A missing store throws here; the exception is ignored and the store is created
			// below.
			store = RecordStore.openRecordStore(storeName, false);
			if (store != null) {
				store.closeRecordStore();
				return;
			}
		} catch (Exception e) {
		}
		try {
			store = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			ScoreEntry es = new ScoreEntry("空", 0);
			for (int i = 0; i < slotCount; i++)
				es.write(dos);
			byte[] data = baos.toByteArray();
			// The first record added to a new store gets id 1, which save and load rely on.
			store.addRecord(data, 0, data.length);
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GameUtil.closeStore(store);
		}

	}

	public final ScoreEntry[] load() {
		ScoreEntry[] e = new ScoreEntry[slotCount];
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);
			byte[] data = store.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			// If reading fails partway, the slots after the failing one stay null, and all stay
			// null if the store can't be opened.
			for (int i = 0; i < slotCount; i++) {
				e[i] = new ScoreEntry();
				e[i] = ScoreEntry.read(dis);
			}
			dis.close();
			bais.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			GameUtil.closeStore(store);
		}
		return e;
	}

}
