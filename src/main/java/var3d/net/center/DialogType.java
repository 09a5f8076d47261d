package var3d.net.center;

/**
 * Kind of native dialog or screen a platform can show.
 */
public enum DialogType {
	/** The system's network settings. */
	NETWORK_SETTINGS
}
