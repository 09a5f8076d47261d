/*
 * Builds the tank shop screen and keeps it in step with the player's saved preferences. init lays
 * out a header with avatar, name, level bar, experience and coins, then a scrolling grid of up to
 * eight tank cards read from a text file and the game's price table. A card click either selects
 * an owned or free tank, or routes an unowned one through level and coin checks. A passing
 * purchase ends in a buy dialog, which receives a stored Runnable plus message and id through game
 * data. reStart and resume re-read the preferences so the header, coins and buy labels stay
 * current after other screens change them.
 */
package com.velrotra.rustbattle.stages;

import app.assets.AppState;
import app.assets.Assets;
import app.assets.GameApp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.actors.ImageLight;
import com.velrotra.rustbattle.dialogs.DialogBuy;
import com.velrotra.rustbattle.dialogs.DialogNotEnoughGold;
import com.velrotra.rustbattle.dialogs.DialogNotEnoughLevel;
import com.velrotra.rustbattle.dialogs.DialogShopExplanation;

import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;
import var3d.net.center.font.FontParameters;

/**
 * Only one flag button, img_battle, exists. Selecting a tank re-parents it onto that card, and
 * scene2d's addActor detaches it from the previous card first.
 */
public class StageShop extends Dialog {
    private Image img_add;
    private EffectLabel lab_exp, lab_coin, lab_level, lab_nicName;
    private Image img_coin_bg, img_level_top;
    /**
     * Holds one buy button per built card, in id order. reStart indexes it by tank id, so it
     * relies on cards being appended in that order.
     */
    private Array<Button> btn_buys = new Array<>();
    /**
     * img_battle is the shared selected-tank flag, not a plain image, even though its name
     * suggests one.
     */
    private Button btn_head, img_battle;
    private Image img_head;
    private GameApp game;
    /**
     * The table's rows are the two card groups, and it is the content of the items scroll pane.
     */
    private Table table;

    /**
     * The cast assumes the Game passed in is always a GameApp, since prefs, platform and
     * priceTable are reached through that subtype.
     */
    public StageShop(Game game) {
        super(game);
        this.game = (GameApp) game;
    }

