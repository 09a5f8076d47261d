package var3d.net.center;

/**
 * Kind of native dialog or screen a platform can show. No kind is used yet.
 */
public enum DialogType {
}
