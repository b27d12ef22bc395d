/*
 * Tracks the running game score and builds the digit sprites that show it. These are the white
 * total near the top, a green "+N" line for sliced cake area, a second line for eaten cake
 * objects, and small floating "+N" labels over each eaten object. handleCakeAreaScore() and
 * handleCakeObjsScore() add points and start the addition animations; update() advances them once
 * per frame, and draw() renders them. Every number layout goes through
 * setNumberSpritesToSubScore(), which places digit bitmaps right to left around a center x. The
 * updatedAdditionScores flag lets the first scoring event in a frame clear the previous addition
 * lines, while later events in that frame leave them showing.
 */
package melbetor.cakeslice.score;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

import melbetor.cakeslice.Logic;
import melbetor.cakeslice.cake_objs.CakeObj;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler;
import melbetor.cakeslice.menus.MenuHandler.NumberColor;
import melbetor.cakeslice.menus.MenuHandler.NumberImage;
import melbetor.cakeslice.menus.MenuHandler.TitleText;
import melbetor.cakeslice.menus.top_bar.TopBar;
import melbetor.cakeslice.score.SubScore.SubScoreMode;

public class ScoreHandler {
	/**
	 * These scales and score units start at -1; the constructor and the scoring methods read them,
	 * so they need real values before a ScoreHandler is built.
	 */
	public static float SCORE_SCALE = -1;
	public static float SCORE_ADDITION_SCALE = -1;
	public static float MAIN_CAKE_OBJ_SCORE_SCALE = -1;
	public static float CAKE_OBJ_SCORE_SCALE = -1;
	public static float TITLE_SCALE = -1;

	public static float SCORE_UNIT = -1;
	public static int FRUIT_SCORE_UNIT = -1;
	public static int POWER_UP_SCORE_UNIT = -1;
	public static int GOLD_MEDAL_SCORE_UNIT = -1;

	/**
	 * Used as the gap between digits, so the -1 pulls each digit one unscaled pixel closer to its
	 * neighbour in setNumberSpritesToSubScore.
	 */
	public static final int SCORE_DIGIT_SPACE = -1;

	private static final int MAX_SCORE_DIGIT_N = 10;
	private static final int TOP_DIGIT_SPACE = 1;
	private static final int SCORE_ADDITION_DIGIT_SPACE = 0;
	private static final int MAX_SCORE_ADDITION_DIGIT_N = 3;
	public static final float TOP_SPACE = 10.0f;
	private static final float MIDDLE_SCORE_TOP_SPACE = 2.0f;

	/**
	 * Parallel to SCORE_COMBO_FACTORS: slicing at least 25%, 33% or 50% of the previous cake area
	 * multiplies the slice score by 2, 3 or 4.
	 */
	private final float SCORE_PRCS[] = {0.25f, 0.33333334f, 0.5f};
	private final int SCORE_COMBO_FACTORS[] = {2, 3, 4};

	private int curScore;
	private Sprite[] scoreSprites;
	private SubScore scoreAdditionObj;
	private SubScore mainCakeObjAdditionObj;
	private GameList<SubScore> cakeObjSubScores;
	private TitleScoreHandler titleScoreHandler;
	private int powerUpAdditionFactor;
	private float minStartXScoreAddition;
	private float scoreCenterX;
	private boolean updatedAdditionScores;
	private Sprite[] fruitAdditionDigitSprites;
	private Sprite[] powerUpAdditionDigitSprites;
	private Sprite[] goldMedalAdditionDigitSprites;

	private static final float MIN_STARTX_SCORE_ADDITION_SPACE = 4.0f;

	private static final int SCORE_ADD_ANIM_LOOP_COUNT = 30;
	private static final float COMBO_SPACE = 1;
	private static final int CAKE_OBJ_SCORE_ADD_ANIM_LOOP_COUNT = 15;

