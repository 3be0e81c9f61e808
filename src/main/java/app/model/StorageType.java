package app.model;

/*
 * An enumeration for the different storage options for the user's eBooks
 */
public enum StorageType {

	/**
	 * Default for a Book; isOnSdCard is true only for SDCARD.
	 */
	NONE,
	LOCAL,
	SDCARD

}
