package var3d.net.center;

/**
 * Holds Handler: the platform members that a launcher implements beside those Platform declares.
 */
public interface PlatformBase {

	/**
	 * createPixmap comes from PixmapCreator, so the platform can render the fonts' glyphs.
	 */
	interface Handler extends var3d.net.center.font.PixmapCreator {
		void openDialog(Dialog dialog, Dialog.Callback callback);

		void showDialog(DialogType type);

		void showScreen(DialogType type);

		void hideAd();
	}
}
