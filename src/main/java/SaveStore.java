/*
 * Keeps the game save in record 1 of one RMS record store. Construction checks whether that record
 * starts with a non-zero int, and creates the store with a zero record when it cannot be read.
 * Saving serialises the canvas into bytes and overwrites record 1. Loading reads only the level
 * early in loading and the whole state at its end.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveStore {

    private String recordStoreName = "Irap_Info";
    /**
     * True only when record 1 starts with a non-zero int.
     */
    private boolean saveExists;

    public SaveStore() {
        checkSaveExists();
    }

    public final boolean saveGame(GameCanvas canvas) {
        boolean result = true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            canvas.save(dos);
            byte[] data = baos.toByteArray();
            if (data != null) {
                // setRecord needs record 1 to exist, which the constructor's check provides by
                // adding one when the store is missing.
                store.setRecord(1, data, 0, data.length);
            }
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Closed on every path, a failed write too, so no open is left behind.
            if (!GameUtil.closeStore(store)) {
                result = false;
            }
        }
        // False when serialising, writing or closing fails.
        return result;
    }

    // Reads the first int of record 1; if the store is missing, creates it with a zero record
    private final void checkSaveExists() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, false);
            if (store != null) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                int level = dis.readInt();
                store.closeRecordStore();
                // A leading 0, the value written below, means there is no save.
                if (level == 0) {
                    saveExists = false;
                    return;
                } else {
                    saveExists = true;
                    return;
                }
            } else {
                saveExists = false;
            }
        } catch (Exception e) {
            // A store that opened but could not be read is closed before it is opened again.
            GameUtil.closeStore(store);
            store = null;
        }
        // Reached after any read failure: the store is opened or created and a record holding int
        // 0 is added.
        saveExists = false;
        try {
            store = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(0);
            byte[] data = baos.toByteArray();
            store.addRecord(data, 0, data.length);
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GameUtil.closeStore(store);
        }
    }

    public boolean hasSave() {
        return saveExists;
    }

    public void loadLevel(GameCanvas canvas) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, false);
            byte[] data = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // Reads only the leading int, the level, and leaves the rest of the record to
            // loadGame.
            canvas.level = dis.readInt();
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GameUtil.closeStore(store);
        }
    }

    public void loadGame(GameCanvas canvas) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, false);
            byte[] data = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // Reads back in the same order that GameCanvas.save wrote.
            canvas.load(dis);
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GameUtil.closeStore(store);
        }
    }
}
