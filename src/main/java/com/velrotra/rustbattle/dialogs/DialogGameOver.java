/*
 * Shows the end-of-match popup: rotating decorative lights; score, exp, coin and kills counting
 * up; a lifetime clock; up to three animated stars; and buttons for menu, rank, replay and
 * doubling the score. init builds the actors once, and show reads the results from
 * game.getUserData slots 0 to 5 and restarts the animations, so the dialog can be reused across
 * matches. playNumber keeps each running count in the ints map keyed by label. playStars borrows
 * burst images from pool_stars and returns them when their flight ends. The button layout, and
 * whether the double and rank buttons appear, depend on AppState.selectedIndex, where 2 is the
 * mode labelled qualifying.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.AppState;
import app.assets.Assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.velrotra.rustbattle.actors.ImageLight;
import com.velrotra.rustbattle.stages.StageMenu;

import java.util.HashMap;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;
import var3d.net.center.LocalizedTextButton;
import var3d.net.center.font.FontParameters;

public class DialogGameOver extends BaseDialog {

    private EffectLabel lab_score, lab_exp, lab_coin, lab_kills, lab_lifetime, lab_gameModel;
    private Button quit, replay, rank, free;
    /**
     * Reusable 30x30 star images for the bursts; playStars returns each one when its animation
     * ends.
     */
    private Pool<Image> pool_stars;
    /**
     * Current displayed value of each counting label, read and written on every tick of
     * playNumber.
     */
    private HashMap<EffectLabel, Integer> ints = new HashMap<EffectLabel, Integer>();

    public DialogGameOver(Game game) {
        super(game);
    }

    /**
     * Counts a label up from 0 to score, prefixed with prefix. Clearing first lets a second call, such
     * as the doubled score, replace a count that is still running.
     */
    private void playNumber(final EffectLabel label, final int score, final String prefix) {
        label.clearActions();
        // Restarts this label's count from 0; the map entry must exist before the first tick reads
        // it, since unboxing a missing value would throw.
        ints.put(label, 0);
        // Ticks every 0.016s. While the value is more than 100 below score, it jumps by 8% of the
        // gap, truncated, e.g. score 1000 goes 0, 80, 153, 220; after that it adds 1 per tick. In
        // the jump branch the gap exceeds 100, so each jump is at least 8 and the count cannot
        // stall.
        label.addAction(Actions.forever(Actions.delay(0.016f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // 每次向目标值逼近，接近后逐一递增
                if (ints.get(label) < score - 100)
                    ints.put(label, (int) (ints.get(label)
                            + Math.abs(score - ints.get(label)) * 0.08f));
                else
                    ints.put(label, ints.get(label) + 1);

                // The count stops only once the value passes score and then shows score exactly. A
                // score of 0 or less ends on the first tick, because 0 + 1 already exceeds it.
                if (ints.get(label) > score) {
                    label.clearActions();
                    label.setText(prefix + score);
                } else
                    label.setText(prefix + ints.get(label));
            }
        }))));
    }

    private void playStars(float x, float y) {
        // Twenty stars fly 100 units outward from (x, y) over 0.5s. The angle is i in radians, so
        // the directions for i = 0 to 19 are scattered around the circle rather than evenly
        // spaced.
        for (int i = 0; i < 20; i++) {
            final Image star = pool_stars.obtain();
            star.setPosition(x, y, Align.center);
            addActor(star);
            star.addAction(Actions.sequence(Actions.moveToAligned(
                    (float) (100 * Math.cos(i)) + x,
                    (float) (100 * Math.sin(i)) + y, Align.center, 0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Reset before going back to the pool: clearing stops the endless
                            // spin, and white restores the alpha the fade took to 0; otherwise a
                            // reused star would stay invisible.
                            star.clearActions();
                            star.setColor(Color.WHITE);
                            star.remove();
                            pool_stars.free(star);
                        }
                    })));
            // The fade starts at 0.2s and lasts 0.3s, so it ends with the 0.5s move and each star
            // is transparent when it is freed.
            star.addAction(Actions.delay(0.2f, Actions.alpha(0f, 0.3f)));
            star.addAction(Actions.forever(Actions.rotateBy(360, 1)));
        }
    }


    @Override
    public void init() {
        // obtain creates a new image only when the pool is empty; playStars adds each one to the
        // dialog itself.
        pool_stars = new Pool<Image>() {
            @Override
            protected Image newObject() {
                ActorBuilder<Image> builder = game.image(Assets.ImagePartAssets.star_top);
                builder.touchOff();
                builder.setSize(30, 30);
                builder.setOrigin(Align.center);
                return builder.getActor();
            }
        };
        setBackground(Assets.ImagePartAssets.dialogbg, 800, 500, 50);
        setShowActions(Transition.POPUP);
        setHideActions(Transition.POPUP);

        ActorBuilder<Image> builder = game.image(Assets.ImagePartAssets.endlogo);
        builder.touchOff();
        builder.setPosition(getWidth() * 0.5f, getHeight(), Align.center);
        Image endlogo = builder.build();

        ActorBuilder<ImageLight> builder1 = game.createActor(ImageLight.class,
                game, Assets.ImageAssets.yellowlight);
        builder1.touchOff();
        builder1.setPosition(endlogo.getX(Align.center), endlogo.getY(Align.center), Align.center);
        builder1.setOrigin(Align.center);
        builder1.setZIndex(3);
        builder1.addAction(Actions.forever(Actions.rotateBy(70, 1)));
        builder1.build();

        ActorBuilder<ImageLight> builder2 = game.createActor(ImageLight.class,
                game, Assets.ImagePartAssets.starlingt);
        builder2.touchOff();
        builder2.setPosition(getWidth() * 0.25f, getHeight(), Align.center);
        builder2.setOrigin(Align.center);
        builder2.addAction(Actions.forever(Actions.rotateBy(-50, 1)));
        builder2.build();

        builder2 = game.createActor(ImageLight.class, game, Assets.ImagePartAssets.starlingt);
        builder2.touchOff();
        builder2.setPosition(getWidth() * 0.7f, getHeight() - 40, Align.center);
        builder2.setOrigin(Align.center);
        builder2.addAction(Actions.forever(Actions.rotateBy(40, 1)));
        builder2.build();

        builder2 = game.createActor(ImageLight.class, game, Assets.ImagePartAssets.starlingt);
        builder2.touchOff();
        builder2.setPosition(getWidth() * 0.55f, getHeight() + 10, Align.center);
        builder2.setOrigin(Align.center);
        builder2.addAction(Actions.forever(Actions.rotateBy(65, 1)));
        builder2.build();

        // One parameter object is reused for every caption, and its size and colours are changed
        // before each later textImage call.
        FontParameters param = new FontParameters(50);
        param.setFontColor(Color.valueOf("deff00"));
        param.setOutlineColor(Color.valueOf("b8d301"));
        param.setBorderWidth(2);

        ActorBuilder<Image> builder3 = game.textImage(Assets.StringKeys.score + ":", param);
        builder3.touchOff();
        builder3.setPosition(70, 320);
        Image image = builder3.build();

        ActorBuilder<EffectLabel> builder4 = game.label("3000");
        builder4.setFontScale(1.6f);
        builder4.touchOff();
        builder4.setPosition(image.getRight() + 30, image.getY());
        lab_score = builder4.build();
        // Seeded so that each counting label has a map entry; playNumber resets it to 0 in any
        // case.
        ints.put(lab_score, 0);

        builder4 = game.label(Assets.StringKeys.computerbattle);
        builder4.setFontScale(0.8f);
        builder4.setPosition(image.getX(), image.getTop() + 5);
        lab_gameModel = builder4.build();

        ActorBuilder<LocalizedTextButton> builder5 = game.localizedButton(Assets.StringKeys.morescore, Color.BLACK);
        builder5.setSize(getWidth() - 140, 40);
        builder5.setPosition(getWidth() * 0.5f, lab_score.getY() - 20, Align.top);
        builder5.addClickEffect();
        free = builder5.addTo(this);
        // Doubles the match score read from getUserData(0), not the number on screen, and raises
        // bestScore only when the doubled value is higher.
        free.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    free.setVisible(false);
                    // On desktop the score doubles at once with no ad. The double comes from
                    // getUserData(0), not from the label, so the count restarts from 0 up to twice the
                    // match score.
                    int a = (Integer) game.getUserData(0);
                    int b = a * 2;
                    playNumber(lab_score, b, "");
                    if (game.prefs.getInteger("bestScore") < b)
                        game.prefs.putInteger("bestScore", b);
                    game.showToast(Assets.StringKeys.doubleright);
                } else {
                    // Hidden before the platform call, so it works once per showing; if the second
                    // callback runs, the button stays hidden until the next show.
                    free.setVisible(false);
                    // platform.log gets two callbacks: the first doubles, stores and saves the
                    // score, and the second only shows the adnoloading toast.
                    game.platform.log("rewardedVideo", new Runnable() {
                        @Override
                        public void run() {
                            int a = (Integer) game.getUserData(0);
                            int b = a * 2;
                            playNumber(lab_score, b, "");
                            if (game.prefs.getInteger("bestScore") < b)
                                game.prefs.putInteger("bestScore", b);
                            else
                                b = game.prefs.getInteger("bestScore");
                            game.showToast(Assets.StringKeys.doubleright);
                            // At this point b holds the larger of the doubled score and the stored
                            // best, e.g. a best of 5000 and a double of 4000 saves 5000.
                            game.platform.saveValue("battlefieldtank", b);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            game.showToast(Assets.StringKeys.adnoloading);
                        }
                    });
                }
            }
        });

        // Three star slots, each a star_bg with a star_top at the same spot; the tops are named
        // star0 to star2 so that show can find them with findActor.
        for (int i = 0; i < 3; i++) {
            builder = game.image(Assets.ImagePartAssets.star_bg);
            builder.setSize(70, 70);
            builder.touchOff();
            builder.setPosition(500 + (self().getWidth() + 10) * i, image.getY(Align.center), Align.left);
            builder.build();
            builder = game.image(Assets.ImagePartAssets.star_top);
            builder.setSize(70, 70);
            builder.touchOff();
            // A centred origin makes show's scale pop grow from the middle of the star.
            builder.setOrigin(Align.center);
            builder.setPosition(500 + (self().getWidth() + 10) * i, image.getY(Align.center), Align.left);
            builder.setName("star" + i);
            builder.build();
        }

        param.setFontSize(30);
        param.setBorderWidth(1);
        param.setFontColor(Color.valueOf("2eff00"));
        param.setOutlineColor(Color.valueOf("27d600"));
        builder3 = game.textImage(Assets.StringKeys.exp + ":", param);
        builder3.touchOff();
        builder3.setPosition(image.getX(), 200);
        Image expImage = builder3.build();

        builder4 = game.label("+1020");
        builder4.touchOff();
        builder4.setPosition(expImage.getRight() + 30, expImage.getY());
        lab_exp = builder4.build();
        ints.put(lab_exp, 0);

        param.setFontColor(Color.valueOf("f6ff00"));
        param.setOutlineColor(Color.valueOf("cad100"));
        builder3 = game.textImage(Assets.StringKeys.coin + ":", param);
        builder3.touchOff();
        // Placing its top-left corner at the exp caption's bottom-left puts the coin row directly
        // under exp; kills is placed the same way under lifetime.
        builder3.setPosition(expImage.getX(), expImage.getY(), Align.topLeft);
        image = builder3.build();

        builder4 = game.label("+1020");
        builder4.touchOff();
        builder4.setPosition(image.getRight() + 30, image.getY());
        lab_coin = builder4.build();
        ints.put(lab_coin, 0);

        param.setFontColor(Color.valueOf("5be6ff"));
        param.setOutlineColor(Color.valueOf("47adc0"));
        builder3 = game.textImage(Assets.StringKeys.lifetime + ":", param);
        builder3.touchOff();
        builder3.setPosition(400, expImage.getY());
        image = builder3.build();

        builder4 = game.label("05'22'");
        builder4.touchOff();
        builder4.setPosition(image.getRight() + 30, image.getY());
        lab_lifetime = builder4.build();

        param.setFontColor(Color.valueOf("00ff9c"));
        param.setOutlineColor(Color.valueOf("02c579"));
        builder3 = game.textImage(Assets.StringKeys.kills + ":", param);
        builder3.touchOff();
        builder3.setPosition(image.getX(), expImage.getY(), Align.topLeft);
        image = builder3.build();

        builder4 = game.label("+1020");
        builder4.touchOff();
        builder4.setPosition(image.getRight() + 30, image.getY());
        lab_kills = builder4.build();
        ints.put(lab_kills, 0);

        // A static cyan light in the lower middle, behind nothing interactive since it is
        // touch-off.
        builder2 = game.createActor(ImageLight.class, game, Assets.ImagePartAssets.cyanlight);
        builder2.touchOff();
        builder2.setPosition(getWidth() * 0.5f, getHeight() * 0.3f, Align.center);
        builder2.build();

        ActorBuilder<Button> buttonBuilder = game.button(Assets.ImagePartAssets.btnbtn);
        buttonBuilder.setPosition(getWidth() * 0.2f, 50, Align.bottom);
        buttonBuilder.addClickEffect();
        quit = buttonBuilder.addTo(this);
        builder4 = game.label(Assets.StringKeys.backmenu);
        builder4.setColor(Color.valueOf("880303"));
        quit.add(builder4.getActor());
        quit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.close);
                game.hideAllDialogs();
                game.setStage(StageMenu.class);
            }
        });

        buttonBuilder = game.button(Assets.ImagePartAssets.btnbtn);
        buttonBuilder.setPosition(getWidth() * 0.5f, 50, Align.bottom);
        buttonBuilder.addClickEffect();
        rank = buttonBuilder.addTo(this);
        builder4 = game.label(Assets.StringKeys.rank);
        builder4.setColor(Color.valueOf("880303"));
        rank.add(builder4.getActor());
        rank.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                game.platform.hideLoading();
            }
        });

        buttonBuilder = game.button(Assets.ImagePartAssets.btnbtn);
        buttonBuilder.setPosition(getWidth() * 0.8f, 50, Align.bottom);
        buttonBuilder.addClickEffect();
        replay = buttonBuilder.addTo(this);
        builder4 = game.label(Assets.StringKeys.replay);
        builder4.setColor(Color.valueOf("880303"));
        replay.add(builder4.getActor());
        replay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                game.hideAllDialogs();
                game.setStage(StageMenu.class);
                // Shown after switching to the menu stage, so replay goes straight into a new
                // match search started by that dialog's show.
                game.showDialog(DialogFindRoom.class);
            }
        });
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
        game.loadBanner();
        free.setVisible(AppState.selectedIndex == 2);
        rank.setVisible(AppState.selectedIndex == 2);

        // With rank visible in the middle, quit and replay sit at 20% and 80% of the width;
        // without it they move in to 30% and 70%. Because the mode can change between matches,
        // this is set on every show.
        if (AppState.selectedIndex == 2) {
            replay.setX(getWidth() * 0.8f, Align.center);
            quit.setX(getWidth() * 0.2f, Align.center);
        } else {
            replay.setX(getWidth() * 0.7f, Align.center);
            quit.setX(getWidth() * 0.3f, Align.center);
        }
        lab_gameModel.setText(AppState.selectedIndex == 2 ? Assets.StringKeys.qualifying : Assets.StringKeys.computerbattle);

        // getUserData(4) is compared against the slot index. Slots below it animate in and the rest are
        // hidden, so values above 3 show all three and 0 or less shows none.
        int stars = (Integer) game.getUserData(4);
        int i;
        for (i = 0; i < 3; i++) {
            final Image star = findActor("star" + i);
            if (i < stars) {
                star.setScale(0);
                star.setVisible(true);
                // Slot i waits 0.4 + (i + 1) * 0.6 seconds (1.0, 1.6 and 2.2 for slots 0 to 2),
                // fires a burst at its centre, then grows to 1.2, dips to 0.6 and settles at 1
                // over 0.6s.
                star.addAction(Actions.sequence(Actions.delay(0.4f + (i + 1) * 0.6f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        playStars(star.getX(Align.center), star.getY(Align.center));
                    }
                }), Actions.scaleTo(1.2f, 1.2f, 0.1f), Actions.scaleTo(0.6f, 0.6f, 0.2f), Actions.scaleTo(1, 1, 0.3f)));
            } else
                star.setVisible(false);
        }

        // Slots 0 to 3 hold score, exp, coin and kills; each cast unboxes an Integer, so a null or
        // non-Integer value throws here.
        i = (Integer) game.getUserData(0);
        playNumber(lab_score, i, "");
        i = (Integer) game.getUserData(1);
        playNumber(lab_exp, i, "+");
        i = (Integer) game.getUserData(2);
        playNumber(lab_coin, i, "+");
        i = (Integer) game.getUserData(3);
        playNumber(lab_kills, i, "");
        // Slot 5 is the lifetime in seconds, split below into minutes and the remaining seconds.
        i = (Integer) game.getUserData(5);

        // getUserData(5) is shown as zero-padded minutes:seconds, for example 322 gives "05:22". Minutes
        // are not capped, so 6000 gives "100:00".
        int minutes = i / 60;
        int seconds = i % 60;
        lab_lifetime.setText((minutes < 10 ? "0" : "") + minutes
                + ":" + (seconds < 10 ? "0" : "") + seconds);
    }
}
