/*
 * Shows a purchase confirmation dialog with a message, a picture of the item and a confirm button.
 * show reads three values from game data, "buymsg", "buyid" and "buyrunnable", so the caller must
 * store them before the dialog opens. Confirming hides the dialog and then runs the stored action,
 * while the close button only hides it.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

public class DialogBuy extends BaseDialog
{
	private EffectLabel msg;
	private Image img_icon;
	/**
	 * Action supplied by the caller through "buyrunnable" in game data; it is replaced on every
	 * show.
	 */
	private Runnable buyRunnable;

	public DialogBuy(Game game)
	{
		super(game);
	}

	@Override
	public void init()
	{
		setBackground(Assets.ImagePartAssets.dialogbg, 600, 400, 10);
		setShowActions(Transition.POPUP);
		setHideActions(Transition.POPUP);

		ActorBuilder<Image> ib = game.image(Assets.ImagePartAssets.xx);
		ib.addClickEffect();
		ib.setPosition(getWidth(), getHeight(), Align.topRight);
		ib.build().addListener(new ClickListener()
		{
			public void clicked(InputEvent e, float x, float y)
			{
				game.playSound(Assets.SoundAssets.close);
				game.hideDialog();
			}
		});

		ActorBuilder<EffectLabel> lb = game.label("");
		lb.setColor(Color.WHITE);
		msg = lb.addTo(this);
		msg.setAlignment(Align.top);
		msg.setWidth(getWidth() - 60);
		msg.setWrap(true);
		// The message is shifted left by half of game.getCenterOffset before being centred in the
		// top quarter.
		msg.setPosition(getWidth() / 2f - game.getCenterOffset() * 0.5f, getHeight() * 3f / 4f, Align.center);

		ActorBuilder<Image> ab = game.image(Assets.ShopAssets.tank0);
		ab.setOrigin(self().getWidth() * 0.5f, self().getHeight() * 0.5f);
		ab.touchOff();
		ab.setPosition(getWidth() * 0.5f, 200, Align.center);
		img_icon = ab.build();

		ActorBuilder<Button> bb = game.button(Assets.ImagePartAssets.btnbtn);
		bb.setPosition(getWidth() * 0.5f, 50, Align.bottom);
		bb.addClickEffect();
		Button btn_ok = bb.addTo(this);

		ActorBuilder<EffectLabel> labelBuilder = game.label(Assets.StringKeys.okbuy);
		btn_ok.add(labelBuilder.getActor());
		btn_ok.addListener(new ClickListener()
		{
			public void clicked(InputEvent e, float x, float y)
			{
				game.playSound(Assets.SoundAssets.button);
				game.hideDialog();
				// The purchase action runs only from this button, after the dialog has been told
				// to hide.
				buyRunnable.run();
			}
		});
	}

	@Override
	public void show()
	{
		msg.setText((String) game.getData("buymsg"));
		
		// The item image path is built from "buyid", so an id of 3 loads shop/tank3.png.
		String path = "shop/tank" + game.getData("buyid") + ".png";
		TextureRegion region = game.getTextureRegion(path);
		// The icon is drawn at half the region's pixel size, and it is re-centred after resizing
		// because setSize alone would keep its bottom-left corner fixed.
		img_icon.setSize(region.getRegionWidth() * 0.5f, region.getRegionHeight() * 0.5f);
		img_icon.setPosition(getWidth() * 0.5f, 200, Align.center);
		img_icon.setDrawable(game.getDrawable(path));
		
		buyRunnable = (Runnable) game.getData("buyrunnable");
	}

	@Override
	public void reStart()
	{

	}

	@Override
	public void start()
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
