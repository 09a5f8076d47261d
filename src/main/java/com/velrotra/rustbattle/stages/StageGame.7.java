package com.velrotra.rustbattle.stages;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import app.assets.AppState;
import app.assets.Assets;
import app.effects.PhysicsModelInstance;
import app.game.core.entities.Tank;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.actors.ActorNitrogen;
import com.velrotra.rustbattle.actors.ActorPropIcon;
import com.velrotra.rustbattle.dialogs.DialogHelp;
import var3d.net.center.ActorBuilder;
import var3d.net.center.Dialog;

/**
 * This stage holds the in-game controls. helpStep walks the player through them by dimming,
 * unlocking and pointing at each one.
 */
public class StageGame extends Dialog{
    public float mapSizeMax;

    public ActorNitrogen act_nitrogen;
    public Image img_speedUp;
    private TextButton btn_skip;

    private Button btn_prop0;
    private Button btn_prop1;
    public ActorPropIcon icon_prop0;

    private Touchpad touchpad;

    private Image img_shoot;
    private Image img_shoot_ext;
    public Image img_clipChange;
    private Image img_setting;
    private Image img_hand;//步骤动作
    private EventListener listener;

    public Array<PhysicsModelInstance> arrowArray=new Array<>();

    private Model model;
    public Tank tank;
    private float prefVaule;
    private RepeatAction actions4;
    private RepeatAction actions5;
    private RepeatAction actions9;
    private RepeatAction actions10;



