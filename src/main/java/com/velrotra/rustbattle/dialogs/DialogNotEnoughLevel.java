/*
 * Pop-up that shows a message supplied by the caller and closes from either the corner icon or the
 * OK button. init lays out the widgets once, and each show() replaces the message with game user
 * data slot 0, so callers set that slot before showing the dialog.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

public class DialogNotEnoughLevel extends BaseDialog {

    private EffectLabel msg;

    public DialogNotEnoughLevel(Game game) {
        super(game);
    }

    @Override
    public void init() {

        setBackground(Assets.ImagePartAssets.dialogbg, 600, 400, 10);

        setShowActions(Transition.POPUP);
        setHideActions(Transition.POPUP);

        ActorBuilder<Image> btnxxinstance = game.image(Assets.ImagePartAssets.xx);
        btnxxinstance.addClickEffect();
        btnxxinstance.setPosition(getWidth(), getHeight(), Align.topRight);
        btnxxinstance.build().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.close);
                game.hideDialog();
            }
        });

        // The nolevel text is overwritten by every show().
        ActorBuilder<EffectLabel> msginstance = game.label(Assets.StringKeys.nolevel);
        msginstance.setColor(Color.PINK);
        msg = msginstance.addTo(this);
        msg.setAlignment(Align.top);
        msg.setWidth(getWidth() - 60);
        msg.setWrap(true);
        // Centred at 70% of the height and shifted left by half the centre offset. The width is
        // cut by 60 so wrapped lines stay inside the background.
        msg.setPosition(getWidth() / 2 - game.getCenterOffset() * 0.5f, getHeight() * 0.7f, Align.center);

        ActorBuilder<Button> btninstance = game.button(Assets.ImagePartAssets.btnbtn);
        btninstance.setPosition(getWidth() * 0.5f, 70, Align.bottom);
        btninstance.addClickEffect();
        Button btn = btninstance.addTo(this);
        ActorBuilder<EffectLabel> labinstance = game.label(Assets.StringKeys.ok);
        labinstance.setColor(Color.YELLOW);
        btn.add(labinstance.getActor());
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                // Same effect as the corner icon, apart from the button sound.
                game.hideDialog();
            }
        });
    }

    @Override
    public void show() {
        // String concatenation accepts any object through its toString, and a null slot shows as
        // the text null.
        msg.setText("" + game.getUserData(0));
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