	public ScoreHandler() {
		cakeObjSubScores = new GameList<>();
		titleScoreHandler = new TitleScoreHandler();
		powerUpAdditionFactor = 1;
		minStartXScoreAddition = -1;
		scoreCenterX = -1;
		updatedAdditionScores = false;

		// Ten reusable sprites hold the main total; digits beyond the current number are hidden
		// rather than removed.
		scoreSprites = new Sprite[MAX_SCORE_DIGIT_N];
		for (int i = 0; i < scoreSprites.length; i++) {
			scoreSprites[i] = new Sprite(MenuHandler.getNumberImage(MenuHandler.NumberColor.WHITE, MenuHandler.NumberImage.N_0), 0, 0, SCORE_SCALE, SCORE_SCALE);
			scoreSprites[i].isDrawn(false);
		}
		Bitmap zeroNumImage = MenuHandler.getNumberImage(MenuHandler.NumberColor.WHITE, MenuHandler.NumberImage.N_0);
		TopBar topBar = MenuHandler.get().getTopBar();
		float pauseButtonEndY = topBar.getPauseEndY();
		float scoreAdditionCenterY = MIDDLE_SCORE_TOP_SPACE * Sprite.SCALE + pauseButtonEndY + zeroNumImage.getHeight() * 0.5f * SCORE_ADDITION_SCALE;
		scoreAdditionObj = new SubScore(null, scoreAdditionCenterY, SCORE_ADDITION_SCALE);
		// The cake object line sits below the area line: half a digit height at the addition
		// scale, plus one full digit height and TOP_DIGIT_SPACE at the main cake object scale.
		float cakeObjScoreAdditionCenterY = zeroNumImage.getHeight() / 2 * SCORE_ADDITION_SCALE + scoreAdditionCenterY + (zeroNumImage.getHeight() + TOP_DIGIT_SPACE) * MAIN_CAKE_OBJ_SCORE_SCALE;
		mainCakeObjAdditionObj = new SubScore(null, cakeObjScoreAdditionCenterY, MAIN_CAKE_OBJ_SCORE_SCALE);
		// These three templates are laid out around x 0 and y 0, so their centers act as offsets
		// that handleCakeObjsScore later adds to each eaten object's center.
		fruitAdditionDigitSprites = createSubScoreAdditionSprites(0, CAKE_OBJ_SCORE_SCALE, FRUIT_SCORE_UNIT, SCORE_DIGIT_SPACE,
				NumberColor.GREEN);
		powerUpAdditionDigitSprites = createSubScoreAdditionSprites(0, CAKE_OBJ_SCORE_SCALE, POWER_UP_SCORE_UNIT, SCORE_DIGIT_SPACE,
				NumberColor.BLUE);
		goldMedalAdditionDigitSprites = createSubScoreAdditionSprites(0, CAKE_OBJ_SCORE_SCALE, GOLD_MEDAL_SCORE_UNIT, SCORE_DIGIT_SPACE,
				NumberColor.YELLOW);
		// Stored so getMinStartXScoreAddition can keep power-up combos to the right of the top
		// bar's power-up icons.
		minStartXScoreAddition = topBar.getPowerUpSpritesEndX();
		initScore();
	}

	public void setPowerUpAdditionFactor(int powerUpAdditionFactor) {
		this.powerUpAdditionFactor = powerUpAdditionFactor;
	}

	/**
	 * Only the main total moves; the addition lines and floating labels keep their positions.
	 */
	public void updateOffsetX(float offsetX) {
		for (Sprite scoreSprite : scoreSprites) {
			scoreSprite.setCenterX(scoreSprite.getCenterX() + offsetX);
		}
	}

	public Sprite[] createSubScoreAdditionSprites(float centerY, float digitScale, int scoreAddition, float digitSpace,
			NumberColor numberColor) {
		Bitmap zeroImage = MenuHandler.getNumberImage(NumberColor.WHITE, NumberImage.N_0);
		ArrayList<Bitmap> digitImages = new ArrayList<>();
		// The plus image is appended after the number's bitmaps, and setNumberSpritesToSubScore
		// places the first bitmap rightmost, so the plus ends up on the left as "+N".
		float digitsWidth = MenuHandler.breakNumberToDigitBitmaps(scoreAddition, numberColor, digitImages, digitScale, digitSpace);
		Bitmap plusImage = MenuHandler.getNumberImage(numberColor, NumberImage.N_PLUS);
		digitImages.add(plusImage);
		digitsWidth += plusImage.getWidth() * digitScale;
		Sprite[] digitSprites = new Sprite[digitImages.size()];
		for (int i=0; i<digitSprites.length; i++) {
			digitSprites[i] = new Sprite(zeroImage, 0, 0, digitScale, digitScale);
		}
		setNumberSpritesToSubScore(digitSprites, digitImages, digitsWidth, 0, centerY, digitScale, digitSpace);
		return digitSprites;
	}

