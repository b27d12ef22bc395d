/*
 * Drives a group of sprites through a timed show animation and draws them while visible. A caller
 * shows it in ENLARGE mode, which grows the sprites from scale 1 to the target scale, or in
 * SLIGHT_UP mode, which offsets them and slides them back over a number of updates. The caller
 * then calls update once per frame until it returns true, and may hide it.
 */
package melbetor.cakeslice.score;

import android.graphics.Canvas;

import melbetor.cakeslice.cake_objs.CakeObj;
import melbetor.cakeslice.game_list.GameObject;
import melbetor.cakeslice.image.Sprite;

public class SubScore extends GameObject
{
  private float startCenterY = -1.0f;
  private Sprite[] sprites;
  private int curAnimLoopCount = -1, animLoopCount = -1;
  private float scale;
  private SubScoreMode curMode;
  private float slightMoveUpSpace;
  
  /**
   * Offset per animation loop; with 20 loops a SLIGHT_UP show shifts the sprites by 0.2 * 20 = 4.
   */
  public static final float SLIGHT_MOVE_UP_SPACE_LOCAL_FOR_LOOP = .2f;

  public SubScore(Sprite[] sprites, float startCenterY, float scale)
  {
    this.sprites = sprites;
    this.scale = scale;
    this.startCenterY = startCenterY;
    curAnimLoopCount = -1;
    animLoopCount = -1;
    curMode = SubScoreMode.HIDDEN;
  }
  
  public void setStartCenterY(float startCenterY)
  {
    this.startCenterY = startCenterY;
  }
  
  public void hide()
  {
    curMode = SubScoreMode.HIDDEN;
    curAnimLoopCount = 0;
  }
  
  public void show(Sprite[] sprites, SubScoreMode showMode, int animLoopCount)
  {
    // Swaps in the new sprites without resetting their centerY to startCenterY, unlike the other
    // overload.
    this.sprites = sprites;
    setShowMode(showMode, animLoopCount);
  }
  
  public void show(SubScoreMode showMode, int animLoopCount)
  {
    for(Sprite s : sprites)
      s.setCenterY(startCenterY);
    
    setShowMode(showMode, animLoopCount);
  }

  public float getFirstSpriteHeight()
  {
    return sprites[0].getHeight();
  }
  
  public float getStartCenterY()
  {
    return startCenterY;
  }
  
  public SubScoreMode getMode()
  {
    return curMode;
  }
  
  private void setShowMode(SubScoreMode showMode, int animLoopCount)
  {
    curAnimLoopCount = animLoopCount;
    this.animLoopCount = animLoopCount;
    curMode = showMode;
    
    switch(curMode)
    {
      case SLIGHT_UP:  
        slightMoveUpSpace = SubScore.SLIGHT_MOVE_UP_SPACE_LOCAL_FOR_LOOP * animLoopCount;
        for(Sprite s : sprites)
          s.setCenterY(s.getCenterY() + slightMoveUpSpace);
        break;
      case ENLARGE:
        for(Sprite s : sprites)
        {
          s.setWidthScale(1);
          s.setHeightScale(1);
        }
        break;
      case HIDDEN:
        // HIDDEN is not a show mode and is rejected here, so hide() is the only way into it.
        throw new RuntimeException();
    }

  }
  
  public boolean update()
  {
    switch(curMode)
    {
      case ENLARGE:
        float curScale = sprites[0].getWidthScale();
        // Steps by (scale - 1) / EATEN_APPEAR_TIME per call, so growing from 1 takes about
        // EATEN_APPEAR_TIME updates. Once the scale is clamped at its target, every later call
        // also returns true.
        float incr = 1.0f / CakeObj.EATEN_APPEAR_TIME * (scale - 1.0f);
        curScale += incr;
        if(curScale > scale)
          curScale = scale;
        
        for(Sprite s : sprites)
        {
          s.setWidthScale(curScale);
          s.setHeightScale(curScale);
        }
        
        if(curScale >= scale)
          return true;
        break;
      case SLIGHT_UP:
        if(curAnimLoopCount > 0) // TODO test condition when -1
        {
          curAnimLoopCount--;
          
          // Each of the animLoopCount calls shifts the sprites back by slightMoveUpSpace * scale /
          // animLoopCount, for example 4 * scale / 20 with 20 loops. Only the call that brings the
          // count to 0 returns true.
          incr = 1.0f / animLoopCount * slightMoveUpSpace * scale;
          for(Sprite s : sprites)
            s.setCenterY(s.getCenterY() - incr);
          
          if(curAnimLoopCount <= 0)
            return true;
        }
        break;
    }
    
    return false;
  }
  
  @Override
  public void draw(Canvas canvas)
  {
    if(curMode != SubScoreMode.HIDDEN && sprites != null)
      for(Sprite s : sprites)
        s.draw(canvas);
  }

  // ---------------------------------------------------------------------------------

  public enum SubScoreMode
  {
    HIDDEN, ENLARGE, SLIGHT_UP
  }
}
