/*
 * Pop-up with the nohascoin message that offers a rewarded video for free coins. init builds a
 * close icon, a wrapped message and a button. The button hides the dialog and asks the platform
 * layer for the rewarded video, passing one callback for success and one for failure. The success
 * callback adds 50 coins to the stored count, resumes the current stage and shows a toast.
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

public class DialogNotEnoughGold extends BaseDialog {
    public DialogNotEnoughGold(Game game) {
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

        ActorBuilder<EffectLabel> msginstance = game.label(Assets.StringKeys.nohascoin);
        msginstance.setColor(Color.PINK);
        EffectLabel msg = msginstance.addTo(this);
        msg.setAlignment(Align.top);
        msg.setWidth(getWidth() - 60);
        msg.setWrap(true);
        // Centred at 70% of the height and shifted left by half the game's centre offset. Top
        // alignment makes wrapped lines start from the top.
        msg.setPosition(getWidth() / 2 - game.getCenterOffset() * 0.5f, getHeight() * 0.7f, Align.center);

        ActorBuilder<Button> btninstance = game.button(Assets.ImagePartAssets.btnbtn);
        btninstance.setPosition(getWidth() * 0.5f, 70, Align.bottom);
        btninstance.addClickEffect();
        Button btn = btninstance.addTo(this);
        ActorBuilder<EffectLabel> labinstance = game.label(Assets.StringKeys.freecoin);
        labinstance.setColor(Color.YELLOW);
        // The label actor goes inside the button, so the whole button is the tap target.
        btn.add(labinstance.getActor());
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                // The dialog is hidden before the video is requested, so neither callback has to
                // close it.
                game.hideDialog();
                game.platform.log("rewardedVideo", new Runnable() {
                    @Override
                    public void run() {
                        // Reads the count, adds 50 and writes it back; for example, 120 stored
                        // coins become 170. Flushing right away writes the new total to storage
                        // before the current stage's resume() runs.
                        game.prefs.putInteger("coin", game.prefs.getInteger("coin") + 50);
                        game.prefs.flush();
                        // The stage below read the coins when this dialog closed, before the reward.
                        game.getCurrentStage().resume();
                        // The toast amount is the same literal 50 as the increment above, so the
                        // two have to change together.
                        game.showToast(game.format(Assets.StringKeys.getcoin, 50));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Failure path of the rewarded video: only a toast is shown and no coins change.
                        game.showToast(Assets.StringKeys.adnoloading);
                    }
                });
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
