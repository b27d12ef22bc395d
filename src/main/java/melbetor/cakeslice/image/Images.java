/*
 * Keeps one shared set of game bitmaps cut from a single sprite sheet resource, plus helpers that
 * build new bitmaps by scaling, tiling, compositing sprites or masking with a polygon. The static
 * load creates the single instance and get returns it. loadBitmaps must then run once with a panel
 * before any getBitmap, getEnemyPack or random-pick call, since it fills the bitmap array and then
 * derives the cake list, enemy packs and fruit list from it. destroyAllBitmaps recycles the sheet
 * bitmaps and also clears the image sets held by LoadHandler and MenuHandler; destroy drops the
 * instance so load may run again.
 */
package melbetor.cakeslice.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import java.util.Hashtable;

import melbetor.cakeslice.LoadHandler;
import melbetor.cakeslice.MainPanel;
import melbetor.cakeslice.R;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.LocalPolyPoint;
import melbetor.cakeslice.menus.MenuHandler;

public class Images
{
	
	public static final float JOIN_SPRITES_BASE_SPACE=5.0f;
	
	public static float HAND_SCALE=-1;
	/**
	 * Each name's ordinal is its index into bitmaps, so the array length follows the enum's size;
	 * a slot stays null until loadBitmaps assigns it.
	 */
	public enum ImageName { CAKE_FRAME_POINT,
							
							ENEMY_BLACK_BLUE,ENEMY_RED_BLUE,ENEMY_BLUE_BLUE,
							
							CHERRY, CHOCOLATE_CANDY, WATERMELON, SPIRAL_PURPLE, SPIRAL_RED,
							
							BG_BALL,BG_PLUS,BANANA,BG_EMPTY,
							
							BLACK_LINE,BLACK_CROSS,WHITE_LINE,WHITE_CROSS,RED_LINE,RED_CROSS,
							
							CAKE_PINK_WHITE,CAKE_RED_WHITE,CAKE_GREEN,CAKE_RED,
							
							RED,BLACK,HEART,HEART_EMPTY,
							
							ENEMY_BLACK_SHINE, ENEMY_RED_SHINE, ENEMY_BLUE_SHINE,

							ENEMY_BLACK_RED_SHINE, ENEMY_RED_RED_SHINE, ENEMY_BLUE_RED_SHINE,
							
							GREEN_LINE,GREEN_CROSS,
							
							SNOWFLAKE_1,SNOWFLAKE_2,
							MULT_2_PINK,MULT_2_GREEN,
							GOLD_MEDAL, HAND};
							
	/**
	 * Keys into enemyPacks; each key maps to a three-element array ordered as that enemy's _BLUE,
	 * _SHINE and _RED_SHINE images.
	 */
	public enum ImagePack {ENEMY_BLACK,ENEMY_RED,ENEMY_BLUE};														
	
	private static Images instance=null;
	private final String TAG=Images.class.getSimpleName();
	
	
	private final int BASE_SCALE=1;
	private MainPanel panel;
	
	private Bitmap[] bitmaps;
	
	private ImageName[] fruitImageNames;
	
	private ImageName[] cakeImageNames;
	
	private Hashtable<ImagePack, Bitmap[]> enemyPacks;
	
	/**
	 * Private so that instances come only from load.
	 */
	private Images()
	{
		bitmaps=new Bitmap[ImageName.values().length];
		enemyPacks=new Hashtable<ImagePack, Bitmap[]>();
		Log.d(TAG, "loading images class...");
	}
	
	
	
	
	public static void load()	
	{
		// A second load before destroy fails, so the single instance is never silently replaced.
		if(instance!=null) throw new RuntimeException();
		instance=new Images();
	}
	
	public static Images get()
	{
		// Null before load and after destroy.
		return instance;
	}
	
