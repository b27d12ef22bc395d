/*
 * Builds bitmaps of text from a pixel font sheet, in three colours. loadImages decodes the sheet
 * once and cuts one small bitmap per supported character and colour into the shared static table;
 * createCenterTextBitmap reads that table, so it must be called after loadImages. The layout pass
 * groups glyphs into words and words into lines, wrapping a whole word when a line reaches
 * maxWidth. Each finished line is joined into its own bitmap, and the lines are then centred
 * horizontally and stacked into a single bitmap.
 */
package melbetor.cakeslice.menus.title;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import melbetor.cakeslice.MainPanel;
import melbetor.cakeslice.R;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;

public class TextCreator {
    /**
     * Indexed by colour ordinal, then by character code. Only 'A'–'Z' and '0'–'9' are ever filled;
     * every other slot stays null, and the layout code treats a null glyph as a word break.
     */
    private static Bitmap[][] textBitmaps = new Bitmap[TextColor.values().length][256];

    public enum TextColor { BLACK, WHITE, BLACK_SHINE }

    public static void loadImages(MainPanel mainPanel){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding without density scaling keeps the sheet at its real pixel size, so the fixed
        // cut coordinates below line up with the glyphs.
        options.inScaled = false;

        Bitmap mainBitmap = BitmapFactory.decodeResource(mainPanel.getResources(), R.drawable.small_font, options);

        // Each colour band sits 12 pixels below the previous one on the sheet; BLACK_SHINE glyphs
        // are cut one pixel taller to include their highlight row.
        loadTextBitmaps(mainBitmap, TextColor.BLACK, 0, 0);
        loadTextBitmaps(mainBitmap, TextColor.WHITE, 12, 0);
        loadTextBitmaps(mainBitmap, TextColor.BLACK_SHINE, 24, 1);
    }

    private static void loadTextBitmaps(Bitmap mainBitmap, TextColor textColor, int startY, int highlightHeight){
        Images images = Images.get();
        textBitmaps[textColor.ordinal()][65] = images.cutBitmap(mainBitmap, 0, startY + 0, 4, highlightHeight + 5);   // A
        textBitmaps[textColor.ordinal()][66] = images.cutBitmap(mainBitmap, 5, startY + 0, 4, highlightHeight + 5);   // B
        textBitmaps[textColor.ordinal()][67] = images.cutBitmap(mainBitmap, 10, startY + 0, 4, highlightHeight + 5);  // C
        textBitmaps[textColor.ordinal()][68] = images.cutBitmap(mainBitmap, 15, startY + 0, 4, highlightHeight + 5);  // D
        textBitmaps[textColor.ordinal()][69] = images.cutBitmap(mainBitmap, 20, startY + 0, 4, highlightHeight + 5);  // E
        textBitmaps[textColor.ordinal()][70] = images.cutBitmap(mainBitmap, 25, startY + 0, 4, highlightHeight + 5);  // F
        textBitmaps[textColor.ordinal()][71] = images.cutBitmap(mainBitmap, 30, startY + 0, 4, highlightHeight + 5);  // G
        textBitmaps[textColor.ordinal()][72] = images.cutBitmap(mainBitmap, 35, startY + 0, 4, highlightHeight + 5);  // H
        textBitmaps[textColor.ordinal()][73] = images.cutBitmap(mainBitmap, 40, startY + 0, 1, highlightHeight + 5);  // I
        textBitmaps[textColor.ordinal()][74] = images.cutBitmap(mainBitmap, 42, startY + 0, 4, highlightHeight + 5);  // J
        textBitmaps[textColor.ordinal()][75] = images.cutBitmap(mainBitmap, 47, startY + 0, 4, highlightHeight + 5);  // K
        textBitmaps[textColor.ordinal()][76] = images.cutBitmap(mainBitmap, 52, startY + 0, 4, highlightHeight + 5);  // L
        textBitmaps[textColor.ordinal()][77] = images.cutBitmap(mainBitmap, 57, startY + 0, 5, highlightHeight + 5);  // M
        textBitmaps[textColor.ordinal()][78] = images.cutBitmap(mainBitmap, 63, startY + 0, 4, highlightHeight + 5);  // N
        textBitmaps[textColor.ordinal()][79] = images.cutBitmap(mainBitmap, 68, startY + 0, 4, highlightHeight + 5);  // O
        textBitmaps[textColor.ordinal()][80] = images.cutBitmap(mainBitmap, 73, startY + 0, 4, highlightHeight + 5);  // P
        textBitmaps[textColor.ordinal()][81] = images.cutBitmap(mainBitmap, 78, startY + 0, 4, highlightHeight + 6);  // Q
        textBitmaps[textColor.ordinal()][82] = images.cutBitmap(mainBitmap, 83, startY + 0, 4, highlightHeight + 5);  // R
        textBitmaps[textColor.ordinal()][83] = images.cutBitmap(mainBitmap, 88, startY + 0, 4, highlightHeight + 5);  // S
        textBitmaps[textColor.ordinal()][84] = images.cutBitmap(mainBitmap, 93, startY + 0, 3, highlightHeight + 5);  // T
        textBitmaps[textColor.ordinal()][85] = images.cutBitmap(mainBitmap, 97, startY + 0, 4, highlightHeight + 5);  // U
        textBitmaps[textColor.ordinal()][86] = images.cutBitmap(mainBitmap, 102, startY + 0, 4, highlightHeight + 5);  // V
        textBitmaps[textColor.ordinal()][87] = images.cutBitmap(mainBitmap, 107, startY + 0, 5, highlightHeight + 5);  // W
        textBitmaps[textColor.ordinal()][88] = images.cutBitmap(mainBitmap, 113, startY + 0, 4, highlightHeight + 5);  // X
        textBitmaps[textColor.ordinal()][89] = images.cutBitmap(mainBitmap, 118, startY + 0, 4, highlightHeight + 5);  // Y
        textBitmaps[textColor.ordinal()][90] = images.cutBitmap(mainBitmap, 123, startY + 0, 4, highlightHeight + 5);  // Z

        textBitmaps[textColor.ordinal()][49] = images.cutBitmap(mainBitmap, 0, startY + 7, 3, highlightHeight + 5);  // 1
        textBitmaps[textColor.ordinal()][50] = images.cutBitmap(mainBitmap, 4, startY + 7, 4, highlightHeight + 5);  // 2
        textBitmaps[textColor.ordinal()][51] = images.cutBitmap(mainBitmap, 9, startY + 7, 4, highlightHeight + 5);  // 3
        textBitmaps[textColor.ordinal()][52] = images.cutBitmap(mainBitmap, 14, startY + 7, 4, highlightHeight + 5);  // 4
        textBitmaps[textColor.ordinal()][53] = images.cutBitmap(mainBitmap, 19, startY + 7, 4, highlightHeight + 5);  // 5
        textBitmaps[textColor.ordinal()][54] = images.cutBitmap(mainBitmap, 24, startY + 7, 4, highlightHeight + 5);  // 6
        textBitmaps[textColor.ordinal()][55] = images.cutBitmap(mainBitmap, 29, startY + 7, 4, highlightHeight + 5);  // 7
        textBitmaps[textColor.ordinal()][56] = images.cutBitmap(mainBitmap, 34, startY + 7, 4, highlightHeight + 5);  // 8
        textBitmaps[textColor.ordinal()][57] = images.cutBitmap(mainBitmap, 39, startY + 7, 4, highlightHeight + 5);  // 9
        textBitmaps[textColor.ordinal()][48] = images.cutBitmap(mainBitmap, 44, startY + 7, 4, highlightHeight + 5);  // 0
    }

