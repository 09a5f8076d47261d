/*
 * Shows a legend dialog that pairs five shop icons with the stat each one stands for. init() lays
 * out the close icon, a shadowed title and a scroll pane. It then fills the pane's table with one
 * row per icon, each row a framed icon followed by its name. Nothing changes after init(), so
 * show() and the other hooks do nothing.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;
import var3d.net.center.font.FontParameters;

public class DialogShopExplanation extends BaseDialog {
    /**
     * Content table inside the scroll pane; each legend row is added to it.
     */
    private Table table;

    public DialogShopExplanation(Game game) {
        super(game);
    }

    @Override
    public void init() {
        setBackground(Assets.ImagePartAssets.dialogbg);
        setShowActions(Transition.POPUP);
        setHideActions(Transition.POPUP);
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
        ActorBuilder<Image> iconBuilder = game.textImage(Assets.StringKeys.iconmean, fontParameters);
        // Black shadow copy of the title, offset one pixel and built first so that the coloured
        // copy below draws over it.
        iconBuilder.setPosition(getWidth() * 0.5f + 1, getHeight() - 5 - 1, Align.top);
        iconBuilder.touchOff();
        iconBuilder.setColor(Color.BLACK);
        iconBuilder.build();

        iconBuilder = game.textImage(Assets.StringKeys.iconmean, fontParameters);
        iconBuilder.setPosition(getWidth() * 0.5f, getHeight() - 5, Align.top);
        iconBuilder.touchOff();
        iconBuilder.build();

        table = new Table();
        ActorBuilder<ScrollPane> pane_builder = game.scrollPane(table, Color.CLEAR);
        // The pane starts 10 px above the bottom and stops 70 px short of the top, which leaves
        // room for the title. It is 30 px in from each side.
        pane_builder.setBounds(30, 10, getWidth() - 60, getHeight() - 80);
        pane_builder.build();
        String[] icons = new String[]{
                Assets.ImagePartAssets.icon_box,
                Assets.ImagePartAssets.icon_speed,
                Assets.ImagePartAssets.icon_att,
                Assets.ImagePartAssets.icon_safe,
                Assets.ImagePartAssets.icon_star,
        };
        // Parallel to icons by index. The loop runs to icons.length, so this array needs at least
        // as many entries.
        String[] names = new String[]{
                Assets.StringKeys.clipcapacity,
                Assets.StringKeys.speedmax,
                Assets.StringKeys.attrack,
                Assets.StringKeys.defense,
                Assets.StringKeys.levelrequirement
        };
        for (int i = 0; i < icons.length; i++) {
            // Each row is 2 px narrower than the pane's width (getWidth() - 60) and 150 px tall.
            ActorBuilder<Group> g_builder = game.group(getWidth() - 62, 150);
            g_builder.touchOff();
            Group group = g_builder.getActor();
            ActorBuilder<Button> b_builder = game.button(Assets.ImageAssets.btnprop);
            b_builder.setSize(90, 90);
            // A 90 px button at y = 30 in a 150 px group is vertically centred: (150 - 90) / 2 =
            // 30.
            b_builder.setY(30);
            b_builder.touchOff();
            Button btn = b_builder.addTo(group);
            iconBuilder = game.image(icons[i]);
            iconBuilder.touchOff();
            btn.add(iconBuilder.getActor());
            ActorBuilder<EffectLabel> l_builder = game.label("[金]" + names[i]);
            l_builder.setFontScale(0.9f);
            l_builder.touchOff();
            // The label starts 10 px right of the icon frame and is centred on the frame's
            // vertical middle.
            l_builder.setPosition(btn.getRight() + 10f, btn.getY(Align.center), Align.left);
            l_builder.addTo(group);
            table.add(group);
            // row() after every add puts each group on its own line, so the entries stack down the
            // scrollable list.
            table.row();
        }
    }

    @Override
    public void show() {
    }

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
