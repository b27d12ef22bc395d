/*
 * Draws one polygonal piece of cake: a bitmap that Images.createPointsBitmap builds from a map
 * image and the local points, placed at startX/startY, plus optional frame sprites, one line per
 * edge and one dot per vertex. Setting new points relinks each vertex to its neighbours, rebuilds
 * the bitmap and, if framing is on, the sprites, and stores a new area. All line sprites share one
 * image wrapper, and the red and green flicker infos are built on that same wrapper with the black
 * line bitmap and a red or green one.
 */
package melbetor.cakeslice.globals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import melbetor.cakeslice.FlickerAnimHandler;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.game_list.Node;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;

public class Polygon {
	private Bitmap image;
	private Bitmap lastImage;
	private GameList<LocalPolyPoint> localPoints;
	private float originalWidth;
	private float originalHeight;
	private Paint paint = new Paint();
	private float startX;
	private float startY;
	private boolean isDrawn = true;
	private float curArea = 0;
	private float scale;
	private float opacity =  Sprite.MAX_OPACITY;

	private Sprite frameSprite;
	private GameList<Sprite> frameLineSprites = new GameList<Sprite>();
	private GameList<Sprite> framePointSprites = new GameList<Sprite>();
	private Sprite.ImageWrapper lineImageWrapper;
	private boolean drawFrameSprite;

	private FlickerAnimHandler.FlickerInfo redFlickerInfo;
	private FlickerAnimHandler.FlickerInfo greenFlickerInfo;


	/**
	 * Order matters: createMapImage must set image before setLocalPoints, because the points step
	 * passes image into createPointsBitmap and then recycles it.
	 */
	public Polygon(float startX, float startY, float originalWidth, float originalHeight, Bitmap cake, Images.ImageName[][] mapImageNames, float scale, GameList<LocalPolyPoint> localPoints, boolean drawFrameSprite){
		Bitmap lineBlack = Images.get().getBitmap(Images.ImageName.BLACK_LINE);
		Bitmap lineRed = Images.get().getBitmap(Images.ImageName.RED_LINE);
		Bitmap lineGreen = Images.get().getBitmap(Images.ImageName.GREEN_LINE);

		lineImageWrapper = new Sprite.ImageWrapper(lineBlack);
		redFlickerInfo = new FlickerAnimHandler.FlickerInfo(lineImageWrapper, lineBlack, lineRed);
		greenFlickerInfo = new FlickerAnimHandler.FlickerInfo(lineImageWrapper, lineBlack, lineGreen);

		this.drawFrameSprite = drawFrameSprite;
		this.scale = scale;
		this.startX = startX;
		this.startY = startY;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
		this.createMapImage(cake, mapImageNames);
		this.setLocalPoints(localPoints);
	}

	/**
	 * Only x moves, and the frame sprites shift by the same amount so they stay on the bitmap's
	 * edges.
	 */
	public void updateOffsetX(float displacementX) {
		startX += displacementX;
		for(Sprite sprite : frameLineSprites)
			sprite.setCenterX(sprite.getCenterX() + displacementX);
		for(Sprite sprite : framePointSprites)
			sprite.setCenterX(sprite.getCenterX() + displacementX);
	}

	public float getStartX(){
		return startX;
	}

	public float getStartY(){
		return startY;
	}

	public float getOriginalWidth(){
		return originalWidth;
	}

	public float getOriginalHeight(){
		return originalHeight;
	}

	public float getCurArea(){
		return curArea;
	}

	public GameList<LocalPolyPoint> getLocalPoints(){
		return localPoints;
	}

	/**
	 * draw passes image to the canvas, so call this only once the polygon is no longer drawn.
	 */
	public void destroy(){
		image.recycle();
		image = null;
	}

	public void createMapImage(Bitmap baseMap, Images.ImageName[][] mapImages){
		// The map is sized to the base cake bitmap times scale; for example, a 200 by 100 cake at
		// scale 1.5 gives 300 by 150.
		this.image = Images.get().createMap(mapImages, baseMap.getWidth() * scale, baseMap.getHeight() * scale);
	}

	/**
	 * Works like the other overload but takes the area from the caller instead of computing it
	 * from the points.
	 */
	public void setLocalPoints(GameList<LocalPolyPoint> localPoints, float curArea){
		setLocalPointsLocal(localPoints);
		if(drawFrameSprite)
			setFrame(localPoints);
		this.curArea = curArea;
	}