	public static void destroy()
	{
		// Only drops the reference; bitmaps are recycled by destroyAllBitmaps, so call that first
		// if they should be freed.
		instance=null;
	}
	
    
    /**
     * Each cut is given as x, y, width and height in sheet pixels.
     */
    public void loadBitmaps(MainPanel panel)
    {
    	Log.d(TAG, "loading images");
    	this.panel=panel;

		BitmapFactory.Options o=new BitmapFactory.Options();
		// Without this, BitmapFactory scales the resource to the screen density and the fixed
		// pixel rectangles below would no longer line up with the sheet.
		o.inScaled=false;
		
    	Bitmap baseImage=BitmapFactory.decodeResource(panel.getResources(), R.drawable.base,o);
    	bitmaps[ImageName.CAKE_FRAME_POINT.ordinal()]=cutBitmap(baseImage,32,0,4,4);
    	bitmaps[ImageName.RED.ordinal()]=cutBitmap(baseImage,64,0,16,16);
    	bitmaps[ImageName.ENEMY_BLACK_BLUE.ordinal()]=cutBitmap(baseImage,80,0,11,11);
    	bitmaps[ImageName.ENEMY_RED_BLUE.ordinal()]=cutBitmap(baseImage,96,0,11,11);
    	bitmaps[ImageName.ENEMY_BLUE_BLUE.ordinal()]=cutBitmap(baseImage,112,0,11,11);

    	bitmaps[ImageName.CHERRY.ordinal()]=cutBitmap(baseImage,0,16,16,14);
    	bitmaps[ImageName.CHOCOLATE_CANDY.ordinal()]=cutBitmap(baseImage,16,16,13,13);
    	bitmaps[ImageName.WATERMELON.ordinal()]=cutBitmap(baseImage,32,16,14,14);
    	bitmaps[ImageName.SPIRAL_PURPLE.ordinal()]=cutBitmap(baseImage,48,16,13,13);
    	bitmaps[ImageName.SPIRAL_RED.ordinal()]=cutBitmap(baseImage,64,16,13,13);
    	bitmaps[ImageName.BG_BALL.ordinal()]=cutBitmap(baseImage,80,16,16,16);
    	bitmaps[ImageName.BG_PLUS.ordinal()]=cutBitmap(baseImage,96,16,16,16);
    	bitmaps[ImageName.BANANA.ordinal()]=cutBitmap(baseImage,112,16,15,14);
    	
    	
    	bitmaps[ImageName.BG_EMPTY.ordinal()]=cutBitmap(baseImage,0,32,16,16);
    	bitmaps[ImageName.BLACK_LINE.ordinal()]=cutBitmap(baseImage,16,32,2,2);
    	bitmaps[ImageName.BLACK_CROSS.ordinal()]=cutBitmap(baseImage,32,32,3,3);
    	bitmaps[ImageName.WHITE_LINE.ordinal()]=cutBitmap(baseImage,48,32,2,2);
    	bitmaps[ImageName.WHITE_CROSS.ordinal()]=cutBitmap(baseImage,64,32,3,3);
    	bitmaps[ImageName.RED_LINE.ordinal()]=cutBitmap(baseImage,80,32,2,2);
    	bitmaps[ImageName.RED_CROSS.ordinal()]=cutBitmap(baseImage,96,32,3,3);
    	
    	
    	bitmaps[ImageName.CAKE_PINK_WHITE.ordinal()]=cutBitmap(baseImage,32,48,32,32);
    	bitmaps[ImageName.CAKE_RED.ordinal()]=cutBitmap(baseImage,64,48,32,32);
    	bitmaps[ImageName.CAKE_GREEN.ordinal()]=cutBitmap(baseImage,96,48,32,32);
    	bitmaps[ImageName.CAKE_RED_WHITE.ordinal()]=cutBitmap(baseImage,0,80,32,32);
    	
    	bitmaps[ImageName.HEART.ordinal()]=cutBitmap(baseImage,32,80,11,11);
    	bitmaps[ImageName.HEART_EMPTY.ordinal()]=cutBitmap(baseImage,48,80,11,11);
    	bitmaps[ImageName.BLACK.ordinal()]=cutBitmap(baseImage,64,80,16,16);
    	bitmaps[ImageName.ENEMY_BLACK_SHINE.ordinal()]=cutBitmap(baseImage,80,80,11,11);
    	bitmaps[ImageName.ENEMY_RED_SHINE.ordinal()]=cutBitmap(baseImage,96,80,11,11);
    	bitmaps[ImageName.ENEMY_BLUE_SHINE.ordinal()]=cutBitmap(baseImage,112,80,11,11);
    	
    	bitmaps[ImageName.ENEMY_BLACK_RED_SHINE.ordinal()]=cutBitmap(baseImage,32,96,11,11);
    	bitmaps[ImageName.ENEMY_RED_RED_SHINE.ordinal()]=cutBitmap(baseImage,48,96,11,11);
    	bitmaps[ImageName.ENEMY_BLUE_RED_SHINE.ordinal()]=cutBitmap(baseImage,64,96,11,11);
    	
    	bitmaps[ImageName.GREEN_LINE.ordinal()]=cutBitmap(baseImage,0,112,2,2);
    	bitmaps[ImageName.GREEN_CROSS.ordinal()]=cutBitmap(baseImage,16,112,3,3);
    	
    	bitmaps[ImageName.SNOWFLAKE_1.ordinal()]=cutBitmap(baseImage,32,112,13,13);
    	bitmaps[ImageName.SNOWFLAKE_2.ordinal()]=cutBitmap(baseImage,48,112,15,15);
    	
    	bitmaps[ImageName.MULT_2_PINK.ordinal()]=cutBitmap(baseImage,80,112,23,15);
    	bitmaps[ImageName.GOLD_MEDAL.ordinal()]=cutBitmap(baseImage,112,112,15,15);
    	bitmaps[ImageName.HAND.ordinal()]=cutBitmap(baseImage,54,35,10,13);
    	
    	MenuHandler.loadImages(panel);
    	
    	setCakeBitmaps();


    	// setEnemies copies references out of bitmaps, so it must follow the cuts above; the cake
    	// and fruit lists hold only names.
    	setEnemies();
    	setSweets();
    	
    }
    
    
    
