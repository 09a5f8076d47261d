/*
 * Loads an image file into a Pixmap, reading plain PNG and JPG files as they are and undoing a
 * one-byte XOR on any other file. toTexture uploads the Pixmap and disposes it, and dispose frees
 * the Pixmap only if it is still live.
 */
package var3d.net.center;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

public class XorImage implements Disposable {

	private byte[] signature = new byte[2];
	private String path;
	private Pixmap pixmap;

	public XorImage(FileHandle path) {
		this.path = path.path();
		pixmap = decodeFile(path);
	}

	public Texture toTexture() {
		Texture texture = new Texture(pixmap);
		// After this the Pixmap is disposed, so getPixmap returns a disposed Pixmap.
		pixmap.dispose();
		return texture;
	}

	public String getPath() {
		return path;
	}

	public Pixmap getPixmap() {
		return pixmap;
	}

	private Pixmap decodeFile(FileHandle path) {
		byte[] raw = path.readBytes();

		// Look for good old JPG and PNG signatures
		signature[0] = raw[0];
		// A file shorter than two bytes throws here.
		signature[1] = raw[1];
		String header = toHex(signature);
		if (header.equals("8950") || header.equals("ffd8"))
			return new Pixmap(raw, 0, raw.length);
		else {
			// Otherwise the first byte is the XOR key for the rest
			byte key = raw[0];
			// Byte 0 is the key, so it is skipped and the image data starts at offset 1.
			for (int i = 1; i < raw.length; i++) {
				raw[i] = (byte) (raw[i] ^ key);
			}
			return new Pixmap(raw, 1, raw.length - 1);
		}
	}

	public String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				// Masking to 0–255 and zero-padding gives two lowercase digits per byte, so 0x0A
				// becomes "0a"; null or empty input returns null.
				String hex = Integer.toHexString(bytes[i] & 0xFF);
				if (hex.length() < 2) {
					sb.append(0);
				}
				sb.append(hex);
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	@Override
	public void dispose() {
		// An image unloaded without toTexture still holds its pixmap.
		if (!pixmap.isDisposed())
			pixmap.dispose();
	}
}
