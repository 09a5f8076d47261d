/*
 * Full-screen loading overlay. init builds a spinning image centred on screen with a message label
 * beneath it, and show replaces the label text with the string stored under the loadingText game
 * data key.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

public class DialogLoading extends BaseDialog {

    private Image img_loading;
    private EffectLabel lab_messege;

    public DialogLoading(Game game) {
        super(game);
    }

    @Override
    public void init() {
        setSize(game.width, game.height);

        ActorBuilder<Image> imginstance = game.image(Assets.ImagePartAssets.loadingc);
        imginstance.touchOff();
        imginstance.setOrigin(Align.center);
        // rotateBy with no duration finishes at once, so forever applies it again on every frame.
        // That turns the image 3 degrees clockwise per frame, so the spin speed follows the frame
        // rate.
        imginstance.addAction(Actions.forever(Actions.rotateBy(-3)));
        imginstance.setPosition(getWidth() / 2, getHeight() / 2, Align.bottom);
        img_loading = imginstance.build();

        ActorBuilder<EffectLabel> labinstance = game.label(Assets.StringKeys.loadingreturn);
        // The image's bottom edge sits at half the height, so the label's top lands 10 below the
        // screen centre.
        labinstance.setPosition(getWidth() / 2, img_loading.getY() - 10, Align.top);
        labinstance.touchOff();
        labinstance.setAlignment(Align.center);
        lab_messege = labinstance.build();
    }

    @Override
    public void show() {
        lab_messege.setText((String) game.getData("loadingText"));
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
