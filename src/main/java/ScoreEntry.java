/*
 * Name and score pair for the high-score table, stored as a UTF string followed by a 32-bit int.
 * read consumes the fields in the order write emits them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScoreEntry {
	public String name;
	public int score;

	public ScoreEntry() {
	}

	public ScoreEntry(String name, int score) {
		this.name = name;
		this.score = score;
	}

	public void write(DataOutputStream stream) throws IOException {
		stream.writeUTF(name);
		stream.writeInt(score);
	}

	public static ScoreEntry read(DataInputStream stream) throws IOException {
		ScoreEntry entry = new ScoreEntry();
		entry.name = stream.readUTF();
		entry.score = stream.readInt();
		return entry;
	}

	/**
	 * Exchanges field values rather than references, so each object stays in its array slot.
	 */
	public static void swap(ScoreEntry a, ScoreEntry b) {
		String tempName = a.name;
		int tempScore = a.score;
		a.name = b.name;
		a.score = b.score;
		b.name = tempName;
		b.score = tempScore;
	}
}
