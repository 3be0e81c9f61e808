package app.model;

/*
 * A key-value-pair containing metadata, can only store one value per key
 */
public final class ConfigProperty {

	public String section;
	public String key;
	public String value;

	/**
	 * Formats as section.key = value; null parts print as "null".
	 */
	@Override
	public final String toString() {
		String props = "";
		props += section + "." + key + " = " + value;
		return props;
	}

}
