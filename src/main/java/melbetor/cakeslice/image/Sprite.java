/*
 * Holds one drawable image with a centre position, separate horizontal and vertical scales, a
 * rotation in degrees and an opacity, and draws it on a Canvas. The Bitmap sits in an ImageWrapper
 * that several sprites may share, so setImage on one sprite changes what every sprite with that
 * wrapper draws, while setImageWrapper rebinds just this sprite. Width and height are derived as
 * scale times the image's pixel size, and the start coordinates as the centre minus half of them.
 */
package melbetor.cakeslice.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import melbetor.cakeslice.game_list.GameObject;

public class Sprite extends GameObject
{

	public static float SCALE=6.0f;
	public static final int MAX_OPACITY=255;
	/**
	 * A mutable holder, so swapping its image reaches every sprite holding the same wrapper.
	 */
	public static class ImageWrapper
	{
		public Bitmap image=null;
		
		public ImageWrapper(Bitmap image)
		{
			this.image=image;	
		}
	}
	
	private ImageWrapper imageWrapper=null;
	
	private boolean isDrawn=true;
	
	private float centerX;
	private float centerY;
	
	private float widthScale;
	private float heightScale;
	
	private float angle;
	
	private Paint paint=new Paint();
	
	private float opacity=MAX_OPACITY;

	/**
	 * Shares the other sprite's wrapper, not just its bitmap, and copies its Paint so later
	 * opacity changes stay separate.
	 */
	public Sprite(Sprite otherSprite)
	{

		imageWrapper=otherSprite.imageWrapper;
		isDrawn=otherSprite.isDrawn;
		centerX=otherSprite.centerX;
		centerY=otherSprite.centerY;
		angle=otherSprite.angle;
		
		widthScale=otherSprite.widthScale;
		heightScale=otherSprite.heightScale;
		opacity=otherSprite.opacity;
		paint=new Paint(otherSprite.paint);
		
	}
	
	public Sprite(Bitmap image,float angle,float centerX, float centerY, float widthScale,float heightScale)
	{
		imageWrapper=new ImageWrapper(image);
		// Rejects a null image; the constructor taking an ImageWrapper has no such check.
		if(image==null) throw new RuntimeException();
		this.angle=angle;
		
		this.centerX=centerX;
		this.centerY=centerY;
		
		this.widthScale=widthScale;
		this.heightScale=heightScale;
		
	}
	public Sprite(ImageWrapper imageWrapper,float angle,float centerX, float centerY, float widthScale,float heightScale)
	{
		this.imageWrapper=imageWrapper;
		this.angle=angle;
		this.centerX=centerX;
		this.centerY=centerY;
		this.widthScale=widthScale;
		this.heightScale=heightScale;
		
	}
	
	public void setOpacity(float opacity)
	{
		// Clamps to 0..255 before storing; e.g. 300 becomes 255 and -5 becomes 0, while 127.9 is
		// stored as is but sets the paint alpha to 127.
		if(opacity>MAX_OPACITY)
		{
			opacity=MAX_OPACITY;
		}
		else if(opacity<0)
		{
			opacity=0;
		}
		
		this.opacity=opacity;
		paint.setAlpha((int)opacity);
	}
	public float getOpacity()
	{
		return opacity;
	}
	
	public void setCenterX(float centerX)
	{
		this.centerX=centerX;
	}
	public void setCenterY(float centerY)
	{
		this.centerY=centerY;
	}
	
	public float getStartX()
	{
		// E.g. centre 50 with an 11-pixel image at scale 2 gives width 22 and start 39.
		return centerX-getWidth()/2.0f;
	}
	public float getStartY()
	{
		return centerY-getHeight()/2.0f;
	}
	public float getCenterX()
	{
		return centerX;
	}
	public float getCenterY()
	{
		return centerY;
	}
	
	public void setWidthScale(float widthScale)
	{
		this.widthScale=widthScale;
	}
	public void setHeightScale(float heightScale)
	{
		this.heightScale=heightScale;
	}
	
	public float getWidthScale()
	{
		return widthScale;
	}
	public float getHeightScale()
	{
		return heightScale;
	}
	
	public void setWidth(float width)
	{
		// E.g. width 22 on an 11-pixel image gives scale 2; the scale is kept, not the size, so a
		// later image change changes the drawn width.
		widthScale=width/imageWrapper.image.getWidth();
	}
	public void setHeight(float height)
	{
		heightScale=height/imageWrapper.image.getHeight();
	}
	
	public float getWidth()
	{
		return widthScale*imageWrapper.image.getWidth();
	}
	public float getHeight()
	{
		return heightScale*imageWrapper.image.getHeight();
	}
	
	public void setImage(Bitmap image)
	{
		imageWrapper.image=image;
	}
	public ImageWrapper getImageWrapper()
	{
		return imageWrapper;
	}
	public void setImageWrapper(ImageWrapper imageWrapper)
	{
		this.imageWrapper=imageWrapper;
	}
	public Bitmap getImage()
	{
		return imageWrapper.image;
	}
	
	public void isDrawn(boolean isDrawn)
	{
		this.isDrawn=isDrawn;
	}
	public boolean isDrawn()
	{
		return isDrawn;
	}
	
	public void setAngle(float angle)
	{
		this.angle=angle;
	}
	public float getAngle()
	{
		return angle;
	}
	
	public Sprite(Bitmap image,float centerX,float centerY)
	{
		// Scale 1 draws the image at its natural pixel size.
		this(image,centerX,centerY,1,1);
	}
	
	
	public Sprite(Bitmap image,float centerX,float centerY, float widthScale,float heightScale)
	{
		this(image,0,centerX,centerY, widthScale,heightScale);
	}
	
	
	public void draw(Canvas canvas)
	{
		// Hidden sprites draw nothing.
		if(isDrawn)
		{
						
			Bitmap image=imageWrapper.image;
			
			Matrix mat=new Matrix();
			mat.postScale(widthScale,heightScale,0,0);
			
			
			canvas.save();
			// Moves the origin to the scaled top-left, then rotates about the scaled centre so
			// turning keeps the sprite centred; the matrix scales the bitmap from that origin.
			// save and restore undo both for later draws on the same canvas.
			canvas.translate(centerX-image.getWidth()*widthScale/2,centerY-image.getHeight()*heightScale/2);
			
			canvas.rotate(angle,image.getWidth()*widthScale/2,image.getHeight()*heightScale/2);		
			canvas.drawBitmap(image,mat,paint);
			canvas.restore();
		}	
	}


}
