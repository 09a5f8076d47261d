/*
 * Builds an About dialog with a close button, a shadowed title and a scrolling table of logo,
 * version and credit rows, with empty labels placed between the rows. init lays everything out
 * relative to the dialog's own width and height. The programmer credit row carries a hidden reward
 * that is driven by the steps counter, and show resets that counter each time the dialog opens.
 * When the reward triggers, its delayed check writes a flag to preferences, adds coins, flushes,
 * and then opens DialogGetCoin.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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

// 关于我们的

public class DialogAbout extends BaseDialog {


    /**
     * Content of the scroll pane; each table.row() starts a new row, so the entries stack
     * vertically in the order they are added.
     */
    private Table table;
    /**
     * Taps counted since the first tap of the current three-second window; 0 means no window is
     * open.
     */
    private int steps = 0;

    public DialogAbout (Game game) {
        super(game);
    }

    @Override
    public void init() {
        setBackground(Assets.ImagePartAssets.dialogbg);
        setShowActions(Transition.POPUP);
        setHideActions(Transition.POPUP);
    	ActorBuilder<Image> closebutton = game.image(Assets.ImagePartAssets.xx);
    	closebutton.addClickEffect();
    	// Top-right alignment at (width, height) puts the button's top-right corner on the
    	// dialog's top-right corner.
    	closebutton.setPosition(getWidth(), getHeight(),Align.top| Align.right);
        Image btn_close = closebutton.build();
        btn_close.addListener(new ClickListener(){
            @Override
			public void clicked (InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.close);
                game.hideDialog();
            }
        });
        // Outline colour equals the fill colour with a border width of 2, which thickens the
        // glyphs rather than outlining them.
        FontParameters fontParameters= new FontParameters(40);
		fontParameters.setFontColor(Color.valueOf("9dcafc"));
		fontParameters.setOutlineColor(fontParameters.getFontColor());
		fontParameters.setBorderWidth(2);

        // This copy is offset one unit right and down from title2 and tinted black, giving title2
        // a drop shadow.
        ActorBuilder<Image> title = game.textImage(Assets.StringKeys.aboutwe,fontParameters);
        title.setPosition(getWidth()*.5f+1,getHeight()-5-1,Align.top);
        title.touchOff();
        title.setColor(Color.BLACK);
        title.build();
    	ActorBuilder<Image> title2 = game.textImage(Assets.StringKeys.aboutwe,fontParameters);
        title2.setPosition(getWidth()*.5f,getHeight()-5,Align.top);
        title2.touchOff();
        title2.build();

        table = new Table();

        ActorBuilder<ScrollPane> scrollPane = game.scrollPane(table, Color.CLEAR);

        // Leaves a 30-unit margin on each side and 10 at the bottom; the top edge sits at
        // height-70, so a 600-high dialog gets a pane from y 10 to 530 below the title.
        scrollPane.setBounds(30,10,getWidth()-60,getHeight()-80);
        scrollPane.build();

        ActorBuilder<Image> logobuilder =  game.image(Assets.StringKeys.logo);
        logobuilder.touchOff();
        Image logo = logobuilder.getActor();
        table.add(logo);
        
        table.row();
        // Empty labels like this one act as vertical spacers between content rows.
        ActorBuilder<EffectLabel> lb1 = game.label("");
        lb1.touchOff();
        table.add(lb1.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb2 = game.label(Assets.StringKeys.version+"："+ game.getVersion());
        lb2.touchOff();
        table.add(lb2.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb3 = game.label("");
        lb3.touchOff();
        table.add(lb3.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb4 = game.label("[金]"+Assets.StringKeys.toucheggstudio);
        lb4.touchOff();
        table.add(lb4.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb5 = game.label("");
        lb5.touchOff();
        table.add(lb5.getActor());
        table.row();
        ActorBuilder<Image> lb6 = game.image(Assets.ImagePartAssets.velrotra_icon);
        lb6.touchOff();
        table.add(lb6.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb7 = game.label("");
        lb7.touchOff();
        table.add(lb7.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb8 = game.label("[金]http://www.novaworks.example");
        lb8.touchOff();
        table.add(lb8.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb9 = game.label("");
        lb9.touchOff();
        table.add(lb9.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb10 = game.label(Assets.StringKeys.planner+"："+"[黄绿]Nova Works");
        lb10.touchOff();
        table.add(lb10.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb11 = game.label("");
        lb11.touchOff();
        table.add(lb11.getActor());
        table.row();
        // Unlike the other rows, this label skips touchOff, and it is final so the listener and
        // the delayed Runnable can refer to it.
        final EffectLabel lab_cd = game.label(Assets.StringKeys.programmer+"："+"[黄绿]Nova Works").getActor();
        table.add(lab_cd);
        // Tapping this label more than nine times within three seconds grants a one-time coin reward
        if(!game.prefs.getBoolean("receivedrewards")) {
            lab_cd.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only the first tap of a window schedules a check on this dialog three
                    // seconds later; later taps just add to steps.
                    if (steps == 0) {
                        addAction(Actions.delay(3.0f,Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // At least 10 taps are needed: with 10 taps steps is 10 and the
                                // reward is granted, while with 9 taps steps drops back to 0 and
                                // the next tap opens a fresh window.
                                if (steps > 9) {
                                    // Removing the listeners stops further taps in this dialog
                                    // instance, and the stored flag covers future instances.
                                    lab_cd.clearListeners();
                                    game.prefs.putBoolean("receivedrewards", true);
                                    // A missing "coin" entry reads as 0, so the first reward
                                    // stores 200; flush persists the change before the coin dialog
                                    // opens.
                                    game.prefs.putInteger("coin", game.prefs.getInteger("coin") + 200);
                                    game.prefs.flush();
                                    game.showDialog(DialogGetCoin.class);
                                } else {
                                    steps = 0;
                                }
                            }
                        })));
                    }
                    // The increment comes after scheduling, so the tap that opens the window
                    // counts as 1.
                    steps++;
                }


            });
        }
        table.row();
        ActorBuilder<EffectLabel> lb12 = game.label("");
        lb12.touchOff();
        table.add(lb12.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb13 = game.label(Assets.StringKeys.drafter+"："+"[黄绿]Nova Works");
        lb13.touchOff();
        table.add(lb13.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb14 = game.label("");
        lb14.touchOff();
        table.add(lb14.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb15 = game.label(Assets.StringKeys.musicauthor+"："+"[黄绿]Nova Works");
        lb15.touchOff();
        table.add(lb15.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb17 = game.label("");
        lb17.touchOff();
        table.add(lb17.getActor());
        table.row();

        ActorBuilder<EffectLabel> lb18 = game.label(Assets.StringKeys.translator+"："+"[黄绿]Kit Example");
        lb18.touchOff();
        table.add(lb18.getActor());
        table.row();
        ActorBuilder<EffectLabel> lb19 = game.label("");
        lb19.touchOff();
        table.add(lb19.getActor());
        table.row();

        ActorBuilder<EffectLabel> lb16 = game.label("");
        lb16.touchOff();
        table.add(lb16.getActor());
        table.row();
    }

    /**
     * This hook and the others below except show do nothing for this dialog.
     */
    @Override
    public void pause() {
        
    }


    @Override
    public void show() {
        // Clears taps left from a previous opening so a new window starts from zero.
        steps = 0;
        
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
