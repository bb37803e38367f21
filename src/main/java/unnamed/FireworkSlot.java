/*
 * Holds one firework position and kind, and plays a salute sprite animation there. selectSprite
 * must run before launch, because launch uses animation directly. selectSprite loads each colour's
 * sprite lazily into GameScreen fields, so every slot of that colour shares one Sprite, and it
 * reuses the slot's Animation when one exists. launch centres the animation on the slot and
 * restarts it at frame 0, and stop hides it and rewinds it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * This class is intended for encapsulate animation-relative behavior
 * for fireworks launched at a given position
 */
public class FireworkSlot {

    public boolean active;
    public int kind;
    public Animation animation;
    public boolean started;

    /** position where the animation is to be displayed */
    public int posX, posY;

    private GameScreen assets;

    public FireworkSlot(GameScreen assets, int kind, int posX, int posY)
    {
        this.assets = assets;
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        active = false;
    }

    /**
     * Kinds 0 to 3 map to green, blue, yellow and red, and any other value falls back to green.
     * Each sprite is an 8-frame horizontal strip.
     */
    public void selectSprite()
    {
        switch (kind) {
            case 0:
            if (assets.greenSaluteSprite == null){
                assets.greenSaluteSprite = new Sprite("/icons/salGreen.png", 8, Sprite.HORIZONTAL_STRIP);
            }

            if (animation == null) animation = new Animation(assets.greenSaluteSprite);
            else animation.sprite = assets.greenSaluteSprite;
            break;
        case 1:
            if (assets.blueSaluteSprite == null){
                assets.blueSaluteSprite = new Sprite("/icons/salBlue.png", 8, Sprite.HORIZONTAL_STRIP);
            }

            if (animation == null) animation = new Animation(assets.blueSaluteSprite);
            else animation.sprite = assets.blueSaluteSprite;
            break;
        case 2:
            if (assets.yellowSaluteSprite == null){
                assets.yellowSaluteSprite = new Sprite("/icons/salYellow.png", 8, Sprite.HORIZONTAL_STRIP);
            }

            if (animation == null) animation = new Animation(assets.yellowSaluteSprite);
            else animation.sprite = assets.yellowSaluteSprite;
            break;
        case 3:
            if (assets.redSaluteSprite == null){
                assets.redSaluteSprite = new Sprite("/icons/salRed.png", 8, Sprite.HORIZONTAL_STRIP);
            }

            if (animation == null) animation = new Animation(assets.redSaluteSprite);
            else animation.sprite = assets.redSaluteSprite;
            break;
        default: //same as zero
            if (assets.greenSaluteSprite == null){
                assets.greenSaluteSprite = new Sprite("/icons/salGreen.png", 8, Sprite.HORIZONTAL_STRIP);
            }

            if (animation == null) animation = new Animation(assets.greenSaluteSprite);
            else animation.sprite = assets.greenSaluteSprite;
        }
    }

    public void launch()
    {
        // Both flags are set here, but stop clears only active, so started stays true after the
        // slot stops.
        active = true;
        started = true;
        animation.posX = posX;
        animation.posY = posY;
        // Centre anchoring puts the middle of the burst on the slot position rather than its
        // top-left corner.
        animation.anchor = Graphics.HCENTER | Graphics.VCENTER;
        animation.frame = 0;
        animation.visible = true;
        animation.start();
    }

    public void stop()
    {
        active = false;
        // Checks for null because stop can be called before selectSprite has created the
        // animation.
        if (animation != null) {
            animation.visible = false;
            animation.stop();
            animation.frame = 0;
        }
    }
}
