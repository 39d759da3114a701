package eu.mc.sync.update;

/**
 * A release number of dotted numbers, such as {@code 1.4.10}, compared numerically.
 */
public final class ModVersion {

	private final int[] parts;
	private final String text;

	private ModVersion(int[] parts, String text) {
		this.parts = parts;
		this.text = text;
	}

	/**
	 * The version in {@code value}; a leading {@code v} and a {@code -suffix} are tolerated. Null
	 * when it is not made of dotted numbers.
	 */
	public static ModVersion parse(String value) {
		if (value == null) return null;
		String text = value.trim();
		if (text.startsWith("v") || text.startsWith("V")) text = text.substring(1);
		int suffix = text.indexOf('-');
		if (suffix >= 0) text = text.substring(0, suffix);
		if (!text.matches("\\d+(\\.\\d+)*")) return null;

		String[] pieces = text.split("\\.");
		int[] parts = new int[pieces.length];
		try {
			for (int i = 0; i < pieces.length; i++) {
				parts[i] = Integer.parseInt(pieces[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new ModVersion(parts, text);
	}

	/** Whether this version comes after {@code other}; missing parts count as 0. */
	public boolean isNewerThan(ModVersion other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int mine = i < parts.length ? parts[i] : 0;
			int theirs = i < other.parts.length ? other.parts[i] : 0;
			if (mine != theirs) return mine > theirs;
		}
		return false;
	}

	@Override
	public String toString() {
		return text;
	}
}