	private float getMinStartXScoreAddition(float digitsWidth, int secondAdditionFactor, float digitScale) {
		// With a power-up factor the combo starts no further left than the top bar's power-up icons.
		if (secondAdditionFactor > 1) {
			return Math.max(minStartXScoreAddition + MIN_STARTX_SCORE_ADDITION_SPACE * digitScale, scoreCenterX - 0.5f * digitsWidth);
		}
		// With no power-up factor, the number and plus are simply centered under the main score.
		return scoreCenterX - 0.5f * digitsWidth;
	}

	private Sprite[] createScoreAdditionComboSprites(float centerY, float digitScale, int scoreAddition, int additionFactor,
			int secondAdditionFactor, float digitSpace, NumberColor numberColor) {
		Bitmap zeroImage = MenuHandler.getNumberImage(NumberColor.WHITE, NumberImage.N_0);
		ArrayList<Bitmap> digitImages = new ArrayList<>();
		float digitsWidth = MenuHandler.breakNumberToDigitBitmaps(scoreAddition, numberColor, digitImages, digitScale, digitSpace);
		Bitmap plusImage = MenuHandler.getNumberImage(numberColor, NumberImage.N_PLUS);
		digitImages.add(plusImage);
		digitsWidth += plusImage.getWidth() * digitScale;
		Sprite[] digitSprites;
		// Each active factor adds two sprites, an "x" and a digit. With k number bitmaps plus the
		// plus sign, both factors give k + 5 sprites and one factor gives k + 3.
		if (additionFactor > 1) {
			if (secondAdditionFactor > 1) {
				digitSprites = new Sprite[digitImages.size() + 4];
			} else {
				digitSprites = new Sprite[digitImages.size() + 2];
			}
		} else if (secondAdditionFactor > 1) {
			digitSprites = new Sprite[digitImages.size() + 2];
		} else {
			digitSprites = new Sprite[digitImages.size()];
		}
		for (int i=0; i<digitSprites.length; i++) {
			digitSprites[i] = new Sprite(zeroImage, 0, 0, digitScale, digitScale);
		}
		float startX = getMinStartXScoreAddition(digitsWidth, secondAdditionFactor, digitScale);
		// The number spans from startX to startX + digitsWidth, so the factor markers are placed
		// to its right starting here.
		float tempStartDigitX = startX + digitsWidth;
		setNumberSpritesToSubScore(digitSprites, digitImages, digitsWidth, startX + 0.5f * digitsWidth, centerY, digitScale, digitSpace);
		float secondAdditionStart = 0;
		int secondAdditionStartInd = 0;
		if (additionFactor > 1) {
			tempStartDigitX += COMBO_SPACE * digitScale;
			digitSprites[digitImages.size()].setImage(MenuHandler.getNumberImage(NumberColor.YELLOW, NumberImage.N_X));
			digitSprites[digitImages.size()].setCenterX(digitSprites[digitImages.size()].getWidth() / 2 + tempStartDigitX);
			digitSprites[digitImages.size()].setCenterY(centerY);
			digitSprites[digitImages.size()].isDrawn(true);
			tempStartDigitX += digitSprites[digitImages.size()].getWidth() + digitScale * digitSpace;
			// The digit image is picked by indexing NumberImage with the factor value itself.
			digitSprites[digitImages.size() + 1].setImage(MenuHandler.getNumberImage(NumberColor.YELLOW, NumberImage.values()[additionFactor]));
			digitSprites[digitImages.size() + 1].setCenterX(digitSprites[digitImages.size() + 1].getWidth() / 2 + tempStartDigitX);
			digitSprites[digitImages.size() + 1].setCenterY(centerY);
			digitSprites[digitImages.size() + 1].isDrawn(true);
			tempStartDigitX += digitSprites[digitImages.size() + 1].getWidth() + COMBO_SPACE * digitScale;
			secondAdditionStart = tempStartDigitX;
			secondAdditionStartInd = digitImages.size() + 2;
		} else if (secondAdditionFactor > 1) {
			secondAdditionStart = tempStartDigitX + COMBO_SPACE * digitScale;
			secondAdditionStartInd = digitImages.size();
		}
		if (secondAdditionFactor > 1) {
			digitSprites[secondAdditionStartInd].setImage(MenuHandler.getNumberImage(NumberColor.BLUE, NumberImage.N_X));
			digitSprites[secondAdditionStartInd].setCenterX(digitSprites[secondAdditionStartInd].getWidth() / 2 + secondAdditionStart);
			secondAdditionStart += digitScale * digitSpace + digitSprites[secondAdditionStartInd].getWidth();
			digitSprites[secondAdditionStartInd].setCenterY(centerY);
			digitSprites[secondAdditionStartInd].isDrawn(true);
			// The power-up marker always shows the 2 image, whatever secondAdditionFactor holds.
			digitSprites[secondAdditionStartInd + 1].setImage(MenuHandler.getNumberImage(NumberColor.BLUE, NumberImage.N_2));
			digitSprites[secondAdditionStartInd + 1].setCenterX(digitSprites[secondAdditionStartInd + 1].getWidth()/ 2 + secondAdditionStart);
			digitSprites[secondAdditionStartInd + 1].setCenterY(centerY);
			digitSprites[secondAdditionStartInd + 1].isDrawn(true);
		}
		return digitSprites;
	}

