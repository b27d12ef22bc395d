/*
 * Keeps one single-sprite title per MenuHandler.TitleText and stacks the visible ones as a block
 * centred vertically on the screen. Showing a hidden title adds its height to totalTitlesHeight
 * and lays out every visible title again. update hides each title whose slide has finished,
 * subtracts its height, and lays out the rest again. init returns all titles to hidden and zeroes
 * the total.
 */
package melbetor.cakeslice.score;

import android.graphics.Canvas;

import melbetor.cakeslice.MainThread;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler;

public class TitleScoreHandler
{
  private SubScore[] titleObjs;
  /**
   * Sum of the visible titles' heights plus one gap between each neighbouring pair; 0 when none
   * are shown.
   */
  private float totalTitlesHeight;
  
  private static final int ANIM_LOOP_COUNT = 20;
  private static final int TITLE_SPACE = 5;
  
  public TitleScoreHandler()
  {
    totalTitlesHeight = 0;
    titleObjs = new SubScore[MenuHandler.TitleText.values().length];
    
    Sprite sprite;
    for(MenuHandler.TitleText titleText : MenuHandler.TitleText.values())
    {
      sprite = new Sprite(MenuHandler.getTitleTextImage(titleText), MainThread.getScreenWidth() / 2, -1,
        ScoreHandler.TITLE_SCALE, ScoreHandler.TITLE_SCALE);
      
      // Indexed by ordinal, so each TitleText maps to its own SubScore. The -1 centre is replaced
      // by setTitleObjsCenterY when the title is shown.
      titleObjs[titleText.ordinal()] = new SubScore
      (
        new Sprite[]{sprite}, -1, ScoreHandler.TITLE_SCALE
      );
    }
  }
  
  public void init()
  {
    for(MenuHandler.TitleText titleText : MenuHandler.TitleText.values())
      titleObjs[titleText.ordinal()].hide();
    
    totalTitlesHeight = 0;
  }
  
  public void update()
  {
    boolean isTitleHidden = false;
    for(MenuHandler.TitleText titleText : MenuHandler.TitleText.values())
    {
      if(titleObjs[titleText.ordinal()].update())//TODO setTitleHidden
      {
        titleObjs[titleText.ordinal()].hide();
        totalTitlesHeight -= titleObjs[titleText.ordinal()].getFirstSpriteHeight() +
          TITLE_SPACE * ScoreHandler.TITLE_SCALE;
        // Once the last title is hidden, the total resets to 0 so the next shown title starts
        // without a leading gap.
        if(totalTitlesHeight <= 0)
        {
          totalTitlesHeight = 0;
        }
        isTitleHidden = true;
      }
    }
    
    if(isTitleHidden)
      setTitleObjsCenterY();
  }
  
  public void showTitleText(MenuHandler.TitleText titleText, boolean split)
  {
    if(titleObjs[titleText.ordinal()].getMode() == SubScore.SubScoreMode.HIDDEN)
    {
      SubScore titleObj = titleObjs[titleText.ordinal()];
      titleObj.show(SubScore.SubScoreMode.SLIGHT_UP, ANIM_LOOP_COUNT);
      float titleObjHeight = titleObj.getFirstSpriteHeight();
      if(totalTitlesHeight <= 0)
        totalTitlesHeight = titleObjHeight;
      else
        totalTitlesHeight += titleObjHeight + TITLE_SPACE * ScoreHandler.TITLE_SCALE;
      
      setTitleObjsCenterY();
    }
    else
      titleObjs[titleText.ordinal()].show(SubScore.SubScoreMode.SLIGHT_UP, ANIM_LOOP_COUNT);
  }
  
  private void setTitleObjsCenterY()
  {
    // Worked example: a screen height of 1000, two 100-high titles and a gap of 10 give a total of
    // 210. That puts the top at 395 and the centres at 445 and 555.
    float centerY = (MainThread.getScreenHeight() - totalTitlesHeight) / 2.0f;
    for(SubScore titleObj : titleObjs)
    {
      if(titleObj.getMode() != SubScore.SubScoreMode.HIDDEN)
      {
        centerY += titleObj.getFirstSpriteHeight() / 2.0f;
        
        titleObj.setStartCenterY(centerY);
        // Showing again moves each visible title to its new start and restarts its 20-loop slide.
        titleObj.show(SubScore.SubScoreMode.SLIGHT_UP, ANIM_LOOP_COUNT);
        
        centerY += titleObj.getFirstSpriteHeight() / 2.0f +
          TITLE_SPACE * ScoreHandler.TITLE_SCALE;
      }
    }
  }
  
  public void draw(Canvas canvas)
  {
    for(SubScore titleObj : titleObjs)
      titleObj.draw(canvas);
  }
}
