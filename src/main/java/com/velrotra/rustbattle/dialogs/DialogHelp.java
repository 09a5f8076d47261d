/*
 * Drives a step-by-step tutorial bar at the bottom of the screen. Each time it is shown, show()
 * reads the current step from game user data slot 0 and sets the matching hint text. It then
 * either advances the game stage's tutorial at once and makes that stage touchable so the player
 * can act, or waits for a tap anywhere on the root group before advancing. Step 12 also stores a
 * flag in preferences.
 */
package com.velrotra.rustbattle.dialogs;

import app.assets.Assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.velrotra.rustbattle.stages.StageGame;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

public class DialogHelp extends BaseDialog {

    private StageGame stageGame;
    private EffectLabel msg;

    /**
     * Read from user data in show(). Only 0 to 12 have a case; any other value keeps the previous
     * text and schedules nothing.
     */
    private int helpStep;
    /**
     * Kept in a field so the click handler can remove itself from the root group, which makes each
     * registration fire once.
     */
    private ClickListener listener;

    /**
     * Built once per dialog and appended only to the steps that wait for a tap.
     */
    private String clicContinue = "[黄绿](" + Assets.StringKeys.cliccontinue + ")";

    public DialogHelp(Game game) {
        super(game);
    }

    private void enabledStage() {
        stageGame.getRoot().setTouchable(Touchable.enabled);
    }

    /**
     * Wraps every argument in the [金] … [白] markup before calling game.format; for example,
     * format(help2, joystick) calls game.format(help2, "[金]" + joystick + "[白]"). With no
     * arguments the key is formatted as is.
     */
    private String format(String key, String... arg) {
        String[] newarg = new String[arg.length];
        for (int i = 0; i < arg.length; i++) {
            newarg[i] = "[金]" + arg[i] + "[白]";
        }
        return game.format(key, newarg);
    }

    /**
     * Advances without waiting. The stage is told the next step and its root is made touchable, so
     * the player can carry out what the hint asks.
     */
    private void nextStep(int step) {
        stageGame.helpStep(step);
        enabledStage();
    }

    /**
     * Unlike nextStep, this leaves the stage's touchability as it is. The tap is caught on the
     * root group, and the handler plays a sound before advancing.
     */
    private void nextStepOnClick(final int nextStep) {
        listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                game.getRootGroup().removeListener(listener);
                game.playSound(Assets.SoundAssets.button);

                stageGame.helpStep(nextStep);
            }
        };

        game.getRootGroup().addListener(listener);
    }

    @Override
    public void init() {
        setAlignment(Align.bottom);
        setBackground(Assets.ImagePartAssets.msgbg);

        setShowActions(Transition.MOVEUP);
        setHideActions(Transition.MOVEODOWN);

        setEndAlpha(0.1f);

        ActorBuilder<EffectLabel> msginstance = game.label("test");
        msginstance.setAlpha(0.9f);
        msginstance.setColor(Color.WHITE);
        msg = msginstance.addTo(this);
        msg.setAlignment(Align.center, Align.left);
        msg.setWidth(getWidth() - 80);
        msg.setWrap(true);
        msg.setPosition(getWidth() * 0.5f - game.getCenterOffset() * 0.5f, getHeight() * 0.5f, Align.center);

    }

    @Override
    public void show() {
        stageGame = game.getStage(StageGame.class);
        // Unboxing throws a NullPointerException if the slot holds null, and a ClassCastException
        // if it holds something other than an Integer.
        helpStep = (Integer) game.getUserData(0);
        switch (helpStep) {
            case 0:
                msg.setText(format(Assets.StringKeys.help0, Assets.StringKeys.app_name) + clicContinue);
                nextStepOnClick(1);
                break;
            case 1:
                msg.setText(format(Assets.StringKeys.help1, Assets.StringKeys.app_name) + clicContinue);
                nextStepOnClick(2);
                break;
            case 2:
                msg.setText(format(Assets.StringKeys.help2, Assets.StringKeys.joystick));
                nextStep(3);
                break;
            case 3:
                msg.setText(format(Assets.StringKeys.help3, Assets.StringKeys.missile));
                nextStep(4);
                break;
            case 4:
                // The only hint whose text is used directly instead of going through format.
                msg.setText(Assets.StringKeys.help4 + clicContinue);
                nextStepOnClick(5);
                break;
            case 5:
                msg.setText(format(Assets.StringKeys.help5, Assets.StringKeys.launchbutton));
                nextStep(6);
                break;
            case 6:
                msg.setText(format(Assets.StringKeys.help6, Assets.StringKeys.speedup));
                nextStep(7);
                break;
            case 7:
                msg.setText(format(Assets.StringKeys.help7, Assets.StringKeys.nitrogen) + clicContinue);
                nextStepOnClick(8);
                break;
            case 8:
                msg.setText(format(Assets.StringKeys.help8, Assets.StringKeys.nitrogen));
                nextStep(9);
                break;
            case 9:
                msg.setText(format(Assets.StringKeys.help9, Assets.StringKeys.timebomb));
                nextStep(10);
                break;
            case 10:
                msg.setText(format(Assets.StringKeys.help10, Assets.StringKeys.timebomb) + clicContinue);
                nextStepOnClick(11);
                break;
            case 11:
                msg.setText(format(Assets.StringKeys.help11, Assets.StringKeys.timebomb));
                nextStep(12);
                break;
            case 12:
                msg.setText(format(Assets.StringKeys.help12) + clicContinue);
                nextStepOnClick(13);
                // Reaching the last step sets the achieve0 preference to 1 and flushes it at once,
                // before the final tap.
                game.prefs.putInteger("achieve0", 1);
                game.prefs.flush();
                break;
        }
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
