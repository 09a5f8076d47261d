/*
 * Pop-up with a fixed network message and a button that calls game.openNetworkSettings. The
 * message is formatted once in init from the notnetwork key with the computerbattle value. show
 * does nothing, so the text stays the same between displays. Only the corner icon hides the
 * dialog; the settings button leaves it open.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;
import app.assets.Callback;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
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

public class DialogNotNetWork extends BaseDialog {

    private EffectLabel msg;

    public DialogNotNetWork(Game game) {
        super(game);
    }

    @Override
    public void init() {

        setBackground(Assets.ImagePartAssets.dialogbg, 600, 400, 10);

        setShowActions(Transition.POPUP);
        setHideActions(Transition.POPUP);

        // The key is a string literal here, not an Assets.StringKeys constant like the other
        // strings.
        ActorBuilder<EffectLabel> msginstance = game.label(game.format("notnetwork", Assets.StringKeys.computerbattle));
        msginstance.setColor(Color.WHITE);
        msg = msginstance.addTo(this);
        msg.setAlignment(Align.top);
        msg.setWidth(getWidth() - 60);
        msg.setWrap(true);
        // Anchored at 60% of the height, not the 70% used in the other message dialogs, which
        // leaves room above the lower button.
        msg.setPosition(getWidth() / 2 - game.getCenterOffset() * 0.5f, getHeight() * 0.6f, Align.center);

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

        ActorBuilder<Button> btninstance = game.button(Assets.ImagePartAssets.btnbtn);
        // Sits 50 from the bottom, lower than the 70 used by the buttons in the other dialogs.
        btninstance.setPosition(getWidth() * 0.5f, 50, Align.bottom);
        btninstance.addClickEffect();

        final Button btn = btninstance.addTo(this);
        btn.add(game.label(Assets.StringKeys.setnetwork).getActor());
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                game.openNetworkSettings();
                // On iOS the platform object is also run as a Callback. The cast throws a
                // ClassCastException if that platform object does not implement Callback.
                if (Gdx.app.getType() == Application.ApplicationType.iOS)
                    ((Callback) game.platform).run();
            }
        });
    }

    @Override
    public void show() {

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
