package app.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.stages.StageMenu;

import var3d.net.center.Game;

public class AppState {
    /**
     * Evaluated once when the class loads, so Gdx.app must already be set before AppState is first
     * touched.
     */
    public static final boolean isAndroid = (Gdx.app.getType() == Application.ApplicationType.Android);
    public static int experienceForLevel(int level){
        // The experience a level needs grows by 40 from 100: level 0 gives 100, level 3 gives 220.
        return level*40+100;
    }
    // half pi taken at float precision, squared and negated
    public static final double negSquaredHalfPi = -Math.pow(MathUtils.HALF_PI,2);
    public static StageMenu menuStage;
    public static Game gameInstance;
    public static final Color accentColor = Color.valueOf("b00101");
    public static final Array<Color> colorPalette = Array.with(Color.RED,Color.YELLOW,Color.GREEN,Color.CYAN,Color.ORANGE,Color.PINK);
    public static int selectedIndex = 0;
}
