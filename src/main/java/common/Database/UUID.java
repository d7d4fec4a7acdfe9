package common.Database;

import com.codename1.io.Util;

/**
 * A new unique id each call; Codename One has no java.util.UUID.
 */
public class UUID {
	private final String id;

	private UUID(String id) {
		this.id = id;
	}

	public static UUID randomUUID() {
		// Each call asks Util.getUUID for a fresh id string.
		return new UUID(Util.getUUID());
	}

	/**
	 * The id is returned exactly as Util.getUUID made it.
	 */
	public String toString() {
		return id;
	}
}
