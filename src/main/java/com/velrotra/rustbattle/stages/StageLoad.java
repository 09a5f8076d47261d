/*
 * Shows only a black background set in the constructor. Every hook is empty, and act is overridden
 * without calling super, so Dialog's per-frame act logic never runs here.
 */
package com.velrotra.rustbattle.stages;

import com.badlogic.gdx.graphics.Color;

import var3d.net.center.Dialog;
import var3d.net.center.Game;

public class StageLoad extends Dialog{
	public StageLoad(Game game) {
		super(game);
		setBackground(Color.BLACK);
	}


	@Override
	public void changing(float percent, float delta) {
		
	}
	@Override
	public void reStart() {
		
	}

	@Override
	public void init() {
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void back() {
		
	}

	@Override
	public void act(float d) {
		
	}

	@Override
	public void start() {
		
	}



}