    /**
     * Lays out upper-case letters and digits with charSpace after each glyph and spaceSize for
     * each break, then wraps words at maxWidth and puts ySpace between lines. Returns one bitmap
     * as wide as the widest line, with each line centred in it.
     */
    public static Bitmap createCenterTextBitmap(String textStr, TextColor textColor, float ySpace, float maxWidth, float charSpace, float spaceSize){
        GameList<Sprite> textSprites = new GameList<>();    // lines of the text
        GameList<Sprite> charSprites = new GameList<>();    // one line characters
        Images images = Images.get();

        float localStartX = 0f;
        float localStartY = 0f;
        float lineHeight = 0f;          // height of the currently drawn line
        float maxLineWidth = 0f;
        float curWordWidth = 0f;        // width of the current word
        float lastWordHeight = 0f;      // height of the last word
        GameList<Sprite> lastWordCharSprites = new GameList<>();

        // The loop runs one pass past the last character so that the end of the text is handled
        // like a break, which flushes the final word.
        for (int charIndex = 0; charIndex <= textStr.length(); charIndex++){
            Bitmap actualBitmap = null;  // current character bitmap
            char actualChar = '0';

            if (charIndex < textStr.length()) {
                actualChar = textStr.charAt(charIndex);
                // Characters at 256 or above, and characters without a glyph (space, '\n', lower
                // case), all leave actualBitmap null and take the break branch.
                actualBitmap = actualChar < 256 ? textBitmaps[textColor.ordinal()][actualChar] : null;
            }
            if (actualBitmap != null && charIndex < textStr.length()) {
                float spriteCenterX = localStartX + actualBitmap.getWidth() * 0.5f;
                // Because each centre Y is half the glyph height, every glyph's top sits at y 0,
                // so glyphs are top-aligned within their line.
                float spriteCenterY = actualBitmap.getHeight() * 0.5f;
                Sprite sprite = new Sprite(actualBitmap, spriteCenterX, spriteCenterY, 1f, 1f);
                lastWordCharSprites.add(sprite);

                // curWordWidth includes the charSpace after each glyph, so it equals the word's
                // share of localStartX.
                curWordWidth += sprite.getWidth() + charSpace;
                float actualBitmapHeight = actualBitmap.getHeight();
                if (actualBitmapHeight > lineHeight)
                    lineHeight = actualBitmapHeight;
                if (actualBitmapHeight > lastWordHeight)
                    lastWordHeight = actualBitmapHeight;

                localStartX += sprite.getWidth() + charSpace;
            }else{
                localStartX += spaceSize;
                float lineWidth = 0f;
                // The test uses the position after the break's space, so a word that ends just
                // short of maxWidth can still wrap.
                boolean lineFull = localStartX >= maxWidth;
                // the line is full, so the last word moves to the next line
                if (lineFull){
                    // Example: with spaceSize 3, charSpace 1 and 4-wide glyphs, "AB CD" puts CD at
                    // 13–23, so localStartX is 26 after the break; 26 - 10 - 3 = 13, which is
                    // where CD began and is the width of "AB " with its space.
                    lineWidth = localStartX - curWordWidth - spaceSize;    // line width without the last word and the space after it
                    Bitmap lineBitmap = images.joinSprites(lineWidth, lineHeight, 0f, charSprites);
                    Sprite lineSprite = new Sprite(lineBitmap, 0f, localStartY + lineBitmap.getHeight() * 0.5f, 1f, 1f);
                    textSprites.add(lineSprite);

                    // all char sprites in this line
                    charSprites = new GameList<>();
                    // move the last word's sprites to the beginning of the next line
                    for (Sprite sprite : lastWordCharSprites){
                        // Subtracting the start of the word moves its first glyph to x 0 on the
                        // new line.
                        sprite.setCenterX(sprite.getCenterX() - lineWidth);
                        charSprites.add(sprite);
                    }

                    // The new line already holds the moved word plus the space of the current
                    // break.
                    localStartX = curWordWidth + spaceSize;
                    localStartY += lineHeight + ySpace;

                    lastWordCharSprites = new GameList<>();
                    lineHeight = lastWordHeight;   // the new line starts with the moved word's height
                    lastWordHeight = 0f;
                    curWordWidth = 0f;
                    if (lineWidth > maxLineWidth)
                        maxLineWidth = lineWidth;
                }
                // A '\n' after a wrapped word still closes the line that the word moved to.
                if (!lineFull || actualChar == '\n'){
                    // A newline or the end of the text closes the line at localStartX, which still
                    // includes the trailing space and charSpace.
                    if (actualChar == '\n' || charIndex >= textStr.length()){  // if this is the end of a line or text
                        lineWidth = localStartX;
                        for (Sprite lastWordCharSprite : lastWordCharSprites) {
                            charSprites.add(lastWordCharSprite);
                        }
                        lastWordCharSprites = new GameList<>();

                        Bitmap lineBitmap = images.joinSprites(lineWidth, lineHeight, 0f, charSprites);
                        Sprite lineSprite = new Sprite(lineBitmap, 0f, localStartY + lineBitmap.getHeight() * 0.5f, 1f, 1f);
                        textSprites.add(lineSprite);

                        localStartX = 0f;
                        localStartY += lineHeight + ySpace;
                        lineHeight = 0f;
                        curWordWidth = 0f;

                        charSprites = new GameList<>();
                        lastWordHeight = 0f;
                    }else {
                        // This is an ordinary break inside a line whose word fits: the word is
                        // committed to the line and the loop continues, so the line stays open.
                        for (Sprite lastWordCharSprite : lastWordCharSprites) {
                            charSprites.add(lastWordCharSprite);
                        }
                        lastWordCharSprites = new GameList<>();
                        lastWordHeight = 0f;
                        curWordWidth = 0f;
                        continue;
                    }
                }

                if (lineWidth > maxLineWidth)
                    maxLineWidth = lineWidth;
            }
        }

        // The list is non-empty only when the final pass wrapped a word; that last line is closed
        // here without adding ySpace.
        if (!charSprites.isEmpty()) {
            float lineWidth = localStartX;
            Bitmap lineBitmap = images.joinSprites(lineWidth, lineHeight, 0f, charSprites);
            Sprite lineSprite = new Sprite(lineBitmap, 0f, localStartY + lineBitmap.getHeight() * 0.5f, 1f, 1f);
            textSprites.add(lineSprite);

            localStartY += lineHeight;
            if (lineWidth > maxLineWidth)
                maxLineWidth = lineWidth;
        }

        // Every line bitmap is centred on half the widest width, so narrower lines get equal
        // margins on both sides.
        for (Sprite textSprite : textSprites)      // center each line horizontally
            textSprite.setCenterX(maxLineWidth/2f);

        // The height is the sum of the line heights plus ySpace between lines. It also includes
        // one trailing ySpace when the last line was closed inside the loop.
        float textHeight = localStartY;
        return images.joinSprites(maxLineWidth, textHeight, 0f, textSprites);   // draw text line sprites to one big bitmap
    }

}