	public void initScore() {
		curScore = 0;
		scoreAdditionObj.hide();
		titleScoreHandler.init();
		mainCakeObjAdditionObj.hide();
		// A fresh list drops any floating labels still animating from the previous game.
		cakeObjSubScores = new GameList<>();
		// Redraws the total as 0 and hides the digits left over from the previous score.
		updateMainScoreSprite();
	}

	public void setScoreCenterX(float scoreCenterX) {
		this.scoreCenterX = scoreCenterX;
	}

	/**
	 * Despite the name, this returns the y of the bottom edge of the first score digit.
	 */
	public float getBottomScoreCenterY() {
		return scoreSprites[0].getCenterY() + scoreSprites[0].getHeight() * 0.5f;
	}

	/**
	 * Runs once per frame at most, because update() resets the flag. The first scoring event hides
	 * the old addition lines, and a second event in the same frame keeps the first one's line
	 * visible.
	 */
	private void handleUpdatedAdditionScores() {
		if (!updatedAdditionScores) {
			updatedAdditionScores = true;
			scoreAdditionObj.hide();
			mainCakeObjAdditionObj.hide();
		}
	}

	public void handleCakeObjsScore(GameList<CakeObj> eatenCakeObjs) {
		if (eatenCakeObjs != null && !eatenCakeObjs.isEmpty()) {
			int scoreSum = 0;
			for (CakeObj cakeObj : eatenCakeObjs) {
				Sprite[] cakeObjDigitSprites;
				// Gold medal is checked before power-up, so an object that is both uses the gold
				// medal template and score unit.
				if (cakeObj.isGoldMedal()) {
					cakeObjDigitSprites = new Sprite[goldMedalAdditionDigitSprites.length];
				} else if (cakeObj.isPowerUp()) {
					cakeObjDigitSprites = new Sprite[powerUpAdditionDigitSprites.length];
				} else {
					cakeObjDigitSprites = new Sprite[fruitAdditionDigitSprites.length];
				}
				for (int i=0; i<cakeObjDigitSprites.length; i++) {
					if (cakeObj.isGoldMedal()) {
						// Copies the template sprites so each eaten object gets its own label that
						// can move independently.
						cakeObjDigitSprites[i] = new Sprite(goldMedalAdditionDigitSprites[i]);
					} else if (cakeObj.isPowerUp()) {
						cakeObjDigitSprites[i] = new Sprite(powerUpAdditionDigitSprites[i]);
					} else {
						cakeObjDigitSprites[i] = new Sprite(fruitAdditionDigitSprites[i]);
					}
					float centerX = cakeObjDigitSprites[i].getCenterX();
					float centerY = cakeObjDigitSprites[i].getCenterY();
					cakeObjDigitSprites[i].setCenterX(cakeObj.getCenterX() + centerX);
					cakeObjDigitSprites[i].setCenterY(cakeObj.getCenterY() + centerY);
				}
				// The label's starting y comes from its first sprite, which already includes the
				// object's center y.
				float centerY = cakeObjDigitSprites[0].getCenterY();
				SubScore cakeObjSubScore = new SubScore(cakeObjDigitSprites, centerY, CAKE_OBJ_SCORE_SCALE);
				// Each label first enlarges for EATEN_APPEAR_TIME; update() then switches it to
				// SLIGHT_UP and removes it when that finishes.
				cakeObjSubScore.show(SubScoreMode.ENLARGE, CakeObj.EATEN_APPEAR_TIME);
				if (cakeObj.isGoldMedal()) {
					scoreSum += GOLD_MEDAL_SCORE_UNIT;
				} else if (cakeObj.isPowerUp()) {
					scoreSum += POWER_UP_SCORE_UNIT;
					titleScoreHandler.showTitleText(cakeObj.getPowerUpTitleText(), false);
				} else {
					scoreSum += FRUIT_SCORE_UNIT;
				}
				cakeObjSubScores.add(cakeObjSubScore);
			}
			if (eatenCakeObjs.size() >= 4) {
				titleScoreHandler.showTitleText(TitleText.EATEN_4, true);
			}
			float centerY = mainCakeObjAdditionObj.getStartCenterY();
			// The number of objects eaten together becomes the yellow "x" factor, and the power-up
			// factor becomes the blue one.
			Sprite[] scoreAdditionComboSprites = createScoreAdditionComboSprites(centerY, SCORE_ADDITION_SCALE, scoreSum, eatenCakeObjs.size(), powerUpAdditionFactor,
					SCORE_DIGIT_SPACE, NumberColor.GREEN);
			handleUpdatedAdditionScores();
			mainCakeObjAdditionObj.show(scoreAdditionComboSprites, SubScoreMode.SLIGHT_UP, SCORE_ADD_ANIM_LOOP_COUNT);
			// The unit sum is multiplied by the count again. Two fruits with power-up factor 1 add
			// 2 × (2 × FRUIT_SCORE_UNIT), which is four fruit units.
			curScore += eatenCakeObjs.size() * scoreSum * powerUpAdditionFactor;
			updateMainScoreSprite();
		}
	}

