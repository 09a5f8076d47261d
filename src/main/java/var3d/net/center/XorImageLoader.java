/*
 * An AssetManager loader for XorImage. The file is decoded into a Pixmap in loadAsync, and
 * loadSync hands back that image. The pending field carries the image between the two calls, so
 * the loader holds one load in progress at a time; no Texture is created here.
 */
package var3d.net.center;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class XorImageLoader extends AsynchronousAssetLoader<XorImage, XorImageLoader.Parameters> {
	
	XorImage pending;

	public XorImageLoader () {
		super(new InternalFileHandleResolver());
	}

	@Override
	public void loadAsync (AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
		pending = null;
		// Decoding runs in loadAsync, so only the Pixmap is built and no GL Texture.
		pending = new XorImage(file);
	}

	@Override
	public XorImage loadSync (AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
		XorImage image = pending;
		// The pending field is cleared so the loader keeps no reference once the image is handed
		// over.
		pending = null;
		return image;
	}
	
	@Override
	public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, Parameters parameter) {
		// XorImage has no dependent assets.
		return null;
	}

	static public class Parameters extends AssetLoaderParameters<XorImage> {
	}
}
