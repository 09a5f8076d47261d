/*
 * Builds the in-game settings dialog: seven checkboxes, a close icon, a shutdown note and a quit
 * button whose action depends on the current stage. init() creates and lays out every widget once
 * and attaches click listeners that write each choice straight to game.prefs or to the game's
 * sound and music switches. show() runs on each opening and re-reads those stored values into the
 * checkboxes, so the prefs keys used in the listeners and in show() must stay identical. The
 * high-definition box also swaps the diffuse texture on every material of the shared model.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.AppState;
import app.assets.Assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageMenu;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;
import var3d.net.center.font.FontParameters;

public class DialogSet extends BaseDialog {

    /**
     * Cached diffuse attribute for the low-detail texture, built on the first switch to low detail
     * and reused after that.
     */
    private TextureAttribute textureAttribute_mini;
    private CheckBox che_shadow;
    private CheckBox che_sound, che_music, che_high_definition, che_habit, che_trackMark, che_autoKill;
    private Button quit;
    /**
     * Cached diffuse attribute for the full-detail texture, created lazily the first time high
     * definition is switched on.
     */
    private TextureAttribute textureAttribute;
    /**
     * Model fetched in init(); the HD listener edits its materials in place.
     */
    private Model model;

    public DialogSet(Game game) {
        super(game);
    }

    @Override
    public void init() {
        // The model must be loaded before any HD click, since the listener reads model.materials
        // without a null check.
        model = game.getModel(Assets.ModelAssets.model);
        setShowActions(Transition.MOVEODOWN);
        setHideActions(Transition.MOVEODOWN);
        setBackground(Assets.ImagePartAssets.dialogbg);

        ActorBuilder<Image> xxBuilder = game.image(Assets.ImagePartAssets.xx);
        xxBuilder.addClickEffect();
        xxBuilder.setPosition(getWidth(), getHeight(), Align.topRight);
        xxBuilder.build().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.close);
                game.hideDialog();
            }
        });

        FontParameters fontParameters = new FontParameters(40);
        fontParameters.setFontColor(Color.valueOf("9dcafc"));
        fontParameters.setOutlineColor(fontParameters.getFontColor());
        fontParameters.setBorderWidth(2);
        //title
        ActorBuilder<Image> actorBuilder = game.textImage(Assets.StringKeys.set, fontParameters);
        actorBuilder.setPosition(getWidth() * 0.5f + 1, getHeight() - 5 - 1, Align.top);
        actorBuilder.touchOff();
        actorBuilder.setColor(Color.BLACK);
        actorBuilder.build();

        actorBuilder = game.textImage(Assets.StringKeys.set, fontParameters);
        actorBuilder.setPosition(getWidth() * 0.5f, getHeight() - 5, Align.top);
        actorBuilder.touchOff();
        actorBuilder.build();

        ActorBuilder<CheckBox> builder;
        ActorBuilder<EffectLabel> e_builder;
        //shadow
        builder = game.createCheckBox(Assets.ImagePartAssets.setting_btn_normal, Assets.ImagePartAssets.setting_btn_select);
        // Left column anchor: the box's top-left corner sits 80 px in and 100 px below the dialog
        // top. Each later box in the column is placed 20 px under the previous box's bottom edge.
        builder.setPosition(80, getHeight() - 100, Align.topLeft);
        che_shadow = builder.build();
        e_builder = game.label(Assets.StringKeys.shadow);
        e_builder.touchOff();
        // The label is a child of the checkbox, so its coordinates are local: 20 px past the box's
        // right edge and centred on its height. Clicks on the label text need no separate handling
        // because touch is off for it.
        e_builder.setPosition(che_shadow.getWidth() + 20f, che_shadow.getHeight() * 0.5f, Align.left);
        e_builder.addTo(che_shadow);
        che_shadow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                // Flushed on every click, so the choice is persisted at once rather than at
                // shutdown.
                game.prefs.putBoolean("isshadow", che_shadow.isChecked());
                game.prefs.flush();
            }
        });

        //sound
        builder = game.createCheckBox(Assets.ImagePartAssets.setting_btn_normal, Assets.ImagePartAssets.setting_btn_select);
        // getY() is the previous box's bottom edge and Align.topLeft places the new box's top
        // there minus 20. With a 60 px box whose top is at 300, the bottom is at 240 and the next
        // box starts at 220.
        builder.setPosition(80, che_shadow.getY() - 20, Align.topLeft);
        che_sound = builder.build();
        e_builder = game.label(Assets.StringKeys.sound);
        e_builder.touchOff();
        e_builder.setPosition(che_sound.getWidth() + 20f, che_sound.getHeight() * 0.5f, Align.left);
        e_builder.addTo(che_sound);
        che_sound.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                game.setSound(che_sound.isChecked());
            }
        });

        //music
        builder = game.createCheckBox(Assets.ImagePartAssets.setting_btn_normal, Assets.ImagePartAssets.setting_btn_select);
        builder.setPosition(80, che_sound.getY() - 20, Align.topLeft);
        che_music = builder.build();
        e_builder = game.label(Assets.StringKeys.music);
        e_builder.touchOff();
        e_builder.setPosition(che_music.getWidth() + 20f, che_music.getHeight() * 0.5f, Align.left);
        e_builder.addTo(che_music);
        che_music.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                // The music flag is updated first, and only then is the menu track requested, so
                // playback follows the box's new state.
                game.setMusic(che_music.isChecked());
                game.playMusic(Assets.SoundAssets.headmusic);
            }
        });

        //lefthabit
        builder = game.createCheckBox(Assets.ImagePartAssets.setting_btn_normal, Assets.ImagePartAssets.setting_btn_select);
        builder.setPosition(80, che_music.getY() - 20, Align.topLeft);
        che_habit = builder.build();
        e_builder = game.label(Assets.StringKeys.habit);
        e_builder.touchOff();
        e_builder.setPosition(che_habit.getWidth() + 20f, che_habit.getHeight() * 0.5f, Align.left);
        e_builder.addTo(che_habit);
        che_habit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                game.prefs.putBoolean("ishabitleft", che_habit.isChecked());
                game.prefs.flush();
            }
        });

        //track mark
        builder = game.createCheckBox(Assets.ImagePartAssets.setting_btn_normal, Assets.ImagePartAssets.setting_btn_select);
        // Second column, starting at the same height as the shadow box but at x = 500.
        builder.setPosition(500, getHeight() - 100, Align.topLeft);
        che_trackMark = builder.build();
        e_builder = game.label(Assets.StringKeys.trackmark);
        e_builder.touchOff();
        e_builder.setPosition(che_trackMark.getWidth() + 20f, che_trackMark.getHeight() * 0.5f, Align.left);
        e_builder.addTo(che_trackMark);
        che_trackMark.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                game.prefs.putBoolean("istrackmark", che_trackMark.isChecked());
                game.prefs.flush();
            }
        });

        //auto kill
        builder = game.createCheckBox(Assets.ImagePartAssets.setting_btn_normal, Assets.ImagePartAssets.setting_btn_select);
        builder.setPosition(500, che_trackMark.getY() - 20, Align.topLeft);
        che_autoKill = builder.build();
        e_builder = game.label(Assets.StringKeys.autokill);
        e_builder.touchOff();
        // The offset reuses the track-mark box's size; this matches only while both boxes come
        // from the same two images.
        e_builder.setPosition(che_trackMark.getWidth() + 20f, che_trackMark.getHeight() * 0.5f, Align.left);
        e_builder.addTo(che_autoKill);
        che_autoKill.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                game.prefs.putBoolean("isautokill", che_autoKill.isChecked());
                game.prefs.flush();
            }
        });
        //hd
        builder = game.createCheckBox(Assets.ImagePartAssets.setting_btn_normal, Assets.ImagePartAssets.setting_btn_select);
        builder.setPosition(500, che_autoKill.getY() - 20, Align.topLeft);
        che_high_definition = builder.build();
        e_builder = game.label(Assets.StringKeys.highdefinition);
        e_builder.touchOff();
        e_builder.setPosition(che_high_definition.getWidth() + 20f, che_high_definition.getHeight() * 0.5f, Align.left);
        e_builder.addTo(che_high_definition);
        che_high_definition.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                game.prefs.putBoolean("ishd", che_high_definition.isChecked());
                game.prefs.flush();
                //change hd quality
                Array<com.badlogic.gdx.graphics.g3d.Material> materials = model.materials;
                if (che_high_definition.isChecked()) {
                    if (textureAttribute == null) {
                        Texture texture = game.getTextureRegion(Assets.ModelAssets.model_png).getTexture();
                        textureAttribute = TextureAttribute.createDiffuse(texture);
                    }
                    for (Material m : materials) {
                        m.set(textureAttribute);
                    }
                    // quit is visible only while the game stage is current (see show()), and only
                    // then is the running stage told to change detail.
                    if (quit.isVisible()) {
                        game.getStage(StageGame.class).changeHD(true);
                    }
                } else {
                    if (textureAttribute_mini == null) {
                        Texture texture = game.getTextureRegion(Assets.ModelAssets.model_mini).getTexture();
                        textureAttribute_mini = TextureAttribute.createDiffuse(texture);
                    }
                    for (Material m : materials) {
                        m.set(textureAttribute_mini);
                    }
                    if (quit.isVisible()) {
                        game.getStage(StageGame.class).changeHD(false);
                    }
                }
            }
        });
        //shutdown label
        e_builder = game.label(Assets.StringKeys.shutdown);
        e_builder.setFontScale(0.7f);
        e_builder.setPosition(getWidth() * 0.5f, 60, Align.bottom);
        e_builder.touchOff();
        e_builder.setColor(Color.LIGHT_GRAY);
        e_builder.build();
        //quit button
        ActorBuilder<Button> b_builder = game.button(Assets.ImagePartAssets.btnbtn);
        // Vertically centred on the lowest box of the left column, at three quarters of the dialog
        // width.
        b_builder.setPosition(getWidth() * 0.75f, che_habit.getY(Align.center), Align.center);
        b_builder.addClickEffect();
        quit = b_builder.addTo(this);
        ActorBuilder<EffectLabel> l_builder = game.label(Assets.StringKeys.quit);
        l_builder.setColor(Color.valueOf("880303"));
        quit.add(l_builder.getActor());
        quit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                // When selectedIndex is 2, the click opens the confirmation dialog instead of
                // leaving the game stage directly.
                if (AppState.selectedIndex == 2) {
                    game.showDialog(DialogQuit.class);
                } else {
                    // The stack entry is popped before switching to the menu. hideDialog then closes
                    // this dialog.
                    game.stack.pop();
                    game.setStage(StageMenu.class);
                    game.hideDialog();
                }
            }
        });

    }

    @Override
    public void show() {
        // Every box is re-synced from stored values on each opening, so clicks made while the
        // dialog was hidden cannot leave a stale state.
        che_music.setChecked(game.isMusicOn());
        che_sound.setChecked(game.isSoundOn());
        che_shadow.setChecked(game.prefs.getBoolean("isshadow", true));
        che_autoKill.setChecked(game.prefs.getBoolean("isautokill", true));
        che_high_definition.setChecked(game.prefs.getBoolean("ishd", true));
        che_habit.setChecked(game.prefs.getBoolean("ishabitleft", true));
        // Track marks default to on everywhere except Android; the other stored options default to
        // on.
        che_trackMark.setChecked(game.prefs.getBoolean("istrackmark", Gdx.app.getType() != Application.ApplicationType.Android));
        // The visibility set here is what decides both the quit button and the HD listener's call
        // into StageGame.
        quit.setVisible(game.getCurrentStage() == game.getStage(StageGame.class));
        // The HD option is offered only outside the game stage, the reverse of the quit button.
        che_high_definition.setVisible(!quit.isVisible());
    }

    /**
     * Stored settings are flushed when clicked, so nothing is pending when the game pauses; the
     * lifecycle hooks here stay empty.
     */
    @Override
    public void pause() {
    }

    @Override
    public void reStart() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void start() {
    }
}
