/*
 * Drives the running game from the test side: the first test presses through the title screen and
 * checks where play leads. The others draw an outlined label into a recording batch, lay out
 * markup-font text, free a font's texture pages and unload an image asset. Work on game or GL
 * objects goes through run or call, and call hands back a value.
 */
package com.velrotra.rustbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.assets.AppState;
import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.StringKeys;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageHead;
import com.velrotra.rustbattle.stages.StageMenu;

import org.junit.Test;

import var3d.net.center.EffectLabel;
import var3d.net.center.XorImage;
import var3d.net.center.XorImageLoader;
import var3d.net.center.font.DynamicBitmapFont;
import var3d.net.center.font.FontParameters;

public class StartTest extends GameHarness {

	@Test
	public void titleScreenPlayStartsTutorialFirstAndMenuLater() {
		label(StringKeys.version);
		// Set to a nonzero value so the check below shows that starting the tutorial resets it to
		// 0.
		AppState.selectedIndex = 1;
		press(image(StringKeys.playbtn));
		// On a first launch notFirstLogin is not yet stored, so play opens the tutorial battle and
		// stores the flag.
		waitFor(() -> game.getCurrentStage() instanceof StageGame);
		assertTrue(game.prefs.getBoolean("notFirstLogin"));
		assertEquals(0, AppState.selectedIndex);

		press(label(StringKeys.quithelp));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
		// a later launch: the title screen again, with notFirstLogin stored
		run(() -> game.setStage(StageHead.class));
		press(image(StringKeys.playbtn));
		waitFor(() -> game.getCurrentStage() instanceof StageMenu);
	}

	@Test
	public void anOutlinedLabelKeepsItsOutlineColorWhenItsColorChanges() {
		// Records the colour of each quad the label draws: in SpriteBatch's x, y, colour, u, v
		// vertex layout, offset + 2 is the packed colour of the quad's first vertex.
		FloatArray drawn = call(() -> {
			EffectLabel label = game.label("Tester").setStroke(Color.BLACK, 1).setColor(Color.RED).getActor();
			FloatArray colors = new FloatArray();
			SpriteBatch batch = new SpriteBatch() {
				@Override
				public void draw(Texture texture, float[] vertices, int offset, int count) {
					colors.add(vertices[offset + 2]);
				}
			};
			batch.begin();
			label.draw(batch, 1);
			batch.end();
			batch.dispose();
			return colors;
		});
		// Both the black outline quads and the red fill quads must be among the recorded colours.
		assertTrue(drawn.contains(Color.BLACK.toFloatBits()));
		assertTrue(drawn.contains(Color.RED.toFloatBits()));
	}

	@Test
	public void aMarkupFontGivesEachUnitItsOwnSymbolAndKeepsTheCallersColor() {
		run(() -> {
			DynamicBitmapFont font = new DynamicBitmapFont(game, new FontParameters(30).enableKerning());
			// thirteen emoji, each a two-char unit that gets a symbol of its own
			StringBuilder units = new StringBuilder();
			// U+1F600 to U+1F60C, each outside the BMP and so a surrogate pair in the builder.
			for (int i = 0; i < 13; i++)
				units.appendCodePoint(0x1F600 + i);
			String symbols = font.formatText(units.toString());
			assertEquals(13, symbols.chars().distinct().count());

			// a plain first character keeps the cache's colour before a symbol
			BitmapFontCache cache = font.newFontCache();
			cache.setColor(Color.RED);
			// substring(0, 2) is the first emoji's whole surrogate pair, and entry 1 of the
			// layout's colors must equal red's int bits.
			assertEquals(Color.RED.toIntBits(), cache.setText(font.formatText("a" + units.substring(0, 2)), 0, 0).colors.get(1));
			font.dispose();
		});
	}

	@Test
	public void aFontIsDisposedAfterEndOrUnusedAndFreesEveryPage() {
		run(() -> {
			new DynamicBitmapFont(game, new FontParameters(30)).dispose();
			DynamicBitmapFont font = new DynamicBitmapFont(game, new FontParameters(30));
			StringBuilder text = new StringBuilder();
			// 300 consecutive CJK ideographs, enough glyphs that the font needs more than one
			// page, as asserted below.
			for (char c = '\u4e00'; c < '\u4e00' + 300; c++)
				text.append(c);
			font.loadText(text.toString());
			Array<TextureRegion> pages = new Array<TextureRegion>(font.getRegions());
			assertTrue(pages.size > 1);
			font.end().dispose();
			for (TextureRegion page : pages)
				assertEquals(0, page.getTexture().getTextureObjectHandle());
		});
	}

	@Test
	public void anImageUnloadedBeforeItsTextureIsMadeFreesItsPixmap() {
		run(() -> {
			AssetManager manager = new AssetManager();
			manager.setLoader(XorImage.class, new XorImageLoader());
			manager.load(ImagePartAssets.headbg, XorImage.class);
			manager.finishLoading();
			XorImage image = manager.get(ImagePartAssets.headbg, XorImage.class);
			// After finishLoading the image still holds its pixmap, and disposing the manager
			// unloads the image and must dispose that pixmap.
			assertFalse(image.getPixmap().isDisposed());
			manager.dispose();
			assertTrue(image.getPixmap().isDisposed());
		});
	}
}
