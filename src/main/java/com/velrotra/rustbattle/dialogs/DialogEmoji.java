/*
 * Runs an avatar picker dialog. init does all the building: a close button, a shadowed title, a
 * preview button showing the saved emoji (pref "avatar"), and an 11 by 5 grid of emoji buttons
 * read one per line from a text asset. Clicking a grid button copies its image into the preview,
 * stores the emoji in prefs and tells the menu stage to refresh its avatar.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;
import app.assets.AppState;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.Game;
import var3d.net.center.font.FontParameters;

public class DialogEmoji extends BaseDialog
{

	/**
	 * Preview button at the top centre; its image shows the current choice.
	 */
	private Button btn_head;
	/**
	 * Preview image whose drawable is swapped when a grid emoji is clicked.
	 */
	private Image img_head;

	public DialogEmoji(Game game)
	{
		super(game);
	}

	@Override
	public void show()
	{
	}

	@Override
	public void init()
	{
		setBackground(Assets.ImagePartAssets.dialogbg);
		setShowActions(Transition.MOVEUP);
		setHideActions(Transition.MOVEUP);

		ActorBuilder<Image> close_builder= game.image(Assets.ImagePartAssets.xx);
		close_builder.addClickEffect();
		close_builder.setPosition(getWidth(), getHeight(), Align.topRight);
		Image close = close_builder.build();
		// Only hides the dialog; the grid built in init stays in place for the next showing.
		close.addListener(new ClickListener()	{
				@Override
				public void clicked(InputEvent event, float x, float y){
					game.playSound(Assets.SoundAssets.close);
					game.hideDialog();

				}
			});
		FontParameters fontParameters = new FontParameters(40);
		fontParameters.setFontColor(Color.valueOf("9dcafc"));
		fontParameters.setOutlineColor(fontParameters.getFontColor());
		fontParameters.setBorderWidth(2);
		ActorBuilder<Image> title0_builder= game.textImage(Assets.StringKeys.headicon, fontParameters);
		// Black copy shifted one pixel right and down, acting as the shadow of the title built
		// next.
		title0_builder.setPosition(getWidth() * 0.5f + 1, getHeight() -5 - 1, Align.top);
		title0_builder.touchOff();
		title0_builder.setColor(Color.BLACK);
		title0_builder.build();

		ActorBuilder<Image> title1_builder= game.textImage(Assets.StringKeys.headicon, fontParameters);
		title1_builder.setPosition(getWidth() * 0.5f, getHeight() - 5 , Align.top);
		title1_builder.touchOff();
		title1_builder.build();
		ActorBuilder<Button> button_builder= game.button(Assets.ImagePartAssets.headbg);
		button_builder.addClickEffect();
		button_builder.setPosition(getWidth() * 0.5f, getHeight() - 80, Align.top);
		btn_head = button_builder.build();
		// Shows the saved avatar, or the cat emoji when none has been stored yet.
		ActorBuilder<Image> image_builder= game.textImage(game.prefs.getString("avatar", "😺"), new FontParameters(40));
		image_builder.touchOff();
		img_head = image_builder.getActor();
		btn_head.add(img_head);

		// One emoji per line; the grid reads 55 entries, so the file needs at least that many
		// lines.
		String[] emojis = Gdx.files.internal(Assets.TextAssets.emojis).readString().split("\n");
		for (int i = 0; i < 11; i++)
			for (int j = 0; j < 5; j++)
			{
				ActorBuilder<Button> button1_builder= game.button(Assets.ImagePartAssets.headbg);
				button1_builder.addClickEffect();
				// i picks one of 11 columns and j one of 5 rows; rows start 30 below the preview
				// button and go downward.
				button1_builder.setPosition(i * (self().getWidth() + 15) + 55, btn_head.getY() - 30 - j * (self().getHeight() + 15), Align.top);
				Button btn_head1 = button1_builder.build();
				String emoji = emojis[j * 11 + i];
				ActorBuilder<Image> image1_builder = game.textImage(emoji, new FontParameters(40));
				image1_builder.touchOff();
				final Image img_icon = image1_builder.getActor();
				btn_head1.add(img_icon);
				btn_head1.addListener(new ClickListener(){
						@Override
						public void clicked(InputEvent event, float x, float y){
							game.playSound(Assets.SoundAssets.button);
							img_head.setDrawable(img_icon.getDrawable());
							// The emoji string itself is saved, so the next init renders it again
							// in the preview.
							game.prefs.putString("avatar", emoji);
							game.prefs.flush();
							// Updates the menu's avatar at once with the same drawable, without
							// waiting for a reload.
							AppState.menuStage.refushAvatar(img_icon.getDrawable());
						}
					});
			}
	}
	@Override
	public void start()
	{
	}
	@Override
	public void reStart()
	{
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	
}
