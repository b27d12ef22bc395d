/*
 * Holds the enemies for the current cake in a single static instance and drives them each frame
 * with one shared speed. newCakeCallback adds three enemies from three image packs. update
 * advances the impact timer and moves every enemy by curEnemySpeed. The speed is a base value
 * times a factor that can be swapped without compounding, and handleEnemyImpact admits impacts
 * only when the timer has run out. checkEnemySpreadStatus reports whether all enemies lie inside a
 * polygon, all outside, or some on each side.
 */
package melbetor.cakeslice.enemy;

import android.graphics.Canvas;
import android.util.Log;

import melbetor.cakeslice.Cake.Cake;
import melbetor.cakeslice.FlickerAnimHandler;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.LocalPolyPoint;
import melbetor.cakeslice.globals.Timer;
import melbetor.cakeslice.globals.maths;
import melbetor.cakeslice.image.Images;

public class EnemyHandler {

    /**
     * Length in seconds of the timer that spaces accepted enemy impacts.
     */
    private static final int ENEMY_IMPACT_TIMEOUT = 1;

    static private EnemyHandler instance = null;

    private GameList<Enemy> enemies;

    private Timer enemyImpactTimer = new Timer();
    private float curEnemySpeed = -1f;
    private float curEnemySpeedFactor = 1f;

    private Cake curCake;

    public static enum EnemyImageType {
        BLUE,
        YELLOW,
        RED
    }

    /**
     * IN_BOTH_POLYGONS means the enemies are split between inside and outside the polygon.
     */
    public static enum EnemySpreadStatus {
        IN_POLYGON, // fits
        OUT_OF_POLYGON, // doesn't fit
        IN_BOTH_POLYGONS // slice it
    }

    static public void load() {
        if( instance != null )
            throw new RuntimeException();
        instance = new EnemyHandler();
    }

    static public EnemyHandler get() {
        if( instance == null )
            throw new RuntimeException();
        return instance;
    }

    public void destroy() {
        instance = null;
    }

    private EnemyHandler() {
        Log.d("csl", "loading EnemyHandler...");
        enemies = new GameList<Enemy>();
        enemyImpactTimer.setTotalSeconds(ENEMY_IMPACT_TIMEOUT);
        curEnemySpeed = Enemy.START_SPEED;
    }

    /**
     * Calls remove on every current enemy, then adds one enemy per pack (black, blue, red), each
     * placed on the new cake.
     */
    public void newCakeCallback(final Cake cake) {
        this.curCake = cake;
        for( Enemy enemy : enemies )
            enemy.remove();
        enemies.add( new Enemy(this.curCake, Images.get().getEnemyPack(Images.ImagePack.ENEMY_BLACK)) );
        enemies.add( new Enemy(this.curCake, Images.get().getEnemyPack(Images.ImagePack.ENEMY_BLUE)) );
        enemies.add( new Enemy(this.curCake, Images.get().getEnemyPack(Images.ImagePack.ENEMY_RED)) );
    }

    public void initLoopStart() {
        enemyImpactTimer.initLoopStart();
    }

    /**
     * Returns true at most once per timer period: a finished timer is restarted at once, so later
     * calls return false until it runs out again.
     */
    public boolean handleEnemyImpact() {
        boolean impacted = false;
        if( enemyImpactTimer.isFinished() ) {
            enemyImpactTimer.startClock();
            impacted = true;
        }
        return impacted;
    }

    /**
     * Undoes the previous factor before applying the new one, so factors never stack. With speed 2
     * and factor 1, calling with 0.5 gives 1. A later call with 2 first restores 2, then gives 4.
     */
    public void setCurEnemySpeedFactor(final float factor) {
        float curFactor = factor;
        // A zero factor becomes 0.1, which keeps the later division by curEnemySpeedFactor away
        // from zero.
        if( factor == 0f )
            curFactor = 0.1f;

        if( curEnemySpeedFactor != 1f ) {
            curEnemySpeed *= 1f/curEnemySpeedFactor;
        }
        curEnemySpeedFactor = curFactor;
        curEnemySpeed *= curFactor;
    }

