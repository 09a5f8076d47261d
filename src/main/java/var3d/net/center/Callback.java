package var3d.net.center;

/**
 * Only the parameter types of Platform.register.
 */
public interface Callback {
	interface Listener {
	}
}