	public void handleCakeAreaScore(float oldCakeArea, float slicedCakeArea, boolean reachedAreaMin, int sliceCount) {
		if (sliceCount == 1 && reachedAreaMin) {
			titleScoreHandler.showTitleText(TitleText.ONE_SLICE_TEXT, true);
		}
		// The base points scale linearly with the sliced area and are truncated toward zero.
		int scoreAddition = (int)(SCORE_UNIT * slicedCakeArea);
		int additionFactor = 1;
		int secondAdditionFactor = powerUpAdditionFactor;
		// Checks the thresholds from largest to smallest and stops at the first one met. With an
		// old area of 100 and a slice of 40, 40 fails 50 but passes 33.3, so the factor is 3; a
		// slice of 20 fails all three and keeps factor 1.
		for (int i=SCORE_PRCS.length - 1; i>=0; i--) {
			float scorePrc = SCORE_PRCS[i];
			if (slicedCakeArea >= oldCakeArea * scorePrc) {
				additionFactor = SCORE_COMBO_FACTORS[i];
				break;
			}
		}
		handleUpdatedAdditionScores();
		curScore += scoreAddition * additionFactor * secondAdditionFactor;
		updateMainScoreSprite();
		// The addition line shows the unmultiplied base score with the factors beside it, while
		// the total got the product.
		updateScoreAddition(scoreAddition, additionFactor, secondAdditionFactor);
	}