    @Override
    public void init() {
        setBackground(Assets.ImagePartAssets.menubg);
        // The bottom bar spans the full width and is pushed down by the cut height, so it sits on
        // the real screen edge rather than the stage edge.
        Image img_bottom = game.image(Assets.ImagePartAssets.bottom).touchOff().setWidth(getFullWidth()).setPosition(getWidth() * 0.5f, -getCutHeight(), Align.bottom).build();
        Image img_menu = game.image(Assets.ImagePartAssets.menu).touchOff().setPosition(-getCutWidth(), getCutAndHeight(), Align.topLeft).build();
        // img_xx is hidden but still laid out, because the nickname label and the shop title are
        // positioned from its bounds.
        Image img_xx = game.image(Assets.ImagePartAssets.xx).setPosition(-getCutWidth() + 13, getCutAndHeight() - 12, Align.topLeft).touchOff().setVisible(false).addClickEffect().build();
        Image img_icon_backhome = game.image(Assets.ImagePartAssets.backhome).setPosition(getRight(), getCutAndHeight() - 12, Align.topRight).addClickEffect().build();
        img_icon_backhome.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.close);
                game.setStage(StageMenu.class);
                // The loading view is hidden on only some returns: the saved level must exceed 5
                // and a random coin flip must come up true.
                if (game.prefs.getInteger("level") > 5 && MathUtils.randomBoolean()) {
                    game.platform.hideLoading();
                }
            }
        });
        btn_head = game.button(Assets.ImagePartAssets.headbg).touchOff().setPosition(-getCutWidth() + 12, getCutAndHeight() - 12, Align.topLeft).build();
        // The avatar is text drawn as an image from the saved "avatar" string, with an escaped
        // default when none is stored. reStart can later swap its drawable through refushAvatar.
        img_head = game.textImage(game.prefs.getString("avatar", "\uD83D\uDE3A"), new FontParameters(40)).touchOff().getActor();
        btn_head.add(img_head);
        FontParameters fontParameters = new FontParameters(35);
        fontParameters.setFontColor(Color.valueOf("9dcafc"));
        fontParameters.setOutlineColor(fontParameters.getFontColor());
        // The first copy is a black duplicate offset one pixel right and one down. Drawn before
        // the coloured copy, it acts as a drop shadow for the title.
        game.textImage(Assets.StringKeys.shop, fontParameters).setPosition(img_menu.getRight() - 100 + 1, img_xx.getY(Align.center) - 1 + 5, Align.right).touchOff().setColor(Color.BLACK).build();
        game.textImage(Assets.StringKeys.shop, fontParameters).setPosition(img_menu.getRight() - 100, img_xx.getY(Align.center) + 5, Align.right).touchOff().build();

        lab_nicName = game.label(game.prefs.getString("nicname", "You")).touchOff().setFontScale(0.6f).setPosition(img_xx.getRight() + 10, img_xx.getTop(), Align.topLeft).build();
        // The ellipsis takes effect with the fixed 150 px width below, so long nicknames are cut
        // to fit.
        lab_nicName.setEllipsis("...");
        lab_nicName.setWidth(150);
        int level = game.prefs.getInteger("level");
        lab_level = game.label("Lv:" + level).setFontScale(0.4f).touchOff().setPosition(lab_nicName.getX(), lab_nicName.getY() - 5, Align.topLeft).build();
        Image img_level1 = game.image(Assets.ImagePartAssets.level01).touchOff().setSize(107, 14).setPosition(lab_nicName.getX(), lab_level.getY(), Align.topLeft).build();
        img_level_top = game.image(Assets.ImagePartAssets.level02).touchOff().setSize(107, 14).setPosition(img_level1).build();
        int exp = game.prefs.getInteger("exp");
        int maxExp = AppState.experienceForLevel(level);
        // The bar fills in proportion to progress. For example, exp 30 of maxExp 120 gives scaleX
        // 0.25, showing a quarter of the 107 px bar.
        img_level_top.setScaleX((float) exp / maxExp);
        lab_exp = game.label(exp + "/" + maxExp).setFontScale(0.4f).touchOff().setPosition(img_level1.getRight(), lab_level.getY(), Align.bottomRight).setColor(Color.GREEN).setAlignment(Align.bottomRight).build();

        img_coin_bg = game.image(Assets.ImagePartAssets.coinbg).touchOff().setPosition(img_level1.getRight() + 80, img_menu.getY() + 55, Align.left).build();
        Image img_coin_icon = game.image(Assets.ImagePartAssets.iconcoin).touchOff().setSize(40, 40).setPosition(img_coin_bg.getX(), img_coin_bg.getY(Align.center), Align.center).build();
        img_add = game.image(Assets.ImagePartAssets.add).addClickEffect().setPosition(img_coin_bg.getRight(), img_coin_bg.getY(Align.center), Align.center).build();
        img_add.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                // platform.log receives two callbacks: the first grants the coins, the second only
                // shows a toast.
                game.platform.log("rewardedVideo", new Runnable() {
                    @Override
                    public void run() {
                        // Coins are re-read from prefs when the callback runs, not when it was
                        // created, so purchases made in between are not lost. The label and the
                        // stored value are both updated, then flushed.
                        int coin = game.prefs.getInteger("coin") + 50;
                        lab_coin.setText(coin + "");
                        game.prefs.putInteger("coin", coin);
                        game.prefs.flush();
                        game.showToast(game.format(Assets.StringKeys.getcoin, 50));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        game.showToast(Assets.StringKeys.adnoloading);
                    }
                });
            }
        });

        Image img_icon_help = game.image(Assets.ImagePartAssets.icon_helpyou).addClickEffect().setPosition(img_icon_backhome.getX() - 30, img_icon_backhome.getY(Align.center), Align.right).build();
        img_icon_help.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound(Assets.SoundAssets.button);
                game.showDialog(DialogShopExplanation.class);
            }
        });


        // lab_coin is created after the add-coin listener that refers to it. This is fine because
        // that listener runs only on a later click, but refushCoin must come after this line or it
        // would hit a null label.
        lab_coin = game.label("0").setPosition(img_coin_bg.getX(Align.center), img_coin_bg.getY(Align.center) - 3, Align.center).touchOff().setAlignment(Align.center).build();
        refushCoin();
        ImageLight img_starlight = game.wrap(new ImageLight(game.getTextureRegion(Assets.ImagePartAssets.starlingt))).touchOff().setOrigin(Align.center).setPosition(img_coin_icon.getRight() - 10, img_coin_icon.getTop() - 5, Align.center).build();
        // Spins the star glint 50 degrees every half second, endlessly.
        img_starlight.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(50, 0.5f))));

        img_battle = game.button(Assets.ImagePartAssets.skin_item_flag).touchOff().getActor();
        // diagonal "combat" ribbon on the flag of the selected tank
        Group group = game.group().touchOff().addTo(img_battle);
        EffectLabel lab_combat = game.label(Assets.StringKeys.combat).setFontScale(0.8f).touchOff().setColor(Color.valueOf("012d2a")).addTo(group);
        // The group is sized to its label and rotated about its own centre, so the -45 degree turn
        // pivots in place near the flag's middle.
        group.setSize(lab_combat.getWidth(), lab_combat.getHeight());
        group.setPosition(img_battle.getWidth() / 2 + 8, img_battle.getHeight() / 2 + 8, Align.center);
        group.setOrigin(Align.center);
        group.setRotation(-45);


        table = new Table();
        // The pane fills the gap between the top of the bottom bar and the bottom of the menu,
        // minus one pixel.
        ScrollPane itemsPane = game.scrollPane(table, Color.CLEAR).setBounds(getLeft(), img_bottom.getTop(), getRight() - getLeft(), img_menu.getY() - img_bottom.getTop() - 1).build();

        // Each line of the localized skin-name file is one tank name, indexed by tank id.
        String[] items = Gdx.files.internal("shop/" + Assets.StringKeys.skinname).readString().split("\n");
        // Two rows of four slots give ids 0 to 7. Ids at or beyond the number of names get no
        // card, and no entry in btn_buys.
        for (int i = 0; i < 2; i++) {
            Group item = game.group(itemsPane.getWidth(), 420).getActor();
            table.add(item);
            table.row();
            for (int j = 0; j < 4; j++) {
                final int id = i * 4 + j;
                if (id < items.length) {
                    // w is the spare width per slot once four 240 px cards are placed. With a
                    // width of 1280, w is 80, so cards start at x 40, 360, 680 and 1000.
                    float w = ((item.getWidth() - 240 * 4) / 4);
                    final Button card = game.button(Assets.ImagePartAssets.skin_item_frame).setPosition(w / 2 + j * (w + 240), 10)
                            .addClickEffect().addTo(item);
                    // The card matching the saved selection gets the flag at its top-right corner
                    // when the screen is built.
                    if (game.prefs.getInteger("selectsnake") == id) {
                        img_battle.setPosition(card.getWidth(), card.getHeight(), Align.topRight);
                        card.addActor(img_battle);
                    }
                    // The shared font parameters are reset for each card before its name images
                    // are built: size 20, white, no outline.
                    fontParameters.setFontSize(20);
                    fontParameters.setFontColor(Color.WHITE);
                    fontParameters.setOutlineColor(null);
                    final String name = items[id];
                    // As with the title, a dark grey copy one pixel right and down sits under the
                    // yellow name as a shadow.
                    game.textImage(name, fontParameters).setPosition(card.getWidth() / 2 + 1, 359, Align.bottom).touchOff().setColor(Color.DARK_GRAY).addTo(card);
                    game.textImage(name, fontParameters).setPosition(card.getWidth() / 2, 360, Align.bottom).touchOff().setColor(Color.YELLOW).addTo(card);
                    Image img_tank = game.image("shop/tank" + id + ".png").touchOff().setSize(self().getWidth() * 0.9f, self().getHeight() * 0.9f)
                            .setPosition(card.getWidth() / 2, card.getHeight() * 0.7f, Align.center).touchOff().addTo(card);
                    Image img_gradient = game.colorImage(card.getWidth(), 80, Color.valueOf("2b2e41")).touchOff().addTo(card);
                    final Button btn_buy = game.button(Assets.ImagePartAssets.btnbtn).setPosition(img_gradient.getX(Align.center), img_gradient.getY(Align.center), Align.center).touchOff().addTo(card);
                    btn_buys.add(btn_buy);
                    // price, speed, attack, defence, level limit, star
                    int[] tables = game.priceTable[id];
                    final int rate = tables[0];
                    int speed = tables[1];
                    int att = tables[2];
                    int safe = tables[3];
                    final int int_levelLimit = tables[4];
                    int star = tables[5];
                    Image img_box = game.colorImage(card.getWidth() - 10, 140, new Color(0, 0, 0, 0.8f)).touchOff().setPosition(5, 80).addTo(card);
                    Image img_icon_bar = game.image(Assets.ImagePartAssets.icon_box).setColor(Color.YELLOW).setSize(18, 18).touchOff().setPosition(30, 190, Align.bottom).addTo(card);
                    // Unlike the other bars, the star bar is halved. A star value of 4 gives 4/6 ×
                    // 0.5 ≈ 0.33, while a speed of 3 on the next bar gives 0.5.
                    game.image(Assets.ImagePartAssets.level03).setColor(img_icon_bar.getColor()).setSize(107, 18).setPosition(60, img_icon_bar.getY(Align.center), Align.left).addTo(card).setScaleX((float) star / 6 * 0.5f);
                    Image img_icon_bar_speed = game.image(Assets.ImagePartAssets.icon_speed).setColor(Color.GREEN).setSize(18, 18).touchOff().setPosition(30, img_icon_bar.getY() - 8, Align.top).addTo(card);
                    game.image(Assets.ImagePartAssets.level03).setColor(img_icon_bar_speed.getColor()).setSize(107, 18).setPosition(60, img_icon_bar_speed.getY(Align.center), Align.left).addTo(card).setScaleX((float) speed / 6);
                    Image img_icon_bar_att = game.image(Assets.ImagePartAssets.icon_att).setColor(Color.ORANGE).setSize(18, 18).touchOff().setPosition(30, img_icon_bar_speed.getY() - 8, Align.top).addTo(card);
                    game.image(Assets.ImagePartAssets.level03).setColor(img_icon_bar_att.getColor()).setSize(107, 18).setPosition(60, img_icon_bar_att.getY(Align.center), Align.left).addTo(card).setScaleX((float) att / 6);
                    Image img_icon_bar_safe = game.image(Assets.ImagePartAssets.icon_safe).setColor(Color.CYAN).setSize(18, 18).touchOff().setPosition(30, img_icon_bar_att.getY() - 8, Align.top).addTo(card);
                    game.image(Assets.ImagePartAssets.level03).setColor(img_icon_bar_safe.getColor()).setSize(107, 18).setPosition(60, img_icon_bar_safe.getY(Align.center), Align.left).addTo(card).setScaleX((float) safe / 6);
                    Image img_icon_star = game.image(Assets.ImagePartAssets.icon_star).setColor(Color.PINK).setSize(18, 18).touchOff()
                            .setPosition(30, img_icon_bar_safe.getY() - 8, Align.top).addTo(card);
                    game.label(game.format("level", int_levelLimit)).setColor(img_icon_star.getColor()).setStroke(self().getColor(), 0.2f).setFontScale(0.5f).setPosition(60, img_icon_star.getY(Align.center) - 3, Align.left).touchOff().addTo(card);
                    // A price of 0 counts as owned, as does a saved "isHave" flag. Only other
                    // tanks show the price with a coin icon.
                    if (rate != 0 && !game.prefs.getBoolean("isHave" + id)) {
                        btn_buy.add(game.label(rate + "  ").touchOff().getActor()
                                , game.image(Assets.ImagePartAssets.iconcoin).touchOff().getActor());
                    } else {
                        btn_buy.add(game.label(Assets.StringKeys.owned).touchOff().getActor());
                    }

                    card.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // This is the same ownership rule as the button label. Such tanks are
                            // just selected: the flag moves, a light flashes and the id is saved
                            // as "selectsnake".
                            if (game.prefs.getBoolean("isHave" + id) || rate == 0) {
                                game.playSound(Assets.SoundAssets.jinshusheng);
                                img_battle.setPosition(card.getWidth(), card.getHeight(), Align.topRight);
                                createPropLight(card, card.getWidth() * 0.5f, card.getHeight() * 0.65f);
                                card.addActor(img_battle);
                                game.prefs.putInteger("selectsnake", id);
                                game.prefs.flush();
                            } else {
                                // The level check comes before the coin check. A tank that is both
                                // too high-level and too expensive only reports the level problem.
                                if (game.prefs.getInteger("level") < int_levelLimit) {
                                    game.setUserData((Object[]) new String[]{Assets.StringKeys.nolevel});
                                    game.showDialog(DialogNotEnoughLevel.class);
                                } else if (game.prefs.getInteger("coin") < rate) {
                                    game.showDialog(DialogNotEnoughGold.class);
                                } else {
                                    // The purchase itself is deferred. DialogBuy is expected to
                                    // read "buyrunnable", "buymsg" and "buyid" from game data, and
                                    // running the Runnable marks the tank owned, charges the
                                    // price, selects it and relabels its button.
                                    game.setData("buyrunnable", new Runnable() {
                                        @Override
                                        public void run() {
                                            game.showToast(Assets.StringKeys.buysuccses);
                                            game.prefs.putBoolean("isHave" + id, true);
                                            // The balance is read again at run time, so the
                                            // deduction uses the current coin count rather than
                                            // the one checked at click time.
                                            Integer coin = game.prefs.getInteger("coin");
                                            game.prefs.putInteger("coin", coin - rate);
                                            img_battle.setPosition(card.getWidth(), card.getHeight(), Align.topRight);
                                            createPropLight(card, card.getWidth() * 0.5f, card.getHeight() * 0.65f);
                                            card.addActor(img_battle);
                                            game.prefs.putInteger("selectsnake", id);
                                            game.prefs.flush();
                                            // The price children are cleared before the owned
                                            // label is added, so the button never shows both.
                                            btn_buy.clearChildren();
                                            btn_buy.add(game.label(Assets.StringKeys.owned).touchOff().getActor());
                                            lab_coin.setText((coin - rate) + "");
                                        }
                                    });
                                    // Price and name are wrapped in colour markup tags. trim
                                    // removes surrounding whitespace, such as a carriage return
                                    // left over from the newline split.
                                    game.setData("buymsg", game.format(Assets.StringKeys.buymsg, "[#f9df06]" + rate + "[#ffffff]", "[#45f8ef]" + name.trim() + "[#ffffff]"));
                                    game.setData("buyid", id);
                                    game.showDialog(DialogBuy.class);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds a temporary rotating glow centred at (x, y) on the given parent. Each call creates a
     * new actor, so repeated clicks stack overlapping glows.
     */
    private void createPropLight(Group parent, float x, float y) {
        ImageLight props_light = game.wrap(new ImageLight(game.getTextureRegion(Assets.ImageAssets.yellowlight)))
                .setSize(200, 200).setOrigin(Align.center).setPosition(x, y, Align.center).addTo(parent);
        props_light.addAction(Actions.forever(Actions.rotateBy(70, 1)));
        // The glow starts invisible, fades in over 0.2 s, holds 0.5 s, fades out over 1 s and then
        // removes itself. The endless rotation therefore stops affecting the screen after about
        // 1.7 s.
        props_light.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.2f), Actions.delay(0.5f),
                Actions.alpha(0, 1), Actions.removeActor()));
    }

    /**
     * Shows the saved coin count, defaulting to 0 when none is stored.
     */
    private void refushCoin() {
        lab_coin.setText(game.prefs.getInteger("coin") + "");
    }

    @Override
    public void back() {

    }


    @Override
    public void reStart() {
        // Recomputes coins, level, the experience text and the bar scale from prefs, the same way
        // init does, since other screens may have changed them.
        refushCoin();
        int level = game.prefs.getInteger("level");
        int exp = game.prefs.getInteger("exp");
        int maxExp = AppState.experienceForLevel(level);
        lab_exp.setText(exp + "/" + maxExp);
        lab_level.setText("Lv:" + level);
        img_level_top.setScaleX((float) exp / maxExp);
        // Another screen can pass a new avatar as the first user-data item. It is applied only
        // when user data exists and that item is a Drawable.
        if (game.getUserData() != null && game.getUserData(0) instanceof Drawable) {
            refushAvatar(((Drawable) game.getUserData(0)));
        }
        int sel_id = game.prefs.getInteger("selectsnake");
        // The loop walks fixed ids 0 to 7 and reads btn_buys and priceTable at each index.
        for (int i = 0; i < 8; i++) {
            Button but = btn_buys.get(i);
            int rate = game.priceTable[i][0];
            boolean ishave = game.prefs.getBoolean("isHave" + i);
            // Buttons switch to the owned label only when that tank is owned or free. Buttons
            // still showing a price are left alone, and the selected tank's button is skipped.
            if (sel_id != i) {
                if (ishave || rate == 0) {
                    but.clearChildren();
                    but.add(game.label(Assets.StringKeys.owned).touchOff().getActor());
                }
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // On resume only the coin label is refreshed, because coins are the value most likely
        // changed outside the game.
        refushCoin();
    }

    @Override
    public void start() {

    }

    @Override
    public void changing(float percent, float delta) {

    }

    /**
     * Replaces only the avatar image's drawable; the head button keeps its background.
     */
    public void refushAvatar(Drawable draw) {
        img_head.setDrawable(draw);
    }
}
