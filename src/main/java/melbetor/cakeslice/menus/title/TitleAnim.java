/*
 * Makes a title sprite bob up and down around its starting centre Y. update moves the sprite by a
 * fixed step each call and reverses direction at two scaled units above or below the start. It
 * starts by moving in the +y direction.
 */
package melbetor.cakeslice.menus.title;

import melbetor.cakeslice.image.Sprite;

public class TitleAnim {
    private final static float TITLE_MOVE_SPEED = 0.15f;    // multiplied by scale
    private final static float TITLE_UP_DIST = 2f;          // multiplied by scale
    private float startTitleCenterY = -1f;
    private Sprite titleSprite = null;
    private boolean titleGoesUp = false;

    public TitleAnim(Sprite titleSprite){
        this.titleSprite = titleSprite;
        startTitleCenterY = titleSprite.getCenterY();
    }

    /**
     * This resets only the position, not the direction, so the next update keeps moving the way it
     * was going before the reset.
     */
    public void initCenterY(){
        titleSprite.setCenterY(startTitleCenterY);
    }

    /**
     * Each call moves the sprite by 0.15 × SCALE and clamps it at the limit before reversing. With
     * these constants the start-to-limit leg takes 14 calls, and a full sweep between the limits
     * takes 27.
     */
    public void update(){
        float yFix = TITLE_MOVE_SPEED * Sprite.SCALE;
        float curTitleY = titleSprite.getCenterY();
        if (titleGoesUp){
            titleSprite.setCenterY(curTitleY - yFix);
            if (titleSprite.getCenterY() <= startTitleCenterY - Sprite.SCALE * TITLE_UP_DIST) {
                titleSprite.setCenterY(startTitleCenterY - Sprite.SCALE * TITLE_UP_DIST);
                titleGoesUp = false;
            }
        }else{
            titleSprite.setCenterY(curTitleY + yFix);
            if (titleSprite.getCenterY() >= startTitleCenterY + Sprite.SCALE * TITLE_UP_DIST){
                titleSprite.setCenterY(startTitleCenterY + Sprite.SCALE * TITLE_UP_DIST);
                titleGoesUp = true;
            }
        }
    }

}
