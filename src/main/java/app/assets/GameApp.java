/*
 * Runs the game on the var3d Game base at a fixed 1334 by 750 size, with a default font of size 30
 * and kerning on. init publishes this object through AppState.gameInstance, then registers the
 * image folders, loads the Assets table, sets the loading and first stages, starts Bullet, builds
 * the trail material from the burningtrace image, and reads the price table. pause and resume pass
 * on to the current stage only while it is a StageGame.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageHead;
import com.velrotra.rustbattle.stages.StageLoad;

import var3d.net.center.Game;
import var3d.net.center.Platform;
import var3d.net.center.font.FontParameters;

public class GameApp extends Game {
    public Material trailMaterial;
    public int[][] priceTable;
    public Environment environment = new Environment();

    public GameApp(Platform platform){
        super(platform);
        setSize(1334,750);
        FontParameters fp = new FontParameters(30);
        fp.enableKerning();
        setDefaultFont(fp);
    }
    // each line of the price file holds six comma-separated integers
    private void loadPriceTable(){
        String s = Gdx.files.internal(Assets.ShopAssets.price).readString();
        // Java's split drops trailing empty strings, so a final newline adds no row. A blank line
        // in the middle, or a line with fewer than six fields, throws while parsing. Extra fields
        // are ignored, and trim removes a trailing \r. For example, "5,10,15,20,25,30" becomes the
        // row {5,10,15,20,25,30}.
        String[] lines = s.split("\n");
        priceTable = new int[lines.length][6];
        for (int i = 0; i < lines.length; i++) {
            String[] fields = lines[i].trim().split(",");
            priceTable[i][0] = Integer.parseInt(fields[0]);
            priceTable[i][1] = Integer.parseInt(fields[1]);
            priceTable[i][2] = Integer.parseInt(fields[2]);
            priceTable[i][3] = Integer.parseInt(fields[3]);
            priceTable[i][4] = Integer.parseInt(fields[4]);
            priceTable[i][5] = Integer.parseInt(fields[5]);
        }
    }
    private void initMaterials(){
        TextureAttribute t = TextureAttribute.createDiffuse(getTextureRegion(Assets.ImagePartAssets.burningtrace));
        BlendingAttribute b = new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        ColorAttribute c = ColorAttribute.createDiffuse(Color.WHITE);
        trailMaterial = new Material(t, b,c);
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
    }

    @Override
    public void init() {
        AppState.gameInstance = this;
        setImageFolders(new String[]{"image","imagepart"});
        loadAssets(Assets.class);
        setLoadingStage(StageLoad.class);
        setFirstStage(StageHead.class);
        // Bullet.init loads the native physics library, which must happen before any Bullet class
        // is used.
        Bullet.init();
        initMaterials();
        loadPriceTable();
    }
    @Override
    public void pause(){
        super.pause();
        // Other stages have no backDesk, so they only get the base pause; super runs first in both
        // pause and resume.
        if (getCurrentStage() instanceof StageGame){
            ((StageGame)getCurrentStage()).backDesk();
        }
    }
    @Override
    public void resume(){
        super.resume();
        if (getCurrentStage() instanceof StageGame){
            ((StageGame)getCurrentStage()).frontDesk();
        }
    }
}
