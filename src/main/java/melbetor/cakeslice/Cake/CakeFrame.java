/*
 * Keeps a cake's screen offset and original size, and draws its line sprites and then its point
 * sprites, so points appear on top of lines.
 */
package melbetor.cakeslice.Cake;

import android.graphics.Canvas;

import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.image.Sprite;

public class CakeFrame {

    private GameList<Sprite> lines = new GameList<>();
    private GameList<Sprite> points = new GameList<>();

    private Sprite cakeFrameSprite;

    private float cakeStartX;
    private float cakeStartY;
    private float originalWidth;
    private float originalHeight;

    public CakeFrame(Cake cake) {
        cakeStartX = cake.getStartX();
        cakeStartY = cake.getStartY();

        originalWidth = cake.getOriginalWidth();
        originalHeight = cake.getOriginalHeight();
    }

    public void draw(Canvas canvas)
    {
        for (Sprite line: lines) {
            line.draw(canvas);
        }

        for (Sprite point: points) {
            point.draw(canvas);
        }
    }
}
