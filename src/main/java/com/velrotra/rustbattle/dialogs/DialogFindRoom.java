/*
 * Shows the match-search popup: a spinning loading image, a message, a seconds counter and a close
 * button. Each show resets the counter to 30 and runs game.ping on a background thread. The result
 * comes back on the render thread and, if it is still current, either swaps this dialog for
 * DialogNotNetWork or waits a random 1 to 5 seconds before starting the game stage. The search
 * field numbers each attempt so that results from a closed or replaced search are ignored. The
 * pending delayed start is queued on the close button, so a close click cancels it.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.velrotra.rustbattle.stages.StageGame;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

public class DialogFindRoom extends BaseDialog {
    private Image img_loading;
    private EffectLabel msg, lab_time;
    private Image close;
    /**
     * Seconds shown in lab_time: show sets it to 30, and each tick of the label's repeating action
     * lowers it by one.
     */
    private int int_time;
    /**
     * Attempt counter raised by show and by a close click; a posted ping result acts only while
     * the id it captured still equals this value.
     */
    private int search;

    public DialogFindRoom(Game game) {
        super(game);
    }

    @Override
    public void init() {
        setBackground(Assets.ImagePartAssets.dialogbg, 600, 400, 10);
        setShowActions(Transition.POPUP);
        setHideActions(Transition.POPUP);

        ActorBuilder<Image> builder = game.image(Assets.ImagePartAssets.xx);
        builder.addClickEffect();
        builder.setPosition(getWidth(), getHeight(), Align.topRight);
        close = builder.build();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.close);
                game.hideAllDialogs();
                // Clearing close's actions cancels a delayed match start queued by show, since
                // that delay sits on this same actor.
                close.clearActions();
                // A search still running is dropped too: its result no longer matches search.
                search++;
            }
        });

        ActorBuilder<Image> builder1 = game.image(Assets.ImagePartAssets.loadingc);
        builder1.touchOff();
        builder1.setOrigin(Align.center);
        // rotateBy with no duration turns the image 2 degrees each time the forever action runs,
        // so it keeps spinning clockwise while the actor is acted on.
        builder1.addAction(Actions.forever(Actions.rotateBy(-2f)));
        builder1.setPosition(getWidth() / 2, getHeight() * 0.4f, Align.center);
        img_loading = builder1.build();

        ActorBuilder<EffectLabel> builder2 = game.label(Assets.StringKeys.findroom);
        builder2.setColor(Color.WHITE);
        msg = builder2.addTo(this);

        msg.setAlignment(Align.top);
        msg.setWidth(getWidth() - 60f);
        msg.setWrap(true);
        msg.setPosition(getWidth() / 2 - game.getCenterOffset() * 0.5f,
                getHeight() * 3 / 4, Align.center);

        ActorBuilder<EffectLabel> builder3 = game.label("30s");
        builder3.touchOff();
        builder3.setPosition(10, getHeight() - 8f, Align.topLeft);
        lab_time = builder3.build();
        // Each second the count drops by one and the text is rebuilt, e.g. 30 becomes "29s"; this
        // action is added once here, so show only resets the value and adds no second timer.
        lab_time.addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                int_time--;
                lab_time.setText(int_time + "s");
            }
        }))));

    }

    @Override
    public void start() {
    }

    @Override
    public void reStart() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void show() {
        int_time = 30;
        lab_time.setText(int_time + "s");
        // Pre-increment gives this attempt a fresh id, so results still in flight from an earlier
        // show no longer match search.
        final int id = ++search;

        // ping runs off the render thread, and every UI change goes back through
        // postRunnable so actors are only touched on the render thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A return of -1 is handled as no network; any other value is taken as success.
                int i = game.ping(2000);
                if (-1 == i) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result if the dialog was closed or shown again after this
                            // thread started.
                            if (id != search) return;
                            game.hideDialog(DialogFindRoom.this);
                            game.showDialog(DialogNotNetWork.class);
                        }
                    });
                } else {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (id != search) return;
                            // Clearing first leaves a single pending start on close, even if an
                            // earlier one was still queued.
                            DialogFindRoom.this.close.clearActions();
                            // Waits a random 1 to 5 seconds on close's action queue; a close click
                            // in that window clears the queue, so the game stage is never set.
                            DialogFindRoom.this.close.addAction(Actions.delay(MathUtils.random(1f, 5f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    game.onMatchFound();
                                    game.hideDialog(DialogFindRoom.this);
                                    game.setStage(StageGame.class);
                                }
                            })));
                        }
                    });
                }
            }
        }).start();
    }

}