    private void setCakeBitmaps()
    {
    	cakeImageNames=new ImageName[4];
    	cakeImageNames[0]=ImageName.CAKE_GREEN;
    	cakeImageNames[1]=ImageName.CAKE_RED;
    	cakeImageNames[2]=ImageName.CAKE_RED_WHITE;
    	cakeImageNames[3]=ImageName.CAKE_PINK_WHITE;
    	
    	
    }
    public ImageName pickRandomCakeImageName()
    {
    	// Math.random is in [0,1), so with four names the product lies in [0,4) and the cast
    	// truncates to 0..3, each equally likely; e.g. 0.8 gives 3.2, which picks CAKE_PINK_WHITE.
    	return cakeImageNames[(int)(Math.random()*cakeImageNames.length)];
    }

    
    private void setEnemies()
    {
    	Bitmap[] enemyBlackImages=new Bitmap[3];
    	enemyBlackImages[0]=bitmaps[ImageName.ENEMY_BLACK_BLUE.ordinal()];
    	enemyBlackImages[1]=bitmaps[ImageName.ENEMY_BLACK_SHINE.ordinal()];
    	enemyBlackImages[2]=bitmaps[ImageName.ENEMY_BLACK_RED_SHINE.ordinal()];
    	enemyPacks.put(ImagePack.ENEMY_BLACK, enemyBlackImages);
    	
    	Bitmap[] enemyRedImages=new Bitmap[3];
    	enemyRedImages[0]=bitmaps[ImageName.ENEMY_RED_BLUE.ordinal()];
    	enemyRedImages[1]=bitmaps[ImageName.ENEMY_RED_SHINE.ordinal()];
    	enemyRedImages[2]=bitmaps[ImageName.ENEMY_RED_RED_SHINE.ordinal()];
    	enemyPacks.put(ImagePack.ENEMY_RED, enemyRedImages);
    	
    	Bitmap[] enemyBlueImages=new Bitmap[3];
    	enemyBlueImages[0]=bitmaps[ImageName.ENEMY_BLUE_BLUE.ordinal()];
    	enemyBlueImages[1]=bitmaps[ImageName.ENEMY_BLUE_SHINE.ordinal()];
    	enemyBlueImages[2]=bitmaps[ImageName.ENEMY_BLUE_RED_SHINE.ordinal()];
    	enemyPacks.put(ImagePack.ENEMY_BLUE, enemyBlueImages);
    }
    
