/*
 * Vector-backed base for the bullet and enemy lists; save writes the element count, then each
 * element's own record.
 */
import java.io.DataOutputStream;
import java.util.Vector;

public class EntityList {
    private Vector items;

    public static GameCanvas game;

    public static void setGame(GameCanvas g) {
        game = g;
    }

    public EntityList() {
        items = new Vector() ;
    }

    //写入数据总数
    private final void writeCount(DataOutputStream dos) {
        try {
            dos.writeInt(size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every element must be an Entity; the count written first tells EnemyList.load how many
     * records follow.
     */
    public final void save(DataOutputStream dos) {
        writeCount(dos);
        if (!isEmpty()) {
            for (int i = 0; i < size(); i++) {
                ((Entity) get(i)).save(dos);
            }
        }
    }

    public final int size() {
        return items.size();
    }

    public final boolean isEmpty() {
        // A null Vector also counts as empty.
        return items == null || items.size() == 0;
    }

    public final Object get(int index) {
        return items.elementAt(index);
    }

    public final void clear() {
        items.removeAllElements();
    }

    public final void removeAt(int index) {
        items.removeElementAt(index);
    }

    public final void add(Object obj) {
        items.addElement(obj);
    }
}