	private void updateMainScoreSprite() {
		Bitmap zeroNumImage = MenuHandler.getNumberImage(NumberColor.WHITE, NumberImage.N_0);
		ArrayList<Bitmap> digitImages = new ArrayList<>();
		float scoreWidth = MenuHandler.breakNumberToDigitBitmaps(curScore, NumberColor.WHITE, digitImages, SCORE_SCALE, SCORE_DIGIT_SPACE);
		// The height is halved with integer division before adding TOP_SPACE, and the sum is
		// scaled by Sprite.SCALE, so the total sits a fixed distance from the top of the screen.
		float centerY = (TOP_SPACE + zeroNumImage.getHeight() / 2) * Sprite.SCALE;
		setNumberSpritesToSubScore(scoreSprites, digitImages, scoreWidth, scoreCenterX, centerY, SCORE_SCALE, SCORE_DIGIT_SPACE);
	}

	private void updateScoreAddition(int scoreAddition, int additionFactor, int secondAdditionFactor) {
		float centerY = scoreAdditionObj.getStartCenterY();
		Sprite[] scoreAdditionComboSprites = createScoreAdditionComboSprites(centerY, SCORE_ADDITION_SCALE, scoreAddition, additionFactor, secondAdditionFactor,
				SCORE_DIGIT_SPACE, NumberColor.GREEN);
		scoreAdditionObj.show(scoreAdditionComboSprites, SubScoreMode.SLIGHT_UP, SCORE_ADD_ANIM_LOOP_COUNT);
	}

	private void setNumberSpritesToSubScore(Sprite[] digitSprites, ArrayList<Bitmap> digitImages, float digitsWidth,
			float centerX, float centerY, float digitScale, float digitSpace) {
		// Starts at the right edge, half the total width right of centerX, and walks left one
		// bitmap at a time.
		float startDigitX = centerX + digitsWidth / 2;
		int i = 0;
		for (Bitmap digitImage : digitImages) {
			// Half the width is taken with integer division before scaling, so an odd width of 15
			// gives an offset of 7 scaled units.
			float digitCenterX = startDigitX - digitImage.getWidth() / 2 * digitScale;
			digitSprites[i].setImage(digitImage);
			digitSprites[i].setCenterX(digitCenterX);
			digitSprites[i].setCenterY(centerY);
			digitSprites[i].isDrawn(true);
			// Each step moves left by the bitmap width plus the digit gap, both scaled; a negative
			// gap makes digits overlap slightly.
			startDigitX -= (digitImage.getWidth() + digitSpace) * digitScale;
			i++;
		}
		// Extra sprites are hidden, so a shorter number reuses the same array without leaving old
		// digits visible.
		for (;i<digitSprites.length; i++) {
			digitSprites[i].isDrawn(false);
		}
	}

	public void update() {
		// Clears the per-frame flag so the next scoring event can hide the finished addition lines
		// again.
		updatedAdditionScores = false;

		if (scoreAdditionObj.update()) {
			scoreAdditionObj.hide();
		}
		titleScoreHandler.update();
		// Each SubScore.update() returns true when its current animation ends, and the line is
		// then hidden.
		if (mainCakeObjAdditionObj.update()) {
			mainCakeObjAdditionObj.hide();
		}
		for (SubScore cakeObjSubScore : cakeObjSubScores) {
			boolean finishedUpdate = cakeObjSubScore.update();
			if (finishedUpdate) {
				// Labels in other modes are left as they are when their animation ends.
				switch (cakeObjSubScore.getMode()) {
					case ENLARGE:
						cakeObjSubScore.show(SubScoreMode.SLIGHT_UP, CAKE_OBJ_SCORE_ADD_ANIM_LOOP_COUNT);
						break;
					case SLIGHT_UP:
						cakeObjSubScore.remove();
						break;
					default:
						break;
				}
			}
		}
	}

	public void reduceLife() {
		titleScoreHandler.showTitleText(TitleText.MINUS_LIFE, false);
	}

	public int getCurScore() {
		return curScore;
	}

	/**
	 * The main total is always drawn; the addition lines, labels and title texts are drawn only
	 * while the cake is not hidden.
	 */
	public void draw(Canvas canvas) {
		for (Sprite scoreSprite : scoreSprites) {
			scoreSprite.draw(canvas);
		}
		if (!Logic.get().isHideCake()) {
			scoreAdditionObj.draw(canvas);
			mainCakeObjAdditionObj.draw(canvas);
			for (SubScore cakeObjSubScore : cakeObjSubScores) {
				cakeObjSubScore.draw(canvas);
			}
			titleScoreHandler.draw(canvas);
		}
	}
}
