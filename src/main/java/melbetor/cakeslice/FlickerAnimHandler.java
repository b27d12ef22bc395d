/*
 * Flashes a set of sprites by swapping each one's bitmap between a main and a flicker image, and
 * afterwards can open the game-over or times-up menu. startFlicker hands over the list and resets
 * two countdowns. update, called once per frame, counts them down, toggles the images every 6
 * updates and ends after 18 by restoring the main images and changing the menu.
 */
package melbetor.cakeslice;

import android.graphics.Bitmap;

import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.game_list.GameObject;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler;

public class FlickerAnimHandler {
    /**
     * Only imageWrapper.image is changed; the two bitmaps are the values it alternates between.
     */
    public static class FlickerInfo extends GameObject {
        public Sprite.ImageWrapper imageWrapper;
        public Bitmap mainImage, flickerImage;

        public FlickerInfo(Sprite.ImageWrapper imageWrapper, Bitmap mainImage, Bitmap flickerImage) {
            this.imageWrapper = imageWrapper;
            this.mainImage = mainImage;
            this.flickerImage = flickerImage;
        }
    }
    public static final int WAIT_LOOP_COUNT = 6;
    public static final int COLLISION_FLICKER_LOOP_COUNT = WAIT_LOOP_COUNT * 3;

    public enum SwapModeType {
        NONE, SWAP_TO_GAME_OVER, SWAP_TO_TIMES_UP
    }
    private SwapModeType swapModeType = SwapModeType.NONE;
    private int animWaitCounter = -1;
    private int totalAnimCounter = -1;
    private GameList<FlickerInfo> flickerInfos = null;

    public void startFlicker(GameList<FlickerInfo> flickerInfos, SwapModeType swapModeType) {
        // A flash still running on an earlier list is cut short by putting its main images back.
        if(this.flickerInfos != null) {
            for(FlickerInfo flickerInfo : this.flickerInfos) {
                flickerInfo.imageWrapper.image = flickerInfo.mainImage;
            }
        }

        this.flickerInfos = flickerInfos;
        animWaitCounter = WAIT_LOOP_COUNT;
        totalAnimCounter = COLLISION_FLICKER_LOOP_COUNT;
        this.swapModeType = swapModeType;
    }

    public boolean isSwapToGameEnd() {
        return (swapModeType == SwapModeType.SWAP_TO_GAME_OVER || swapModeType == SwapModeType.SWAP_TO_TIMES_UP);
    }

    public void update() {
        if (animWaitCounter <= 0 || totalAnimCounter <= 0 || flickerInfos == null) {
            return;
        }

        animWaitCounter--;
        totalAnimCounter--;

        // This is checked before the toggle, so update 18 restores the main images instead of
        // toggling. The -1 counters then make update return at once until startFlicker runs again.
        if (totalAnimCounter <= 0) {
            for(FlickerInfo flickerInfo : flickerInfos) {
                flickerInfo.imageWrapper.image = flickerInfo.mainImage;
            }
            animWaitCounter = -1;
            totalAnimCounter = -1;

            switch (swapModeType) {
                case SWAP_TO_GAME_OVER:
                    MenuHandler.get().setCurMenu(MenuHandler.MenuType.GAME_OVER_MENU);
                    break;
                case SWAP_TO_TIMES_UP:
                    MenuHandler.get().setCurMenu(MenuHandler.MenuType.TIMES_UP_MENU);
                    break;
            }

            swapModeType = SwapModeType.NONE;
        } else if (animWaitCounter <= 0) {
            // Starting from 6 and 18, update 6 shows the flicker image and update 12 brings the
            // main one back. The reference comparison works only if the holder was given exactly
            // mainImage.
            animWaitCounter = WAIT_LOOP_COUNT;

            for(FlickerInfo flickerInfo : flickerInfos) {
                if (flickerInfo.imageWrapper.image == flickerInfo.mainImage){
                    flickerInfo.imageWrapper.image = flickerInfo.flickerImage;
                } else {
                    flickerInfo.imageWrapper.image = flickerInfo.mainImage;
                }
            }
        }
    }
}