    /**
     * The factor is reset to 1 first, and then the speed is overwritten, so the base START_SPEED
     * is not scaled.
     */
    public void initCurEnemySpeed() {
        setCurEnemySpeedFactor(1f);
        curEnemySpeed = Enemy.START_SPEED;
    }

    /**
     * The increment is scaled by the current factor, so the speed stays equal to the base speed
     * times the factor.
     */
    public void progressEnemySpeed() {
        curEnemySpeed += Enemy.SPEED_PROGRESS*curEnemySpeedFactor;
    }

    public float getCurEnemySpeed() {
        return curEnemySpeed;
    }

    public void setFreezeMode() {
        for (Enemy enemy : enemies)
            enemy.setFreezeMode();
    }

    public void unsetFreezeMode() {
        for (Enemy enemy : enemies)
            enemy.unsetFreezeMode();
    }

    public void setAllEnemiesOpacity(float opacity) {
        for (Enemy enemy : enemies)
            enemy.setOpacity(opacity);
    }

    public void addAllEnemiesToFlickerInfos(GameList<FlickerAnimHandler.FlickerInfo> flickerInfos) {
        for (Enemy enemy : enemies)
            flickerInfos.add(enemy.getFlickerInfo());
    }

    public void updateAllEnemiesOffsetX(float offsetX) {
        for (Enemy enemy : enemies)
            enemy.setCenterX(enemy.getCenterX() + offsetX);
    }

    /**
     * Enemy centres are made local to the polygon origin before testing. With no enemies the
     * result is null.
     */
    public EnemySpreadStatus checkEnemySpreadStatus(final GameList<LocalPolyPoint> polygon1,
                                                    final float polyStartX, final float polyStartY) {
        GPoint enemyLocalPos = new GPoint();
        EnemySpreadStatus status = null;
        for( Enemy enemy : enemies ) {
            final float enemyX = enemy.getCenterX();
            final float enemyY = enemy.getCenterY();
            final float localEnemyX = enemyX - polyStartX;
            final float localEnemyY = enemyY - polyStartY;
            enemyLocalPos.set(localEnemyX, localEnemyY);

            if( maths.get().pointInPolygon(enemyLocalPos, polygon1, 0f) ) {
                // The first enemy fixes the status. Later enemies on the same side only continue,
                // and the first enemy on the other side sets IN_BOTH_POLYGONS and ends the loop.
                if( status == null ) {
                    status = EnemySpreadStatus.IN_POLYGON;
                } else {
                    switch( status ) {
                        case IN_POLYGON:
                            continue;

                        case OUT_OF_POLYGON:
                            status = EnemySpreadStatus.IN_BOTH_POLYGONS;
                            break;

                        // The status is never IN_BOTH_POLYGONS here, because the loop exits as
                        // soon as that value is set.
                        default:
                            throw new RuntimeException();
                    }
                    break; // the worst case - enemy in both parts:
                }
            } else {
                if( status == null ) {
                    status = EnemySpreadStatus.OUT_OF_POLYGON;
                } else {
                    switch( status ) {
                        case IN_POLYGON:
                            status = EnemySpreadStatus.IN_BOTH_POLYGONS;
                            break;

                        case OUT_OF_POLYGON:
                            continue;

                        default:
                            throw new RuntimeException();
                    }
                    break; // the worst case - enemy in both parts:
                }
            }
        }
        return status;
    }

    public void update() {
        // The timer is advanced only while it runs; once finished it stays finished until
        // handleEnemyImpact restarts it.
        if( !enemyImpactTimer.isFinished() ) {
            enemyImpactTimer.update();
        }

        // Every enemy uses the same speed in a frame, and a speed of zero or less leaves them in
        // place.
        final float enemySpeed = curEnemySpeed;
        for( Enemy enemy : enemies )
            enemy.update(enemySpeed);
    }

    public void draw(final Canvas canvas) {
        for(Enemy enemy : enemies)
            enemy.draw(canvas);
    }
}