	/**
	 * setLocalPointsLocal runs first because setFrame reads each point's next point, which that
	 * step sets.
	 */
	public void setLocalPoints(GameList<LocalPolyPoint> localPoints){
		setLocalPointsLocal(localPoints);
		if(drawFrameSprite)
			setFrame(localPoints);
		this.curArea = maths.get().calcPolygonArea(this.localPoints);
	}

	public void setOpacity(float opacity){
		// Clamped to the range 0 to MAX_OPACITY before use; the paint alpha keeps only the
		// whole-number part.
		if(opacity > Sprite.MAX_OPACITY){
			opacity = Sprite.MAX_OPACITY;
		}
		else if(opacity < 0){
			opacity = 0;
		}
		this.opacity = opacity;
		if(drawFrameSprite){
			for(Sprite sprite : frameLineSprites)
				sprite.setOpacity(opacity);
			for(Sprite sprite : framePointSprites)
				sprite.setOpacity(opacity);
		}
		paint.setAlpha((int)opacity);
	}

	public float getOpacity(){
		return opacity;
	}

	public void isDrawn(boolean newDraw){
		isDrawn = newDraw;
	}

	public boolean isDrawn(){
		return isDrawn;
	}

	private void setLocalPointsLocal(GameList<LocalPolyPoint> localPoints){
		this.localPoints = localPoints;

		if(localPoints != null){
			// prev starts at the last point and the last point's next wraps to the first, so the
			// outline closes: for points A, B, C the prev, point, next triples are (C, A, B), (A,
			// B, C) and (B, C, A).
			LocalPolyPoint prev = this.localPoints.getLast();
			for(LocalPolyPoint localPoint : this.localPoints){
				Node followNode = localPoint.searchNode(this.localPoints).next;
				LocalPolyPoint next;
				if(followNode == null){
					next = this.localPoints.getFirst();
				}
				else{
					next = (LocalPolyPoint) followNode.gameObject;
				}
				localPoint.setNextPoint(this.localPoints, prev, next);
				prev = localPoint;
			}
			// The new bitmap is made from the current image before that image is recycled and
			// replaced.
			Bitmap newImage = Images.get().createPointsBitmap(image, originalWidth, originalHeight, this.localPoints);
			if(image != null)
				image.recycle();
			image = newImage;
		}
	}

	private void setFrame(GameList<LocalPolyPoint> localPoints){

		// New lists on each call, so sprites for earlier points are dropped rather than added to.
		frameLineSprites = new GameList<>();
		framePointSprites = new GameList<>();

		Bitmap pointImage = Images.get().getBitmap(Images.ImageName.CAKE_FRAME_POINT);
		for(LocalPolyPoint localPoint : localPoints){
			LocalPolyPoint nextPoint = localPoint.getNextPoint();
			// Each edge sprite is centred on the edge midpoint in screen space, which is the local
			// position plus startX/startY, and is stretched to the edge length.
			GPoint centerPos = maths.get().calcCenterPos(localPoint, nextPoint);
			centerPos.x = centerPos.x + startX;
			centerPos.y = centerPos.y + startY;
			float lineHeight = maths.get().calcPointDist(localPoint, nextPoint);
			// Turns the edge angle into the sprite rotation; for example, an edge angle of 90
			// gives 360 - 90 + 90 = 360.
			float lineAngle = 360 - maths.get().calcAngle(localPoint, nextPoint) + 90;
			Sprite sprite = new Sprite(lineImageWrapper, lineAngle, centerPos.x, centerPos.y, Sprite.SCALE, 1);
			sprite.setOpacity(opacity);
			sprite.setHeight(lineHeight);
			frameLineSprites.add(sprite);

			sprite = new Sprite(pointImage, localPoint.x + startX, localPoint.y + startY, Sprite.SCALE, Sprite.SCALE);
			sprite.setOpacity(opacity);
			framePointSprites.add(sprite);
		}
	}

	public FlickerAnimHandler.FlickerInfo getRedFlickerInfo(){
		return redFlickerInfo;
	}

	public FlickerAnimHandler.FlickerInfo getGreenFlickerInfo(){
		return greenFlickerInfo;
	}



	public void draw(Canvas canvas){
		if(isDrawn){
			// The bitmap position is truncated to whole pixels, and lines are drawn before points
			// so the vertex dots sit on top of the edges.
			canvas.drawBitmap(image, (int) startX, (int) startY, paint);
			if(drawFrameSprite){
				for(Sprite sprite : frameLineSprites)
					sprite.draw(canvas);
				for(Sprite sprite : framePointSprites)
					sprite.draw(canvas);
			}
		}
	}
}
