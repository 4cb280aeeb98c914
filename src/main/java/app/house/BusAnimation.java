/*
 * Moves a bus sprite leftwards along the bottom of the map, slowing to a stop at the platform and
 * then speeding off. start places the bus and takes control of the player, update advances it once
 * per frame and hands control back at the stop, and paint draws it. With moveDir 1 the camera is
 * centred and the player frozen until the stop; with -1 the player is frozen again as the bus
 * pulls away, and the map is left once the bus is off screen.
 */
package app.house;

import app.house.main.GameMidlet;
import app.house.main.square;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Animation xe buýt
public final class BusAnimation {

    private static Image busImage;
    private int busX;
    private int busY;
    private int remaining;
    private int phase;
    private int frameTimer;
    /**
     * Static, so every instance shares it: 1 while the bus slows down, -1 while it speeds up.
     */
    private static byte direction;
    private static byte moveDir;
    public static TilePoint platform;
    public static boolean active;
    private static boolean arrived;

    public final void start(byte moveDir) {
        // Does nothing while a ride is already running or when the player's homeId is -1.
        if (active || GameMidlet.player.homeId == (byte) -1) {
            return;
        }
        this.moveDir = moveDir;
        if (moveDir == 1) {
            MapScene.getInstance().cameraX = platform.x * ScreenBase.scale - square.centerX;
        }
        busY = TileMap.rows * TileMap.tileSize - 67;
        busX = platform.x + 300;
        phase = 15;
        remaining = 15;
        frameTimer = 0;
        direction = 1;
        active = true;
        GameMidlet.player.setAction((byte) -1);
        MapScene.locked = true;
        arrived = false;
        if (this.moveDir == 1) {
            GameMidlet.player.frozen = true;
        }
    }

    public final void update() {
        if (direction == 1 && moveDir == 1
            || direction == -1 && moveDir == -1) {
            // Only the moveDir -1 case acts, and arrived makes the sound and freeze happen once,
            // on the first frame after the stop.
            if (moveDir == -1 && !arrived) {
                SoundManager.getInstance().play(8);
                arrived = true;
                GameMidlet.player.frozen = true;
            }
        }
        busX -= remaining;
        // Speed changes by one step each time the timer reaches 20; at the start |15 - 7| = 8 per
        // frame, so every third frame.
        frameTimer += MathUtil.abs(phase - remaining / 2);
        if (frameTimer >= 20) {
            frameTimer = 0;
            remaining -= direction;
            // Reached only while slowing, since speeding up moves remaining away from 0.
            if (remaining == 0) {
                direction = -1;
                phase = 8;
                GameMidlet.player.setPosition(((Actor) GameMidlet.player).x, (TileMap.rows - 1) * TileMap.tileSize - 5);
                GameMidlet.player.setAction((byte) 0);
                MapScene.locked = false;
                GameMidlet.player.frozen = false;
            }
        }
        // The ride ends once the bus's right edge, 58 pixels past busX, is left of the camera.
        if ((busX + 58) * ScreenBase.scale < (MapScene.getInstance()).cameraX) {
            active = false;
            if (moveDir == -1) {
                square.leaveMap();
            }
        }
    }

    public final void paint(Graphics g) {
        int offsetY = 0;
        // Bounces 1 pixel for 3 of every 6 frames while moving.
        if (remaining > 1) {
            offsetY = square.frameCount % 6 < 3 ? 1 : 0;
        }
        g.drawImage(busImage, busX * ScreenBase.scale,
            (busY + offsetY) * ScreenBase.scale, Graphics.TOP | Graphics.HCENTER);
    }

    public static void clearStatics() {
        busImage = null;
        direction = 0;
        moveDir = 0;
        platform = null;
        active = false;
        arrived = false;
    }

    static {
        Static.regClass(31);
        initStatics();
    }

    public static void initStatics() {
        active = false;
        arrived = false;
        ImageArchive.open("/home.av");
        busImage = ImageArchive.getImage("bus");
        ImageArchive.close();
    }
}
