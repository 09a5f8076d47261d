/*
 * Pop-up that announces a fixed 200-coin reward. init builds the background, the wrapped message
 * and the close icon once, and show plays a coin sound each time the dialog appears.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

public class DialogGetCoin extends BaseDialog {
    private EffectLabel msg;

    public DialogGetCoin(Game game) {
        super(game);
    }

    @Override
    public void init() {

        setBackground(Assets.ImagePartAssets.dialogbg, 600, 400, 10);

        setShowActions(Transition.POPUP);
        setHideActions(Transition.POPUP);

        // The [金] and [白] tags are markup inside the label text, the same pair that
        // DialogHelp.format wraps around inserted values; the text is set here only and show()
        // leaves it alone.
        ActorBuilder<EffectLabel> msginstance = game.label("恭喜你触发了隐藏任务，获得[金]200金币[白]奖励!");
        msginstance.setColor(Color.WHITE);
        msg = msginstance.addTo(this);
        msg.setAlignment(Align.center);
        // Wrapping needs a fixed width, so the label spans the dialog width minus 100 and is then
        // centred at 60% of the dialog's height.
        msg.setWidth(getWidth() - 100);
        msg.setWrap(true);
        msg.setPosition(getWidth() / 2, getHeight() * 0.6f, Align.center);

        ActorBuilder<Image> btninstance = game.image(Assets.ImagePartAssets.xx);
        btninstance.addClickEffect();
        // The icon's top-right corner is anchored to the dialog's top-right corner, so it sits
        // inside the corner whatever its size.
        btninstance.setPosition(getWidth(), getHeight(), Align.topRight);
        btninstance.build().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.close);
                game.hideDialog();
            }
        });
    }

    @Override
    public void show() {
        // Runs on every display, while the layout built in init is reused unchanged.
        game.playSound(Assets.SoundAssets.usecoin);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void start() {
    }

    @Override
    public void reStart() {
    }
}