    // Runs one tutorial step; does nothing unless AppState.selectedIndex is 0.
    public void helpStep(int step){
        // Each case is meant to run once, in the order the steps are numbered. Every setArgs call
        // carries that step's number ahead of showDialog.
        if(AppState.selectedIndex!=0){
            return;
        }
        switch (step){
            case 0:
                act_nitrogen.setPosition(-getCutWidth()+10,act_nitrogen.getY());

                for(int i=0;i<6;i++){
                    // The offsets run from +160 down to -160 in steps of 64 (i=0 gives +160, i=5
                    // gives -160). The six walls sit symmetrically around the map centre at
                    // z=1100.
                    createOneWall(mapSizeMax*0.5f - (i-2.5f)*64, 0, 1100);
                }

                // These ten arrows are created once here and reused by every later refushArrow
                // call.
                for (int i = 0; i <10 ; i++) {
                    PhysicsModelInstance arrow = new PhysicsModelInstance(model,"arrow");
                    arrowArray.add(arrow);
                }

                ActorBuilder<Image> actorBuilder = game.createBuilder(Assets.ImagePartAssets.hand);
                actorBuilder.center();
                actorBuilder.setVisible(false);
                actorBuilder.setZOrder(10);
                img_hand=actorBuilder.build();

                // The controls start dimmed and locked. Later steps restore each one to white once
                // the tutorial reaches it.
                touchpad.setTouchable(Touchable.disabled);
                touchpad.setColor(Color.DARK_GRAY);
                img_shoot.setColor(Color.DARK_GRAY);
                img_speedUp.setColor(Color.DARK_GRAY);
                btn_prop0.setColor(Color.DARK_GRAY);
                btn_prop1.setColor(Color.DARK_GRAY);
                img_setting.setVisible(false);

                game.setArgs(0);
                game.showDialog(DialogHelp.class);
                break;
            case 1:
                game.setArgs(1);
                game.showDialog(DialogHelp.class);
                break;
            case 2:
                game.setArgs(2);
                game.showDialog(DialogHelp.class);

                touchpad.setColor(Color.WHITE);
                touchpad.setTouchable(Touchable.enabled);
                break;
            case 3:
                touchpad.setColor(Color.WHITE);
                touchpad.setTouchable(Touchable.enabled);

                listener=new InputListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        // The removal goes through the listener field. It removes this listener
                        // only while no later step has reassigned that field.
                        touchpad.removeListener(listener);

                        img_hand.clearActions();
                        img_hand.setVisible(false);

                        game.getStage().addAction(Actions.delay(1.2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {

                                game.setArgs(3);
                                game.showDialog(DialogHelp.class);

                                // Prop 10 spawns at z=200, the spot that step 4's arrow keeps
                                // pointing to.
                                createOneProp(10,new Vector3(mapSizeMax*0.5f, 0, 200));
                            }
                        })));
                        return true;
                    }
                };

                touchpad.addListener(listener);

                // getX(1) and getY(1) take the touchpad's centre, and the hand's top-left corner
                // is pinned there.
                img_hand.setPosition(touchpad.getX(1)
                        ,touchpad.getY(1)
                        ,Align.topLeft);
                // Each press-and-drag cycle lasts 0.3+0.3+0.5+0.3+0.3 = 1.7 s. That matches the
                // 1.7 s colour cycle below, so the two loops stay in step.
                img_hand.addAction(forever(sequence(
                        Actions.scaleTo(1,1),
                        scaleTo(0.8f,0.8f,0.3f),
                        moveBy(10,80,0.3f),
                        delay(0.5f),
                        scaleTo(1,1,0.3f),
                        moveToAligned(touchpad.getX(1)
                                ,touchpad.getY(1)
                                ,Align.topLeft
                                ,0.3f)
                )));
                img_hand.addAction(forever(sequence(
                        Actions.color(Color.WHITE),
                        color(Color.LIGHT_GRAY,0.3f),
                        delay(0.8f),
                        color(Color.WHITE,0.3f),
                        delay(0.3f)
                )));
                img_hand.setVisible(true);

                break;
            case 4:
                // Polls every 0.1 s. finish() stops the forever loop once the condition holds, so
                // the dialog opens once.
                actions4=forever(delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        refushArrow(mapSizeMax*0.5f,200);
                        // The step completes only when reserveAmmo becomes positive.
                        if(tank.reserveAmmo>0){
                            actions4.finish();

                            coloseArrow();

                            img_hand.setPosition(img_clipChange.getX(1)
                                    ,img_clipChange.getY(1)
                                    ,Align.topLeft);
                            clicFastActions(4.0f);

                            game.setArgs(4);
                            game.showDialog(DialogHelp.class);
                        }

                    }
                })));

                game.getStage().addAction(actions4);

                break;
            case 5:

                actions5=forever(delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The step completes only when magazineAmmo becomes positive.
                        if(tank.magazineAmmo>0){
                            actions5.finish();

                            img_hand.clearActions();
                            img_hand.setVisible(false);

                            game.setArgs(5);
                            game.showDialog(DialogHelp.class);
                        }

                    }
                })));

                game.getStage().addAction(actions5);
                break;
            case 6:
                listener=new InputListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // The touch is detected on img_shoot_ext, while the hand is drawn over
                        // img_shoot.
                        img_shoot_ext.removeListener(listener);

                        img_hand.clearActions();
                        img_hand.setVisible(false);

                        game.getStage().addAction(Actions.delay(1.2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                game.setArgs(6);
                                game.showDialog(DialogHelp.class);

                                // This re-enables the speed-up control just before step 7 listens
                                // on it.
                                img_speedUp.setColor(Color.WHITE);
                            }
                        })));
                        return true;
                    }
                };
                img_shoot_ext.addListener(listener);
                img_hand.setPosition(img_shoot.getX(1)
                        ,img_shoot.getY(1)
                        ,Align.topLeft);

                clicFastActions(0.3f);
                break;
            case 7:
                // Gesture settings are a 20-unit tap square, 0.4 s between taps, a 2 s long press
                // and a 0.15 s fling delay. So a real long press fires after holding for 2 s.
                listener=new ActorGestureListener(20, 0.4f, 2, 0.15f) {

                    @Override
                    public boolean longPress (Actor actor, float x, float y) {
                        img_hand.clearActions();
                        img_hand.addAction(sequence(Actions.moveToAligned(act_nitrogen.getX(1)
                                        ,act_nitrogen.getY(1)
                                        ,Align.topLeft,0.5f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        clicFastActions(0.3f);
                                    }
                                })));

                        // After the first long press the listener is detached, so the dialog for
                        // step 7 opens only once per real press.
                        img_speedUp.removeListener(listener);

                        game.setArgs(7);
                        game.showDialog(DialogHelp.class);
                        return false;
                    }

                    @Override
                    public void touchDown(InputEvent event, float x, float y, int pointer, int button){
                        // This is a fallback: 5 s after any touch, longPress runs even if the
                        // finger lifted early. A real long press at 2 s clears this pending action
                        // through img_hand.clearActions().
                        img_hand.addAction(delay(5,Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // longPress ignores its actor and coordinates, so null and zeros
                                // are enough here.
                                longPress(null,0,0);
                            }
                        })));
                    }
                };

                img_speedUp.addListener(listener);

                img_hand.setPosition(img_speedUp.getX(1)
                        ,img_speedUp.getY(1)
                        ,Align.topLeft);
                clicFastActions(2.0f);
                break;
            case 8:
                // Wait 0.3 s before hiding the hand, spawning prop 22 at z=800 and opening the
                // next dialog.
                game.getStage().addAction(delay(0.3f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        img_hand.clearActions();
                        img_hand.setVisible(false);

                        createOneProp(22,new Vector3(mapSizeMax*0.5f, 0, 800));

                        game.setArgs(8);
                        game.showDialog(DialogHelp.class);
                    }
                })));

                break;
            case 9:
                // prefVaule is the baseline for the next poll. The loop ends only when nitro rises
                // between two polls 0.1 s apart. A drop just lowers the baseline.
                prefVaule=tank.nitro;
                actions9=forever(delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        refushArrow(mapSizeMax*0.5f,800);

                        if(tank.nitro>prefVaule){
                            actions9.finish();

                            coloseArrow();

                            // Prop 29 spawns at z=1000, where step 10's arrow points.
                            createOneProp(29,new Vector3(mapSizeMax*0.5f, 0, 1000));



                            game.setArgs(9);
                            game.showDialog(DialogHelp.class);
                        }
                        else{
                            prefVaule=tank.nitro;
                        }
                    }
                })));

                game.getStage().addAction(actions9);


                break;
            case 10:

                actions10=forever(delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        refushArrow(mapSizeMax*0.5f,1000);


                        // The step completes once icon_prop0 reports holding a prop. The prop
                        // buttons are then re-enabled.
                        if(icon_prop0.isHaveProp()){
                            coloseArrow();
                            actions10.finish();

                            btn_prop0.setColor(Color.WHITE);
                            btn_prop1.setColor(Color.WHITE);

                            game.setArgs(10);
                            game.showDialog(DialogHelp.class);
                        }
                    }
                })));
                game.getStage().addAction(actions10);

                break;
            case 11:
                img_hand.setPosition(btn_prop0.getX(1)
                        ,btn_prop0.getY(1)
                        ,Align.topLeft);
                clicFastActions(0.3f);

                // The dialog opens 0.5 s after the hand starts tapping over btn_prop0.
                game.getStage().addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setArgs(11);
                        game.showDialog(DialogHelp.class);
                    }
                })));
                break;
            case 12:

                listener=new InputListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        btn_prop0.removeListener(listener);

                        img_hand.clearActions();
                        img_hand.setVisible(false);

                        // As in steps 3 and 6, the next dialog waits 1.2 s after the touch.
                        game.getStage().addAction(Actions.delay(1.2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {

                                game.setArgs(12);
                                game.showDialog(DialogHelp.class);

                            }
                        })));
                        return true;
                    }
                };
                btn_prop0.addListener(listener);
                break;
            case 13:
                btn_skip.remove();
                game.enterScreen(StageMenu.class);
                game.clearStack();

                game.playMusic(Assets.Music.headmusic);
                // After leaving the tutorial, music starts on only about half of the runs, chosen
                // by MathUtils.randomBoolean.
                if(MathUtils.randomBoolean()){
                    game.music.play();
                }
                break;
        }


    }

}