    public Bitmap[] getEnemyPack(ImagePack enemyPack)
    {
    	// Returns null for a pack not yet stored, i.e. before loadBitmaps has run.
    	return enemyPacks.get(enemyPack);
    }
  
    private void setSweets()
    {
    	fruitImageNames=new ImageName[6];
    	fruitImageNames[0]=ImageName.CHERRY;
    	fruitImageNames[1]=ImageName.CHOCOLATE_CANDY;
    	fruitImageNames[2]=ImageName.WATERMELON;
    	fruitImageNames[3]=ImageName.SPIRAL_PURPLE;
    	fruitImageNames[4]=ImageName.SPIRAL_RED;
    	fruitImageNames[5]=ImageName.BANANA;
    }
    
    public ImageName pickRandomFruitName()
    {
    	// Same uniform pick over six names; e.g. 0.5 gives 3.0, index 3, which is SPIRAL_PURPLE.
    	return fruitImageNames[(int)(Math.random()*fruitImageNames.length)];
    }
    
    /**
     * Allocates a new ARGB_8888 bitmap of the scaled size and draws the whole source stretched
     * into it. Sizes are truncated, so an 11-pixel side at scale 2.5 becomes 27 pixels. A scale
     * small enough to truncate a side to 0 makes createBitmap throw.
     */
    public Bitmap scaleBitmap(Bitmap bitmap,float scale)
    {
    	Bitmap resBitmap=Bitmap.createBitmap((int)(bitmap.getWidth()*scale),(int)(bitmap.getHeight()*scale) ,Bitmap.Config.ARGB_8888);
    	Canvas tempCanvas=new Canvas(resBitmap);
    	
    	tempCanvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), new Rect(0,0,(int)(bitmap.getWidth()*scale),(int)(bitmap.getHeight()*scale)), null);
    	return resBitmap;
    }
    
    
    /**
     * The result has a frameSpace margin on every side; e.g. width 100, height 50 and frameSpace 5
     * give a 110 by 60 bitmap.
     */
    public Bitmap joinSprites(float width,float height,float frameSpace,GameList<Sprite> localSprites)
    {
    	Bitmap resBitmap=Bitmap.createBitmap((int)(2*frameSpace+width),(int)(2*frameSpace+height) ,Bitmap.Config.ARGB_8888);
    	return joinSprites(resBitmap,frameSpace,localSprites);
    }
    /**
     * Draws onto the given bitmap and returns that same object. Each sprite is placed the way
     * Sprite.draw places it, with its centre shifted by frameSpace: the canvas moves to the scaled
     * top-left, rotates about the scaled centre, then the matrix scales the image. E.g. a 4 by 4
     * image at scale 2 centred at (10,10) with frameSpace 5 gets its top-left at (11,11). Sprite
     * opacity is not applied, since no Paint is passed.
     */
    public Bitmap joinSprites(Bitmap resBitmap,float frameSpace,GameList<Sprite> localSprites)
    {   	
    	Canvas tempCanvas=new Canvas(resBitmap);
    	for(Sprite ls : localSprites)
    	{
    		Bitmap spriteImage=ls.getImage();
    		float spriteWidthScale=ls.getWidthScale();
    		float spriteHeightScale=ls.getHeightScale();
    		float angle=ls.getAngle();
    		
    		Matrix mat=new Matrix();
			mat.postScale(ls.getWidthScale(),ls.getHeightScale(),0,0);
			
    		// save and restore keep one sprite's translate and rotate from carrying over to the
    		// next sprite.
    		tempCanvas.save();
    		tempCanvas.translate(ls.getCenterX()-spriteImage.getWidth()*spriteWidthScale/2.0f+frameSpace,ls.getCenterY()-spriteImage.getHeight()*spriteHeightScale/2.0f+frameSpace);
    		
    		tempCanvas.rotate(angle,spriteImage.getWidth()*spriteWidthScale/2,spriteImage.getHeight()*spriteHeightScale/2);		
			tempCanvas.drawBitmap(spriteImage,mat,null);
    		tempCanvas.restore();
    	}
    	
    	return resBitmap;
    }

    public void destroyAllBitmaps()
    {
        // Skips slots already null or recycled, so calling this twice does not recycle a bitmap
        // twice.
        for(int i=0; i<bitmaps.length; i++)
            if(bitmaps[i]!=null && !bitmaps[i].isRecycled())
            {
                bitmaps[i].recycle();
                bitmaps[i]=null;
            }
        // A fresh array keeps getBitmap indexing valid, returning null until loadBitmaps runs
        // again.
        bitmaps=new Bitmap[ImageName.values().length];
        LoadHandler.destroyImages();
        MenuHandler.destroyImages();
    }

    public Bitmap getBitmap(ImageName imageName)
    {
    	return bitmaps[imageName.ordinal()];
    }
    

	
    /**
     * With a null matrix and no filtering, createBitmap copies the region pixel for pixel; the
     * region must lie inside mainImage or createBitmap throws.
     */
    public Bitmap cutBitmap(Bitmap mainImage,int startx,int starty,int width,int height)
    {
    	return Bitmap.createBitmap(mainImage,startx,starty,width,height,null,false);
    }
    
    
    /**
     * imageNames is indexed [row][column]. The width comes from the first row, so every row is
     * expected to be at least that long. Each cell is drawn into a baseWidth by baseHeight box at
     * (column*baseWidth, row*baseHeight), reading its source over the size of the [0][0] bitmap.
     * E.g. 3 rows of 4 names with 16 by 16 boxes give a 64 by 48 bitmap.
     */
    public Bitmap createMap(ImageName[][] imageNames,float baseWidth,float baseHeight)
    {
    	Bitmap bitmap=getBitmap(imageNames[0][0]);
    	Bitmap resBitmap=Bitmap.createBitmap((int)(imageNames[0].length*baseWidth),(int)(imageNames.length*baseHeight) ,Bitmap.Config.ARGB_8888);
    	
    	Canvas tempCanvas=new Canvas(resBitmap);
    	Bitmap b;
    	for(int i=0;i<imageNames.length;i++)
    	{
    		for(int j=0;j<imageNames[0].length;j++)
    		{
    			
    			b=getBitmap(imageNames[i][j]);
    			tempCanvas.drawBitmap(b,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), new Rect((int)(j*baseWidth),(int)(i*baseHeight),(int)((j+1)*baseWidth),(int)((i+1)*baseHeight)), null);
    		}
    	}
    	return resBitmap;
    }
    
    // draws the polygon as a mask, then keeps only the part of the bitmap inside it
    public Bitmap createPointsBitmap(Bitmap bitmap,float originalWidth,float originalHeight,GameList<LocalPolyPoint> localPoints)
    {
    	Paint paint=new Paint();
    	// The result is originalWidth by originalHeight, truncated, with the source's config; the
    	// source is drawn at (0,0), so the points are in its pixel coordinates.
    	Bitmap resBitmap=Bitmap.createBitmap((int)originalWidth,(int)originalHeight,bitmap.getConfig());
    	Canvas tempCanvas=new Canvas(resBitmap);
    	Path path=new Path();
    	
    	
		for(GPoint p: localPoints)
		{
			path.lineTo(p.x, p.y);
		}
		// Drawing back to the first point and closing seals the outline, so the fill covers the
		// whole polygon.
		path.lineTo(localPoints.getFirst().x, localPoints.getFirst().y);
    	path.close();
    	// A default Paint fills at full alpha, so every pixel inside the polygon is opaque in the
    	// mask.
    	tempCanvas.drawPath(path,paint);
    	// SRC_IN keeps source pixels scaled by the destination's alpha, so the bitmap shows where
    	// the path was filled and stays transparent elsewhere.
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	tempCanvas.drawBitmap(bitmap, 0, 0, paint);
		return resBitmap;
    }
    
    
}
