/*
 * Runs a pool game on a MIDP GameCanvas: a thread calls renderFrame and handleMenuInput while
 * stage is below 1000 and renderGame and handleGameInput at stage 1000. Loading runs inside that
 * loop and builds one LayerManager shared by intro, menu and game, so sprite fields stay null
 * until then. In play the cue ball steps toward a far target and object balls step one pixel a
 * frame in one of eight directions; pixel collisions with the frame sprite, other balls and the
 * hole redirect them and change the score. pauseApp and destroyApp end the loop through stopped
 * and close the players.
 */
package garlario;

import a.p;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet holds all game, menu and sound state as public fields that the inner GameView reads
 * and writes directly, so the order of calls within a frame decides what each method sees.
 */
public class Billiards
    extends MIDlet {
  /**
   * Used only in renderGame, to pick one of four cue-ball start rows on the first frame of each
   * game.
   */
  public Random random;

  /**
   * Runs once, from the first showGame call. stepX and stepY are the pixels the cue ball moves per
   * frame on each axis and the distance bounceCueBall probes. frameDelay is a starting sleep of 1
   * ms until the loading step at stage 102 measures its own time and picks the real delay.
   */
  public void initialize() {
    random = new Random();
    stepX = 1;
    stepY = 1;
    frameDelay = 1;
    view = new GameView();
  }

  /**
   * Each player is null until loadSounds reaches it and stays null if loading fails before it.
   * Every start() call in this class sits behind soundMode == 2, and loadSounds drops soundMode to
   * 1 on failure; pauseApp and destroyApp close whichever players exist.
   */
  public Player gameMusic, hitSound, ballSound;
  /**
   * Creates the three MIDI players from jar resources and prefetches them so a later start() has
   * less setup to do. Any exception ends loading after its message is printed, so players after
   * the failing one stay null, and turns sound off. This runs at stage 102, after loadGame.
   */
  public void loadSounds() {
    try {
      gameMusic = Manager.createPlayer(getClass().getResourceAsStream(
          "/game.mid"), "audio/midi");
      gameMusic.setLoopCount(1);
      gameMusic.prefetch();
      gameMusic.realize();
      hitSound = Manager.createPlayer(getClass().getResourceAsStream(
                                      "/hit.mid"), "audio/midi");
      hitSound.setLoopCount(1);
      hitSound.prefetch();
      hitSound.realize();
      ballSound = Manager.createPlayer(getClass().getResourceAsStream(
          "/ballin.mid"), "audio/midi");
      ballSound.setLoopCount(1);
      ballSound.prefetch();
      ballSound.realize();
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
      soundMode = 1;
    }
  }

  /**
   * The single canvas: its run() is the game loop, and every drawing and input method lives on it.
   */
  public GameView view;
  /**
   * Created in loadIntro and shared by intro, menu and game. Index 0 is drawn on top, so the
   * append order in loadIntro and loadGame fixes what covers what: the four intro layers are
   * appended first and therefore lie above every game layer.
   */
  public LayerManager layers;
  public TiledLayer bgTiles;
  public Sprite logo, promo, present;
  /**
   * screen: 0 intro and loading, 1 main menu, 2 starting a game, 3 how-to text, 4 credits text.
   * menuItem: 2 to 6 for the five menu lines from Play Game to Exit, and 7 once Play Game is
   * chosen. soundMode: 2 plays sounds, 1 keeps them silent.
   */
  public short screen, menuItem, soundMode;
  /**
   * stage drives renderFrame: 0 sets up the canvas, 100 to 102 show the loading text and load, 1
   * and 2 show the logo screens, 3 drops intro sprites, 4 holds while menus show, and 1000 means a
   * game is running. stageTimer counts frames inside stages 1 and 2; menuCooldown counts frames
   * since the last accepted menu key.
   */
  public int menuCooldown, stage, stageTimer;
  /**
   * Set whenever a menu key is accepted; while true, handleMenuInput raises menuCooldown each
   * frame until it wraps back to 0.
   */
  public boolean menuDirty;

  /**
   * Half the canvas width and height. Every sprite position, the 176 by 176 view window and all
   * text coordinates are offsets from this point.
   */
  public int centerX, centerY;

  // Game
  public TiledLayer tiles, numbers;
  /**
   * Game sprites built in loadGame. frame is the cushion sprite that every border test uses, hole
   * is the single pocket, and numbers is a tiled strip showing the score and balls left.
   */
  public Sprite table, frame, hole, distance, label, winPicture;
  /**
   * cueBall is the ball the player shoots; ball1 to ball6 are object balls, each with its own dir,
   * life, age and hit fields below.
   */
  public Sprite cueBall, ball1, ball2, ball3, ball4, ball5, ball6;

  /**
   * An extra copy of the cue-ball image that bounceCueBall moves around to test neighbouring
   * positions before the cue ball goes there.
   */
  public Sprite ghostBall;
  /**
   * lastBallX/Y is where the current cue path starts and targetX/Y where it heads. While aiming
   * they follow the aim line every frame; bounceCueBall rewrites them after each rebound.
   */
  public int lastBallX, lastBallY, targetX, targetY;
  /**
   * won blocks shooting and cue movement after the last ball drops; stopped ends the thread loop;
   * canShoot gates FIRE; powerUp is the current direction of the power meter.
   */
  public boolean won, stopped, canShoot, powerUp;
  /**
   * shotPower is powerBar frozen at FIRE and sets both the shot length and object-ball life. aimDx
   * and aimDy (each -10 to 10) are the aim offsets. step, stepLimit, dxAbs, dyAbs and minDelta
   * pace the cue ball's minor axis in moveCueBall; frames counts frames of the current shot;
   * placed is 0 until renderGame has put the cue ball at its random start.
   */
  public int shotPower, powerBar, placed, motionSum, aimDy, aimDx, bounceX,
      bounceY, step, moveX, moveY, stepLimit, dxAbs, dyAbs, minDelta, frames;
  /**
   * Results of bounceCueBall's one-step probes: each clear flag says the ghost ball did not touch
   * the frame after one step that way; stuck is set when none is clear.
   */
  public boolean moving, clearUp, clearDown, clearRight, clearLeft, stuck;
  /**
   * points is the score (10 per dropped ball, minus penalties); ballsLeft counts object balls
   * still on the table and turns into 10 once it reaches 0; missedShots counts shots since the
   * last drop; exitTimer runs the end-of-game and exit sequence; turnTimer delays the first shot
   * of a game.
   */
  public int points, ballsLeft, missedShots, exitTimer, turnTimer;
  /**
   * While hitN is true the cue ball cannot strike ball N again; checkCollisions clears it once
   * that ball's age reaches 2, when it stops or drops, and moveCueBall clears it at shot end for a
   * ball still touching the cue ball.
   */
  public boolean hit1, hit2, hit3, hit4, hit5, hit6;
  /**
   * dirN is 0 when ball N is at rest or 11 to 18 for one of eight directions; lifeN is how many
   * frames it keeps rolling and ageN how many it has rolled since its last hit.
   */
  public int dir1, life1, age1, dir2, life2, age2, dir3, life3, age3, dir4,
      life4, age4, dir5, life5, age5, dir6, life6, age6;

  public int stepX, stepY, frameDelay, keyAction;
  /**
   * Puts every flag and counter back to the values a fresh start needs, including stage 0 so the
   * loop replays canvas setup and loading. It touches no sprite, which is why showGame can call it
   * before any image has been loaded. soundMode goes back to 2 here, before loadSounds gets a
   * chance to turn it off.
   */
  public void resetState() {
    stopped = false;
    aimDy = 0;
    aimDx = 10;
    canShoot = false;
    moving = false;
    won = false;
    powerBar = 50;
    powerUp = true;
    frames = 0;
    dir1 = 0;
    hit1 = false;
    dir2 = 0;
    hit2 = false;
    dir3 = 0;
    hit3 = false;
    dir4 = 0;
    hit4 = false;
    dir5 = 0;
    hit5 = false;
    dir6 = 0;
    hit6 = false;
    placed = 0;
    points = 0;
    ballsLeft = 6;
    missedShots = 0;
    exitTimer = 0;
    screen = 0;
    menuItem = 2;
    soundMode = 2;
    menuCooldown = 0;
    stage = 0;
    stageTimer = 0;
    turnTimer = 10;
    menuDirty = false;
  }

  public Billiards() {
    p.a_3 = this;
  }

  /**
   * Wall-clock times taken at stage 0 and at the end of stage 102; their difference chooses
   * frameDelay.
   */
  private long loadTime, loadStart, loadEnd;
  private boolean initialized;

  /**
   * initialize runs only on the first call; every call then resets state to stage 0, starts a loop
   * thread on the view and calls p.a with the display and the view.
   */
  public void showGame() {
    if (!initialized) {
      initialized = true;
      initialize();
    }
    Display display = Display.getDisplay(this);
    resetState();
    view.startLoop();
    p.a(display, view);
  }

  /**
   * Removes each layer that has been created from the shared LayerManager, sets stopped so the
   * loop thread leaves its while after the current pass, and closes whichever players exist.
   * resetState in showGame is what sets stopped back to false, and its stage 0 pass rebuilds
   * layers and players.
   */
  public void pauseApp() {
    if (bgTiles != null) {
      layers.remove(bgTiles);
    }
    if (logo != null) {
      layers.remove(logo);
    }
    if (promo != null) {
      layers.remove(promo);
    }
    if (present != null) {
      layers.remove(present);
    }
    if (tiles != null) {
      layers.remove(tiles);
    }
    if (numbers != null) {
      layers.remove(numbers);
    }
    if (table != null) {
      layers.remove(table);
    }
    if (frame != null) {
      layers.remove(frame);
    }
    if (hole != null) {
      layers.remove(hole);
    }
    if (label != null) {
      layers.remove(label);
    }
    if (winPicture != null) {
      layers.remove(winPicture);
    }
    if (distance != null) {
      layers.remove(distance);
    }
    if (cueBall != null) {
      layers.remove(cueBall);
    }
    if (ball1 != null) {
      layers.remove(ball1);
    }
    if (ball2 != null) {
      layers.remove(ball2);
    }
    if (ball3 != null) {
      layers.remove(ball3);
    }
    if (ball4 != null) {
      layers.remove(ball4);
    }
    if (ball5 != null) {
      layers.remove(ball5);
    }
    if (ball6 != null) {
      layers.remove(ball6);
    }
    if (ghostBall != null) {
      layers.remove(ghostBall);
    }
    stopped = true;
    // sound ...
    if (gameMusic != null) {
      gameMusic.close();
    }
    if (hitSound != null) {
      hitSound.close();
    }
    if (ballSound != null) {
      ballSound.close();
    }
  }

  /**
   * The same teardown as pauseApp, followed by p.c(). The menu's Exit item reaches this method
   * with unconditional false.
   */
  public void destroyApp(boolean unconditional) {
    if (bgTiles != null) {
      layers.remove(bgTiles);
    }
    if (logo != null) {
      layers.remove(logo);
    }
    if (promo != null) {
      layers.remove(promo);
    }
    if (present != null) {
      layers.remove(present);
    }
    if (tiles != null) {
      layers.remove(tiles);
    }
    if (numbers != null) {
      layers.remove(numbers);
    }
    if (table != null) {
      layers.remove(table);
    }
    if (frame != null) {
      layers.remove(frame);
    }
    if (hole != null) {
      layers.remove(hole);
    }
    if (label != null) {
      layers.remove(label);
    }
    if (winPicture != null) {
      layers.remove(winPicture);
    }
    if (distance != null) {
      layers.remove(distance);
    }
    if (cueBall != null) {
      layers.remove(cueBall);
    }
    if (ball1 != null) {
      layers.remove(ball1);
    }
    if (ball2 != null) {
      layers.remove(ball2);
    }
    if (ball3 != null) {
      layers.remove(ball3);
    }
    if (ball4 != null) {
      layers.remove(ball4);
    }
    if (ball5 != null) {
      layers.remove(ball5);
    }
    if (ball6 != null) {
      layers.remove(ball6);
    }
    if (ghostBall != null) {
      layers.remove(ghostBall);
    }
    stopped = true;
    // sound ...
    if (gameMusic != null) {
      gameMusic.close();
    }
    if (hitSound != null) {
      hitSound.close();
    }
    if (ballSound != null) {
      ballSound.close();
    }
    p.c();
  }

  public void startApp() {
    p.a_7.f();
  }

  /**
   * The canvas that runs the loop thread, draws every screen and reads keys. It has no state of
   * its own: everything it touches is a field of the enclosing MIDlet.
   */
  public class GameView
      extends GameCanvas
      implements Runnable {

    /**
     * Passing true suppresses keyPressed for game-action keys, so arrows and FIRE reach the game
     * only through getKeyStates polling, while other keys, such as code -8, still arrive in
     * keyPressed.
     */
    public GameView() {
      super(true);
    }

    /**
     * Builds the three intro sprites centred on the screen and hidden until renderFrame shows
     * them, creates the shared LayerManager and adds them plus the floor tiles. An IOException
     * from any image ends the method silently, leaving the later fields unset and nothing more
     * appended.
     */
    public void loadIntro(Graphics g) {
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                             Font.SIZE_SMALL));
      try {
        logo = new Sprite(Image.createImage("/xing.png"));
        promo = new Sprite(Image.createImage("/promo.png"));
        present = new Sprite(Image.createImage("/present.png"));
        logo.defineReferencePixel(logo.getWidth() / 2,
                                  logo.getHeight() / 2);
        promo.defineReferencePixel(promo.getWidth() / 2, promo.getHeight() / 2);
        present.defineReferencePixel(present.getWidth() / 2,
                                     present.getHeight() / 2);
        logo.setRefPixelPosition(centerX, centerY);
        promo.setRefPixelPosition(centerX, centerY);
        // present sits 40 px below centre, under the logo, and joins it on the fifth frame of
        // stage 1.
        present.setRefPixelPosition(centerX, (centerY + 40));
        logo.setVisible(false);
        promo.setVisible(false);
        present.setVisible(false);
        layers = new LayerManager();
        layers.append(logo);
        layers.append(promo);
        layers.append(present);
        // loadFloor must run before the append because it creates bgTiles; appended fourth, the
        // floor lies under the three logos but above every layer loadGame adds later.
        loadFloor();
        layers.append(bgTiles);
      }
      catch (IOException e) {}
    }

    /**
     * Creates every game sprite at its starting spot, appends them below the intro layers and sets
     * the view window; renderFrame calls it right after loadIntro, whose LayerManager it appends
     * to.
     */
    public void loadGame() {
      try {
        table = new Sprite(Image.createImage("/table.png"));
        table.defineReferencePixel(table.getWidth() / 2, table.getHeight() / 2);
        table.setRefPixelPosition(centerX, centerY);
        winPicture = new Sprite(Image.createImage("/game.png"));
        winPicture.defineReferencePixel(winPicture.getWidth() / 2,
                                        winPicture.getHeight() / 2);
        winPicture.setRefPixelPosition(centerX, centerY);
        winPicture.setVisible(false);
        label = new Sprite(Image.createImage("/label.png"));
        label.defineReferencePixel(label.getWidth() / 2, label.getHeight() / 2);
        label.setRefPixelPosition(centerX, (centerY - 75));
        hole = new Sprite(Image.createImage("/hole.png"));
        hole.defineReferencePixel(hole.getWidth() / 2, hole.getHeight() / 2);
        hole.setRefPixelPosition(centerX, centerY);
        distance = new Sprite(Image.createImage("/distance.png"));
        distance.defineReferencePixel(distance.getWidth() / 2,
                                      distance.getHeight() / 2);
        // distance sits at the lower left, beside the power meter box that renderGame draws from
        // centerX - 10, centerY + 63.
        distance.setRefPixelPosition( (centerX - 48), (centerY + 68));
        frame = new Sprite(Image.createImage("/gframe.png"));
        frame.defineReferencePixel(frame.getWidth() / 2,
                                   frame.getHeight() / 2);
        frame.setRefPixelPosition(centerX, centerY);
        cueBall = new Sprite(Image.createImage("/ball0.png"));
        cueBall.defineReferencePixel(cueBall.getWidth() / 2,
                                     cueBall.getHeight() / 2);
        // Starting spot only; renderGame moves the cue ball to one of four rows at this same x on
        // the first game frame.
        cueBall.setRefPixelPosition( (centerX - 30), centerY);
        ghostBall = new Sprite(Image.createImage("/ball0.png"));
        ghostBall.defineReferencePixel(ghostBall.getWidth() / 2,
                                       ghostBall.getHeight() / 2);
        // ghostBall's spot here has no effect on play, since bounceCueBall moves it onto the cue
        // ball before every probe.
        ghostBall.setRefPixelPosition( (centerX - 50), centerY);
        ball1 = new Sprite(Image.createImage("/ball1.png"));
        ball1.defineReferencePixel(ball1.getWidth() / 2,
                                   ball1.getHeight() / 2);
        // Object balls form a triangle pointing left: ball1 40 px right of centre, then columns at
        // +46 and +52 with balls 3 or 6 px apart vertically. resetGame repeats these exact spots,
        // so both places must change together.
        ball1.setRefPixelPosition( (centerX + 40), centerY);
        ball2 = new Sprite(Image.createImage("/ball2.png"));
        ball2.defineReferencePixel(ball2.getWidth() / 2,
                                   ball2.getHeight() / 2);
        ball2.setRefPixelPosition( (centerX + 46), (centerY - 3));
        ball3 = new Sprite(Image.createImage("/ball3.png"));
        ball3.defineReferencePixel(ball3.getWidth() / 2,
                                   ball3.getHeight() / 2);
        ball3.setRefPixelPosition( (centerX + 46), (centerY + 3));
        ball4 = new Sprite(Image.createImage("/ball4.png"));
        ball4.defineReferencePixel(ball4.getWidth() / 2,
                                   ball4.getHeight() / 2);
        ball4.setRefPixelPosition( (centerX + 52), (centerY - 6));
        ball5 = new Sprite(Image.createImage("/ball5.png"));
        ball5.defineReferencePixel(ball5.getWidth() / 2,
                                   ball5.getHeight() / 2);
        ball5.setRefPixelPosition( (centerX + 52), centerY);
        ball6 = new Sprite(Image.createImage("/ball6.png"));
        ball6.defineReferencePixel(ball6.getWidth() / 2,
                                   ball6.getHeight() / 2);
        ball6.setRefPixelPosition( (centerX + 52), (centerY + 6));
        // Both helpers create the TiledLayers appended below; they run inside the try, so a
        // missing image skips them.
        loadTiles();
        loadNumbers();
      }
      catch (IOException e) {}
      // Append order is draw order from the top. winPicture, shown on a win, lies over all game
      // layers, and ghostBall lies under everything.
      layers.append(winPicture);
      layers.append(numbers);
      layers.append(label);
      layers.append(cueBall);
      layers.append(ball1);
      layers.append(ball2);
      layers.append(ball3);
      layers.append(ball4);
      layers.append(ball5);
      layers.append(ball6);
      layers.append(distance);
      layers.append(frame);
      layers.append(table);
      layers.append(hole);
      layers.append(tiles);
      layers.append(ghostBall);
      // The window's origin equals the point where renderFrame and renderGame paint the layers, so
      // layer coordinates map one to one onto screen pixels: a sprite at (centerX, centerY) is
      // drawn at (centerX, centerY). Only the 176 by 176 square around the centre is painted.
      layers.setViewWindow(centerX - 88, centerY - 88, 176, 176); // Viewwindow
    }

    /**
     * Draws the credits lines centred at fixed offsets from the centre; renderFrame calls it every
     * frame while screen is 4, and FIRE in handleMenuInput leaves that screen.
     */
    public void drawCredits(Graphics g) {
      g.setColor(0xFFFF00);
      g.drawString(" Presented by :", centerX
                   , (centerY - 58),
                   Graphics.HCENTER | Graphics.TOP);

      g.setColor(0x0000FF);
      g.drawString("Example Studio", centerX
                   , (centerY - 28),
                   Graphics.HCENTER | Graphics.TOP);

      g.drawString("and", centerX
                   , (centerY - 13),
                   Graphics.HCENTER | Graphics.TOP);
      g.drawString("Sample Games", centerX
                   , (centerY + 2),
                   Graphics.HCENTER | Graphics.TOP);
      g.setColor(0xFFFF00);
      g.drawString(">Press FIRE to Menu<", centerX
                   , (centerY + 32),
                   Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws the control help at fixed offsets from the centre every frame while screen is 3; FIRE
     * in handleMenuInput returns to the menu.
     */
    public void drawHowTo(Graphics g) {
      g.setColor(0x0000FF);
      g.drawString("To adjust angle", centerX
                   , (centerY - 55),
                   Graphics.HCENTER | Graphics.TOP);
      g.drawString("use LEFT-RIGHT.", centerX
                   , (centerY - 39),
                   Graphics.HCENTER | Graphics.TOP);
      g.drawString("To hit ball", centerX
                   , (centerY - 23),
                   Graphics.HCENTER | Graphics.TOP);
      g.drawString("use FIRE.", centerX
                   , (centerY - 7),
                   Graphics.HCENTER | Graphics.TOP);
      g.drawString("In Game,press C,", centerX
                   , (centerY + 9),
                   Graphics.HCENTER | Graphics.TOP);
      g.drawString("to Exit to Menu.", centerX
                   , (centerY + 25),
                   Graphics.HCENTER | Graphics.TOP);
      g.setColor(0xFFFF00);
      g.drawString(">Press FIRE to Menu<", centerX
                   , (centerY + 50),
                   Graphics.HCENTER | Graphics.TOP);
    }

    public void drawMenu(Graphics g) {
      g.setColor(0xFFFF00);
      g.drawString("POOL BILLIARDS", centerX
                   , (centerY - 67),
                   Graphics.HCENTER | Graphics.TOP);
      g.drawString("CHAMPS", centerX
                   , (centerY - 52),
                   Graphics.HCENTER | Graphics.TOP);
      g.setColor(0x0000FF);
      if (menuItem == 2) {
        g.drawString("> Play Game <", centerX
                     , (centerY - 27),
                     Graphics.HCENTER | Graphics.TOP);
      }
      else {
        g.drawString("Play Game", centerX
                     , (centerY - 27),
                     Graphics.HCENTER | Graphics.TOP);
      }

      // The sound line shows the current soundMode rather than the choice it would make: 2 reads
      // ON, anything else OFF.
      if (menuItem == 3) {
        if (soundMode == 2) {
          g.drawString("> Sound ON <", centerX
                       , (centerY - 11),
                       Graphics.HCENTER | Graphics.TOP);
        }
        else {
          g.drawString("> Sound OFF <", centerX
                       , (centerY - 11),
                       Graphics.HCENTER | Graphics.TOP);
        }
      }

      else {
        if (soundMode == 2) {
          g.drawString("Sound ON", centerX
                       , (centerY - 11),
                       Graphics.HCENTER | Graphics.TOP);
        }
        else {
          g.drawString("Sound OFF", centerX
                       , (centerY - 11),
                       Graphics.HCENTER | Graphics.TOP);
        }
      }

      if (menuItem == 4) {
        g.drawString("> How to Play <", centerX
                     , (centerY + 5),
                     Graphics.HCENTER | Graphics.TOP);
      }
      else {
        g.drawString("How to Play", centerX
                     , (centerY + 5),
                     Graphics.HCENTER | Graphics.TOP);
      }

      if (menuItem == 5) {
        g.drawString("> About <", centerX
                     , (centerY + 21),
                     Graphics.HCENTER | Graphics.TOP);
      }
      else {
        g.drawString("About", centerX
                     , (centerY + 21),
                     Graphics.HCENTER | Graphics.TOP);
      }

      if (menuItem == 6) {
        g.drawString("> Exit <", centerX
                     , (centerY + 37),
                     Graphics.HCENTER | Graphics.TOP);
      }
      else {
        g.drawString("Exit", centerX
                     , (centerY + 37),
                     Graphics.HCENTER | Graphics.TOP);
      }
    }

    /**
     * Each call starts a separate thread running run() on this canvas.
     */
    public void startLoop() {
      Thread loop = new Thread(this);
      loop.start();
    }

    /**
     * Each pass draws and then polls keys. The two stage tests are separate ifs, so on the pass
     * where renderFrame sets stage to 1000 the first game frame also runs. The loop ends when
     * stopped becomes true, which pauseApp and destroyApp set.
     */
    public void run() {
      while (!stopped) {
        if (stage < 1000) {
          renderFrame(getGraphics());
          handleMenuInput();
        }
        if (stage == 1000) {
          renderGame(getGraphics());
          handleGameInput();
        }
        try {
          // frameDelay is 1 ms before loading and 35, 20 or 0 ms afterwards, chosen in renderFrame
          // from the load time.
          Thread.sleep(frameDelay); // FPS
        }
        catch (Exception e) {}
      }
    }

    /**
     * Only keys not suppressed by the GameCanvas(true) constructor arrive here. Key code -8 sets
     * exitTimer to 200, which renderGame turns into a return to the menu on its next frame;
     * outside a game the value waits until resetGame clears it.
     */
    public void keyPressed(int keyCode) {
      keyAction = getGameAction(keyCode);
      if (keyCode == -8) {
        exitTimer = 200;
      }
    }

    /**
     * Polls once per game frame, after renderGame has drawn and has already set lastBallX/Y and
     * targetX/Y from the current aim. The else-if chain handles one key per frame, with arrows
     * taking precedence over FIRE, and each arrow moves its aim offset by one within -10 to 10.
     */
    private void handleGameInput() {
      int key = this.getKeyStates();
      if ( (key & GameCanvas.LEFT_PRESSED) != 0) {
        if (aimDx > -10) {
          aimDx--;
        }
      }
      else if ( (key & GameCanvas.RIGHT_PRESSED) != 0) {
        if (aimDx < 10) {
          aimDx++;
        }
      }
      else if ( (key & GameCanvas.UP_PRESSED) != 0) {
        if (aimDy > -10) {
          aimDy--;
        }
      }
      else if ( (key & GameCanvas.DOWN_PRESSED) != 0) {
        if (aimDy < 10) {
          aimDy++;
        }
      }
      else if ( (key & GameCanvas.FIRE_PRESSED) != 0) {
        // A shot needs canShoot, which is false during a shot and set again when the shot ends,
        // the cue ball is respotted or turnTimer runs down.
        if (won == false && canShoot == true) {
          if (soundMode == 2) {
            try {
              hitSound.start();
            }
            catch (MediaException e) {}
          }
          // Counted before the result is known; any drop resets it to 0, and moveCueBall's
          // shot-end step deducts a point while it is above 0.
          missedShots++;
          canShoot = false;
          // powerBar is frozen here: the shot lasts shotPower * 3 frames, so the meter's range of
          // 1 to 77 gives 3 to 231 frames.
          shotPower = powerBar;
          // prepareShot uses the path renderGame set from the aim line earlier in this pass.
          prepareShot();
        }
        // exitTimer stops counting at 25 after a win, so FIRE at that point sets it to 200 and
        // renderGame's next frame returns to the menu.
        if (exitTimer == 25) {
          exitTimer = 200;
        }
      }
    }

    /**
     * Runs every pass while stage is below 1000. FIRE acts on menuItem on the menu screen, up and
     * down move menuItem between 2 and 6, and FIRE on the how-to or credits screen goes back.
     * Every accepted key sets menuCooldown to 1 and menuDirty, which blocks keys for one frame, as
     * traced at the bottom.
     */
    private void handleMenuInput() {
      int key = this.getKeyStates();
      if (screen == 1) {
        if ( (key & GameCanvas.FIRE_PRESSED) != 0) {
          // Choosing Play sets screen 2; renderFrame then starts the game when it sees screen 2
          // with stage 4. menuItem becomes 7, a value no menu line matches, and returnToMenu
          // resets it to 2.
          if (menuItem == 2 && menuCooldown == 0) {
            menuItem = 7; // play
            screen = 2;
            menuCooldown = 1;
            menuDirty = true;
          }
          if (menuItem == 3 && menuCooldown == 0) {
            // Flips between 2 (on) and 1 (off). Stays off when loadSounds left a player null.
            if (soundMode < 2 && ballSound != null) {
              soundMode++;
            }
            else {
              soundMode = 1;
            }
            menuCooldown = 1;
            menuDirty = true;
          }
          if (menuItem == 4 && menuCooldown == 0) {
            screen = 3;
            menuCooldown = 1;
            menuDirty = true;
          }
          if (menuItem == 5 && menuCooldown == 0) {
            screen = 4;
            menuCooldown = 1;
            menuDirty = true;
          }
          // Exit calls p.c() and then tears the app down through destroyApp.
          if (menuItem == 6 && menuCooldown == 0) {
            p.c();
            destroyApp(false);
          }
        }
        // Up and down are tested even on the frame FIRE was accepted, but menuCooldown is already
        // 1 then, so they are ignored.
        if ( (key & GameCanvas.UP_PRESSED) != 0) {
          if (menuItem > 2 && menuCooldown == 0) {
            menuItem--;
            menuCooldown = 1;
            menuDirty = true;
          }
        }
        if ( (key & GameCanvas.DOWN_PRESSED) != 0) {
          if (menuItem < 6 && menuCooldown == 0) {
            menuItem++;
            menuCooldown = 1;
            menuDirty = true;
          }
        }
      }
      // This test runs after the screen == 1 block, so a FIRE that just switched to the how-to or
      // credits screen is blocked here by the menuCooldown it set.
      if ( (screen == 4 || screen == 3) && menuCooldown == 0 &&
          ( (key & GameCanvas.FIRE_PRESSED) != 0)) {
        screen = 1;
        menuCooldown = 1;
        menuDirty = true;
      }

      // Worked trace: a key accepted on frame A sets menuCooldown to 1 and this line raises it to
      // 2; frame B ignores keys and raises it to 3, which the next test turns back to 0 with
      // menuDirty false; frame C accepts keys again. Holding a key therefore repeats it every
      // second frame.
      if (menuDirty) {
        menuCooldown++;
      }
      if (menuCooldown == 3) {
        menuCooldown = 0;
        menuDirty = false;
      }
    }

    /**
     * Puts all seven balls back at their rack and start spots, makes them visible and clears every
     * per-ball, aiming, meter and score field for a new game. renderFrame calls it once per game
     * start, just before setting stage 1000.
     */
    public void resetGame() {
      // bgTiles was appended before any game layer, so it lies above the table and must be hidden
      // for the game to show; returnToMenu shows it again.
      bgTiles.setVisible(false);
      winPicture.setVisible(false);
      cueBall.setRefPixelPosition( (centerX - 30), centerY);
      ball1.setRefPixelPosition( (centerX + 40), centerY);
      ball2.setRefPixelPosition( (centerX + 46), (centerY - 3));
      ball3.setRefPixelPosition( (centerX + 46), (centerY + 3));
      ball4.setRefPixelPosition( (centerX + 52), (centerY - 6));
      ball5.setRefPixelPosition( (centerX + 52), centerY);
      ball6.setRefPixelPosition( (centerX + 52), (centerY + 6));
      cueBall.setVisible(true);
      ball1.setVisible(true);
      ball2.setVisible(true);
      ball3.setVisible(true);
      ball4.setVisible(true);
      ball5.setVisible(true);
      ball6.setVisible(true);
      aimDy = 0;
      aimDx = 10; // aim to the right
      canShoot = false;
      moving = false;
      powerBar = 50;
      powerUp = true; // powermeter
      frames = 0;
      dir1 = 0;
      hit1 = false;
      dir2 = 0;
      hit2 = false;
      dir3 = 0;
      hit3 = false;
      dir4 = 0;
      hit4 = false;
      dir5 = 0;
      hit5 = false;
      dir6 = 0;
      hit6 = false;
      placed = 0; // place cue ball on next frame
      points = 0; // playerscore 00
      ballsLeft = 6;
      missedShots = 0;
      exitTimer = 0;
      // Called with points 0 and ballsLeft 6, so the score cells get the zero tile and cell 8 gets
      // 6.
      updateCounters();
      // canShoot stays false until renderGame counts this down to 1, on the ninth game frame.
      turnTimer = 10;
      won = false;
    }

    /**
     * Leaves a game by setting stage 2 with screen 0, so the loop's menu branch replays the promo
     * screen and stages 3 and 4 before the menu appears again; stage 1000 is no longer matched, so
     * renderGame stops being called.
     */
    public void returnToMenu() {
      bgTiles.setVisible(true);
      screen = 0;
      menuItem = 2; // pick menu
      menuCooldown = 0; // menu delay
      stageTimer = 0;
      menuDirty = false;
      stage = 2;
    }

    /**
     * Draws one non-game frame and advances the intro state machine. The dark background goes down
     * first, the layers are painted either right after it (screen above 0) or near the end after
     * the stage logic (screen 0), and text is drawn over them.
     */
    private void renderFrame(Graphics g) {
      if (stage > 0 && stage < 100) { // background
        g.setColor(0x202025);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x1F205D);
        g.fillRect(centerX - 88, centerY - 88, 176, 176);
      }

      // On menu, how-to and credits screens the layers are painted before the text so the text
      // lands on top of them.
      if (screen > 0) { // menu
        layers.paint(g, centerX - 88, centerY - 88);
      }

      if (screen == 0) {
        // First pass: requests full-screen mode, takes a first centre and moves to stage 100,
        // starting the load timer.
        if (stage == 0) {
          this.setFullScreenMode(true);
          try {
            Thread.sleep(1); // preparing
          }
          catch (Exception e) {}
          centerX = this.getWidth() / 2;
          centerY = this.getHeight() / 2;
          stage = 100;
          loadStart = System.currentTimeMillis();
        }
        // Stage 0 moves to 100 and this increment makes it 101 on the same pass, so the first
        // frame flushes the loading text with nothing loaded yet; the next pass reaches 102 and
        // does the slow loading, with the text already on screen.
        if (stage > 99) { // check load
          stage++;
        }
        // Reads the centre again now that full-screen mode has had a frame to apply, then loads
        // intro layers, game sprites and sounds in that order: loadIntro creates the LayerManager
        // that loadGame appends to.
        if (stage == 102) { // loading
          centerX = view.getWidth() / 2;
          centerY = view.getHeight() / 2;
          loadIntro(g);
          loadGame();
          loadSounds();
          stage = 1;
          loadEnd = System.currentTimeMillis();
          loadTime = loadEnd - loadStart;
          // frame delay chosen from how long the loading took
          if (loadTime < 500) {
            frameDelay = 35;
          }
          if (loadTime >= 500 && loadTime < 1000) {
            frameDelay = 20;
          }
          if (loadTime >= 1000) {
            frameDelay = 0;
          }
        }

        // Logo screen for 15 frames: at stageTimer 5 the present sprite joins the logo, and at 15
        // both hide, stageTimer resets and stage 2 begins on this same pass.
        if (stage == 1) { // first logo
          logo.setVisible(true);
          stageTimer++;
          if (stageTimer == 5) {
            present.setVisible(true);
          }
          if (stageTimer == 15) {
            stageTimer = 0;
            logo.setVisible(false);
            present.setVisible(false);
            stage = 2;
          }
        }

        // Promo screen for 10 frames, also reached from returnToMenu. The filled square is drawn
        // straight onto g before the layers are painted later this pass.
        if (stage == 2) { // promo logo
          g.setColor(0x21418C);
          g.fillRect(centerX - 64, centerY - 64, 128, 128);
          promo.setVisible(true);
          stageTimer++;
          if (stageTimer == 10) {
            stageTimer = 0;
            promo.setVisible(false);
            stage = 3;
          }
        }
        // Only logo and present are removed; promo stays in the LayerManager hidden, and bgTiles
        // stays as the menu backdrop.
        if (stage == 3) { // remove logos
          if (logo != null) {
            layers.remove(logo);
          }
          if (present != null) {
            layers.remove(present);
          }
          stage = 4;
        }
        // Stage 4 is the resting state for all menu screens; the screen 2 test below needs it to
        // start a game.
        if (stage == 4) {
          screen = 1; // main menu
        }
      }

      if (screen == 1) {
        drawMenu(g);
      } // start menu

      // Runs once per game start: music, then resetGame, then stage 1000 so the loop switches to
      // renderGame on this same pass.
      if (screen == 2) { // start game
        if (stage == 4) {
          if (soundMode == 2) {
            try {
              gameMusic.start();
            }
            catch (MediaException e) {}
          }
          resetGame();
          stage = 1000;
        }
      }

      if (screen == 3) {
        drawHowTo(g);
      } // how to play
      if (screen == 4) {
        drawCredits(g);
      } // credits

      // The view window is set again on each intro frame. While screen is 0 the layers are painted
      // here, after the stage logic has set this frame's visibility.
      if (stage > 0 && stage < 100) { // intro view
        layers.setViewWindow(centerX - 88, centerY - 88, 176, 176);
        if (screen == 0) {
          layers.paint(g, centerX - 88, centerY - 88);
        }
      }
      // Stage 101 is the only value this range sees at draw time, since 100 is raised in the same
      // pass and 102 is rewritten to 1 before this point.
      if (stage >= 100 && stage <= 102) { // loading text
        g.drawString("Loading ...", 10, 10, Graphics.TOP | Graphics.LEFT);
      }
      // All drawing goes to the GameCanvas off-screen buffer and appears only when flushGraphics
      // runs.
      flushGraphics();
    }

    /**
     * Writes the score digits into cells 0 and 1 and balls left into cell 8 of the numbers strip.
     * Tile 0 of a TiledLayer is empty, so a zero digit uses tile 10. Example: points 30 gives tens
     * 3 and units 0, so the cells get tiles 3 and 10.
     */
    public void updateCounters() {
      int tens = points / 10;
      int units = points % 10;
      if (tens == 0) {
        tens = 10;
      }
      if (units == 0) {
        units = 10;
      }
      numbers.setCell(0, 0, tens);
      numbers.setCell(1, 0, units);
      // ballsLeft itself is overwritten, not just the tile: once the last ball drops it becomes
      // 10, and renderGame reads ballsLeft == 10 as every ball dropped. Cell 7, set to tile 10 in
      // renderGame, stays as the leading zero.
      if (ballsLeft == 0) {
        ballsLeft = 10;
      } // balls left
      numbers.setCell(8, 0, ballsLeft);
    }

    /**
     * Advances all object balls one frame: clears stale hit flags, moves each by one pixel along
     * its direction, bounces it off the frame, redirects every touching pair, handles drops into
     * the hole, then ages each ball and stops it when its life is used up. renderGame calls it
     * only while at least one dir is non-zero, and before moveCueBall.
     */
    public void checkCollisions() {
      // A hit flag set by the cue ball or a ball pair is cleared once that ball has rolled two
      // frames, so the cue ball can strike it again after it has moved on.
      if (age1 == 2) {
        hit1 = false;
      }
      if (age2 == 2) {
        hit2 = false;
      }
      if (age3 == 2) {
        hit3 = false;
      }
      if (age4 == 2) {
        hit4 = false;
      }
      if (age5 == 2) {
        hit5 = false;
      }
      if (age6 == 2) {
        hit6 = false;
      }

      // directions 11..18: up, up-right, right, down-right, down, down-left,
      // left, up-left
      switch (dir1) { //ball1 diagonal 45'
        // dir 0 matches no case, so a ball at rest does not move. Diagonal cases move one pixel on
        // both axes in the same frame.
        case 11:ball1.move(0, -1);
          break;
        case 12:ball1.move(1, -1);
          break;
        case 13:ball1.move(1, 0);
          break;
        case 14:ball1.move(1, 1);
          break;
        case 15:ball1.move(0, 1);
          break;
        case 16:ball1.move(-1, 1);
          break;
        case 17:ball1.move( -1, 0);
          break;
        case 18:ball1.move( -1, -1);
          break;
      }

      // The six step switches are independent of each other, so their order has no effect on where
      // the balls end up.
      switch (dir2) { //ball2 diagonal 45'
        case 11:ball2.move(0, -1);
          break;
        case 12:ball2.move(1, -1);
          break;
        case 13:ball2.move(1, 0);
          break;
        case 14:ball2.move(1, 1);
          break;
        case 15:ball2.move(0, 1);
          break;
        case 16:ball2.move(-1, 1);
          break;
        case 17:ball2.move( -1, 0);
          break;
        case 18:ball2.move( -1, -1);
          break;
      }

      switch (dir3) { //ball3 diagonal 45'
        case 11:ball3.move(0, -1);
          break;
        case 12:ball3.move(1, -1);
          break;
        case 13:ball3.move(1, 0);
          break;
        case 14:ball3.move(1, 1);
          break;
        case 15:ball3.move(0, 1);
          break;
        case 16:ball3.move(-1, 1);
          break;
        case 17:ball3.move( -1, 0);
          break;
        case 18:ball3.move( -1, -1);
          break;
      }

      switch (dir4) { //ball4 diagonal 45'
        case 11:ball4.move(0, -1);
          break;
        case 12:ball4.move(1, -1);
          break;
        case 13:ball4.move(1, 0);
          break;
        case 14:ball4.move(1, 1);
          break;
        case 15:ball4.move(0, 1);
          break;
        case 16:ball4.move(-1, 1);
          break;
        case 17:ball4.move( -1, 0);
          break;
        case 18:ball4.move( -1, -1);
          break;
      }

      switch (dir5) { //ball5 diagonal 45'
        case 11:ball5.move(0, -1);
          break;
        case 12:ball5.move(1, -1);
          break;
        case 13:ball5.move(1, 0);
          break;
        case 14:ball5.move(1, 1);
          break;
        case 15:ball5.move(0, 1);
          break;
        case 16:ball5.move(-1, 1);
          break;
        case 17:ball5.move( -1, 0);
          break;
        case 18:ball5.move( -1, -1);
          break;
      }

      switch (dir6) { //ball6 diagonal 45'
        case 11:ball6.move(0, -1);
          break;
        case 12:ball6.move(1, -1);
          break;
        case 13:ball6.move(1, 0);
          break;
        case 14:ball6.move(1, 1);
          break;
        case 15:ball6.move(0, 1);
          break;
        case 16:ball6.move(-1, 1);
          break;
        case 17:ball6.move( -1, 0);
          break;
        case 18:ball6.move( -1, -1);
          break;
      }

      // The test runs after this frame's move, so a touching ball has already overlapped the
      // cushion. Straight directions reverse outright (11 and 15 swap, 13 and 17 swap) and the
      // ball leaves on the next frame's move.
      if (frame.collidesWith(ball1, true)) { //ball hits border
        switch (dir1) {
          case 11:
            dir1 = 15;
            break;
          // Up-right: the probe shifts the ball one left and one up, two up from where it started
          // this frame. Still touching means the upward motion collides, so it steps back to the
          // hit spot and turns down-right; a free probe keeps the probe spot and turns up-left.
          case 12:
            ball1.move( -1, -1);
            if (frame.collidesWith(ball1, true)) {
              ball1.move(1, 1);
              dir1 = 14;
            }
            else {
              dir1 = 18;
            }
            break;
          case 13:
            dir1 = 17;
            break;
          // Down-right: the probe ends two right of the frame's start. Still touching means the
          // rightward motion collides, so it returns and turns down-left; a free probe keeps the
          // spot and turns up-right.
          case 14:
            ball1.move(1, -1);
            if (frame.collidesWith(ball1, true)) {
              ball1.move( -1, 1);
              dir1 = 16;
            }
            else {
              dir1 = 12;
            }
            break;
          case 15:
            dir1 = 11;
            break;
          // Down-left: the probe ends two left of the frame's start. Touching there sends it back
          // and down-right; a free probe keeps the spot and sends it up-left.
          case 16:
            ball1.move( -1, -1);
            if (frame.collidesWith(ball1, true)) {
              ball1.move(1, 1);
              dir1 = 14;
            }
            else {
              dir1 = 18;
            }
            break;
          case 17:
            dir1 = 13;
            break;
          // Up-left: the probe also ends two left of the start. Touching sends it back and
          // up-right; a free probe keeps the spot and sends it down-left.
          case 18:
            ball1.move( -1, 1);
            if (frame.collidesWith(ball1, true)) {
              ball1.move(1, -1);
              dir1 = 12;
            }
            else {
              dir1 = 16;
            }
            break;
        }
      }

      // ball2 to ball6 follow the same bounce table as ball1, each on its own direction field.
      if (frame.collidesWith(ball2, true)) { //ball hits border
        switch (dir2) {
          case 11:
            dir2 = 15;
            break;
          case 12:
            ball2.move( -1, -1);
            if (frame.collidesWith(ball2, true)) {
              ball2.move(1, 1);
              dir2 = 14;
            }
            else {
              dir2 = 18;
            }
            break;
          case 13:
            dir2 = 17;
            break;
          case 14:
            ball2.move(1, -1);
            if (frame.collidesWith(ball2, true)) {
              ball2.move( -1, 1);
              dir2 = 16;
            }
            else {
              dir2 = 12;
            }
            break;
          case 15:
            dir2 = 11;
            break;
          case 16:
            ball2.move( -1, -1);
            if (frame.collidesWith(ball2, true)) {
              ball2.move(1, 1);
              dir2 = 14;
            }
            else {
              dir2 = 18;
            }
            break;
          case 17:
            dir2 = 13;
            break;
          case 18:
            ball2.move( -1, 1);
            if (frame.collidesWith(ball2, true)) {
              ball2.move(1, -1);
              dir2 = 12;
            }
            else {
              dir2 = 16;
            }
            break;
        }
      }

      if (frame.collidesWith(ball3, true)) { //ball hits border
        switch (dir3) {
          case 11:
            dir3 = 15;
            break;
          case 12:
            ball3.move( -1, -1);
            if (frame.collidesWith(ball3, true)) {
              ball3.move(1, 1);
              dir3 = 14;
            }
            else {
              dir3 = 18;
            }
            break;
          case 13:
            dir3 = 17;
            break;
          case 14:
            ball3.move(1, -1);
            if (frame.collidesWith(ball3, true)) {
              ball3.move( -1, 1);
              dir3 = 16;
            }
            else {
              dir3 = 12;
            }
            break;
          case 15:
            dir3 = 11;
            break;
          case 16:
            ball3.move( -1, -1);
            if (frame.collidesWith(ball3, true)) {
              ball3.move(1, 1);
              dir3 = 14;
            }
            else {
              dir3 = 18;
            }
            break;
          case 17:
            dir3 = 13;
            break;
          case 18:
            ball3.move( -1, 1);
            if (frame.collidesWith(ball3, true)) {
              ball3.move(1, -1);
              dir3 = 12;
            }
            else {
              dir3 = 16;
            }
            break;
        }
      }

      if (frame.collidesWith(ball4, true)) { //ball hits border
        switch (dir4) {
          case 11:
            dir4 = 15;
            break;
          case 12:
            ball4.move( -1, -1);
            if (frame.collidesWith(ball4, true)) {
              ball4.move(1, 1);
              dir4 = 14;
            }
            else {
              dir4 = 18;
            }
            break;
          case 13:
            dir4 = 17;
            break;
          case 14:
            ball4.move(1, -1);
            if (frame.collidesWith(ball4, true)) {
              ball4.move( -1, 1);
              dir4 = 16;
            }
            else {
              dir4 = 12;
            }
            break;
          case 15:
            dir4 = 11;
            break;
          case 16:
            ball4.move( -1, -1);
            if (frame.collidesWith(ball4, true)) {
              ball4.move(1, 1);
              dir4 = 14;
            }
            else {
              dir4 = 18;
            }
            break;
          case 17:
            dir4 = 13;
            break;
          case 18:
            ball4.move( -1, 1);
            if (frame.collidesWith(ball4, true)) {
              ball4.move(1, -1);
              dir4 = 12;
            }
            else {
              dir4 = 16;
            }
            break;
        }
      }

      if (frame.collidesWith(ball5, true)) { //ball hits border
        switch (dir5) {
          case 11:
            dir5 = 15;
            break;
          case 12:
            ball5.move( -1, -1);
            if (frame.collidesWith(ball5, true)) {
              ball5.move(1, 1);
              dir5 = 14;
            }
            else {
              dir5 = 18;
            }
            break;
          case 13:
            dir5 = 17;
            break;
          case 14:
            ball5.move(1, -1);
            if (frame.collidesWith(ball5, true)) {
              ball5.move( -1, 1);
              dir5 = 16;
            }
            else {
              dir5 = 12;
            }
            break;
          case 15:
            dir5 = 11;
            break;
          case 16:
            ball5.move( -1, -1);
            if (frame.collidesWith(ball5, true)) {
              ball5.move(1, 1);
              dir5 = 14;
            }
            else {
              dir5 = 18;
            }
            break;
          case 17:
            dir5 = 13;
            break;
          case 18:
            ball5.move( -1, 1);
            if (frame.collidesWith(ball5, true)) {
              ball5.move(1, -1);
              dir5 = 12;
            }
            else {
              dir5 = 16;
            }
            break;
        }
      }

      if (frame.collidesWith(ball6, true)) { //ball hits border
        switch (dir6) {
          case 11:
            dir6 = 15;
            break;
          case 12:
            ball6.move( -1, -1);
            if (frame.collidesWith(ball6, true)) {
              ball6.move(1, 1);
              dir6 = 14;
            }
            else {
              dir6 = 18;
            }
            break;
          case 13:
            dir6 = 17;
            break;
          case 14:
            ball6.move(1, -1);
            if (frame.collidesWith(ball6, true)) {
              ball6.move( -1, 1);
              dir6 = 16;
            }
            else {
              dir6 = 12;
            }
            break;
          case 15:
            dir6 = 11;
            break;
          case 16:
            ball6.move( -1, -1);
            if (frame.collidesWith(ball6, true)) {
              ball6.move(1, 1);
              dir6 = 14;
            }
            else {
              dir6 = 18;
            }
            break;
          case 17:
            dir6 = 13;
            break;
          case 18:
            ball6.move( -1, 1);
            if (frame.collidesWith(ball6, true)) {
              ball6.move(1, -1);
              dir6 = 12;
            }
            else {
              dir6 = 16;
            }
            break;
        }
      }

      // Each touching pair plays the hit sound and both balls are sent straight away from each
      // other along the nearest of the eight directions. Pixel-level tests need both sprites
      // visible, so a dropped ball never takes part.
      if (ball1.collidesWith(ball2, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        // Direction comes from comparing centres only. Example: ball1 at (100, 50) and ball2 at
        // (98, 52): ball1 is right of and above ball2, so ball1 gets 12 (up-right) and ball2 gets
        // 16 (down-left). With equal centres no test matches and the direction is left unchanged.
        if (ball1.getRefPixelX() == ball2.getRefPixelX() &&
            ball1.getRefPixelY() < ball2.getRefPixelY()) {
          dir1 = 11;
        }
        if (ball1.getRefPixelX() > ball2.getRefPixelX() &&
            ball1.getRefPixelY() < ball2.getRefPixelY()) {
          dir1 = 12;
        }
        if (ball1.getRefPixelX() > ball2.getRefPixelX() &&
            ball1.getRefPixelY() == ball2.getRefPixelY()) {
          dir1 = 13;
        }
        if (ball1.getRefPixelX() > ball2.getRefPixelX() &&
            ball1.getRefPixelY() > ball2.getRefPixelY()) {
          dir1 = 14;
        }
        if (ball1.getRefPixelX() == ball2.getRefPixelX() &&
            ball1.getRefPixelY() > ball2.getRefPixelY()) {
          dir1 = 15;
        }
        if (ball1.getRefPixelX() < ball2.getRefPixelX() &&
            ball1.getRefPixelY() > ball2.getRefPixelY()) {
          dir1 = 16;
        }
        if (ball1.getRefPixelX() < ball2.getRefPixelX() &&
            ball1.getRefPixelY() == ball2.getRefPixelY()) {
          dir1 = 17;
        }
        if (ball1.getRefPixelX() < ball2.getRefPixelX() &&
            ball1.getRefPixelY() < ball2.getRefPixelY()) {
          dir1 = 18;
        }
        // age restarts at 0 and life is refilled from the cue shot: shotPower * 3 - frames + 5,
        // the frames left in the shot plus 5. With shotPower 50 and frames 40 that is 150 - 40 + 5
        // = 115. frames is 0 between shots, and after a cue-ball drop shotPower is 0 too, giving
        // 5.
        age1 = 0;
        life1 = (shotPower * 3 - frames + 5);
        hit1 = true;

        // The second ball gets the mirror direction from its own side; positions have not changed
        // since the first ball's tests, so the two directions are opposite whenever one is set.
        if (ball2.getRefPixelX() == ball1.getRefPixelX() &&
            ball2.getRefPixelY() < ball1.getRefPixelY()) {
          dir2 = 11;
        }
        if (ball2.getRefPixelX() > ball1.getRefPixelX() &&
            ball2.getRefPixelY() < ball1.getRefPixelY()) {
          dir2 = 12;
        }
        if (ball2.getRefPixelX() > ball1.getRefPixelX() &&
            ball2.getRefPixelY() == ball1.getRefPixelY()) {
          dir2 = 13;
        }
        if (ball2.getRefPixelX() > ball1.getRefPixelX() &&
            ball2.getRefPixelY() > ball1.getRefPixelY()) {
          dir2 = 14;
        }
        if (ball2.getRefPixelX() == ball1.getRefPixelX() &&
            ball2.getRefPixelY() > ball1.getRefPixelY()) {
          dir2 = 15;
        }
        if (ball2.getRefPixelX() < ball1.getRefPixelX() &&
            ball2.getRefPixelY() > ball1.getRefPixelY()) {
          dir2 = 16;
        }
        if (ball2.getRefPixelX() < ball1.getRefPixelX() &&
            ball2.getRefPixelY() == ball1.getRefPixelY()) {
          dir2 = 17;
        }
        if (ball2.getRefPixelX() < ball1.getRefPixelX() &&
            ball2.getRefPixelY() < ball1.getRefPixelY()) {
          dir2 = 18;
        }
        age2 = 0;
        life2 = (shotPower * 3 - frames + 5);
        hit2 = true;
      }

      // From here the pairs run 1-3, 2-3, 1-4, 2-4, 3-4, then each earlier ball with 5 and with 6,
      // covering all 15 pairs once per frame.
      if (ball1.collidesWith(ball3, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball1.getRefPixelX() == ball3.getRefPixelX() &&
            ball1.getRefPixelY() < ball3.getRefPixelY()) {
          dir1 = 11;
        }
        if (ball1.getRefPixelX() > ball3.getRefPixelX() &&
            ball1.getRefPixelY() < ball3.getRefPixelY()) {
          dir1 = 12;
        }
        if (ball1.getRefPixelX() > ball3.getRefPixelX() &&
            ball1.getRefPixelY() == ball3.getRefPixelY()) {
          dir1 = 13;
        }
        if (ball1.getRefPixelX() > ball3.getRefPixelX() &&
            ball1.getRefPixelY() > ball3.getRefPixelY()) {
          dir1 = 14;
        }
        if (ball1.getRefPixelX() == ball3.getRefPixelX() &&
            ball1.getRefPixelY() > ball3.getRefPixelY()) {
          dir1 = 15;
        }
        if (ball1.getRefPixelX() < ball3.getRefPixelX() &&
            ball1.getRefPixelY() > ball3.getRefPixelY()) {
          dir1 = 16;
        }
        if (ball1.getRefPixelX() < ball3.getRefPixelX() &&
            ball1.getRefPixelY() == ball3.getRefPixelY()) {
          dir1 = 17;
        }
        if (ball1.getRefPixelX() < ball3.getRefPixelX() &&
            ball1.getRefPixelY() < ball3.getRefPixelY()) {
          dir1 = 18;
        }
        age1 = 0;
        life1 = (shotPower * 3 - frames + 5);
        hit1 = true;

        if (ball3.getRefPixelX() == ball1.getRefPixelX() &&
            ball3.getRefPixelY() < ball1.getRefPixelY()) {
          dir3 = 11;
        }
        if (ball3.getRefPixelX() > ball1.getRefPixelX() &&
            ball3.getRefPixelY() < ball1.getRefPixelY()) {
          dir3 = 12;
        }
        if (ball3.getRefPixelX() > ball1.getRefPixelX() &&
            ball3.getRefPixelY() == ball1.getRefPixelY()) {
          dir3 = 13;
        }
        if (ball3.getRefPixelX() > ball1.getRefPixelX() &&
            ball3.getRefPixelY() > ball1.getRefPixelY()) {
          dir3 = 14;
        }
        if (ball3.getRefPixelX() == ball1.getRefPixelX() &&
            ball3.getRefPixelY() > ball1.getRefPixelY()) {
          dir3 = 15;
        }
        if (ball3.getRefPixelX() < ball1.getRefPixelX() &&
            ball3.getRefPixelY() > ball1.getRefPixelY()) {
          dir3 = 16;
        }
        if (ball3.getRefPixelX() < ball1.getRefPixelX() &&
            ball3.getRefPixelY() == ball1.getRefPixelY()) {
          dir3 = 17;
        }
        if (ball3.getRefPixelX() < ball1.getRefPixelX() &&
            ball3.getRefPixelY() < ball1.getRefPixelY()) {
          dir3 = 18;
        }
        age3 = 0;
        life3 = (shotPower * 3 - frames + 5);
        hit3 = true;
      }

      // This pair sets ball3 before ball2; the order has no effect since neither ball moves inside
      // the block.
      if (ball2.collidesWith(ball3, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball3.getRefPixelX() == ball2.getRefPixelX() &&
            ball3.getRefPixelY() < ball2.getRefPixelY()) {
          dir3 = 11;
        }
        if (ball3.getRefPixelX() > ball2.getRefPixelX() &&
            ball3.getRefPixelY() < ball2.getRefPixelY()) {
          dir3 = 12;
        }
        if (ball3.getRefPixelX() > ball2.getRefPixelX() &&
            ball3.getRefPixelY() == ball2.getRefPixelY()) {
          dir3 = 13;
        }
        if (ball3.getRefPixelX() > ball2.getRefPixelX() &&
            ball3.getRefPixelY() > ball2.getRefPixelY()) {
          dir3 = 14;
        }
        if (ball3.getRefPixelX() == ball2.getRefPixelX() &&
            ball3.getRefPixelY() > ball2.getRefPixelY()) {
          dir3 = 15;
        }
        if (ball3.getRefPixelX() < ball2.getRefPixelX() &&
            ball3.getRefPixelY() > ball2.getRefPixelY()) {
          dir3 = 16;
        }
        if (ball3.getRefPixelX() < ball2.getRefPixelX() &&
            ball3.getRefPixelY() == ball2.getRefPixelY()) {
          dir3 = 17;
        }
        if (ball3.getRefPixelX() < ball2.getRefPixelX() &&
            ball3.getRefPixelY() < ball2.getRefPixelY()) {
          dir3 = 18;
        }
        age3 = 0;
        life3 = (shotPower * 3 - frames + 5);
        hit3 = true;

        if (ball2.getRefPixelX() == ball3.getRefPixelX() &&
            ball2.getRefPixelY() < ball3.getRefPixelY()) {
          dir2 = 11;
        }
        if (ball2.getRefPixelX() > ball3.getRefPixelX() &&
            ball2.getRefPixelY() < ball3.getRefPixelY()) {
          dir2 = 12;
        }
        if (ball2.getRefPixelX() > ball3.getRefPixelX() &&
            ball2.getRefPixelY() == ball3.getRefPixelY()) {
          dir2 = 13;
        }
        if (ball2.getRefPixelX() > ball3.getRefPixelX() &&
            ball2.getRefPixelY() > ball3.getRefPixelY()) {
          dir2 = 14;
        }
        if (ball2.getRefPixelX() == ball3.getRefPixelX() &&
            ball2.getRefPixelY() > ball3.getRefPixelY()) {
          dir2 = 15;
        }
        if (ball2.getRefPixelX() < ball3.getRefPixelX() &&
            ball2.getRefPixelY() > ball3.getRefPixelY()) {
          dir2 = 16;
        }
        if (ball2.getRefPixelX() < ball3.getRefPixelX() &&
            ball2.getRefPixelY() == ball3.getRefPixelY()) {
          dir2 = 17;
        }
        if (ball2.getRefPixelX() < ball3.getRefPixelX() &&
            ball2.getRefPixelY() < ball3.getRefPixelY()) {
          dir2 = 18;
        }
        age2 = 0;
        life2 = (shotPower * 3 - frames + 5);
        hit2 = true;
      }

      if (ball1.collidesWith(ball4, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball1.getRefPixelX() == ball4.getRefPixelX() &&
            ball1.getRefPixelY() < ball4.getRefPixelY()) {
          dir1 = 11;
        }
        if (ball1.getRefPixelX() > ball4.getRefPixelX() &&
            ball1.getRefPixelY() < ball4.getRefPixelY()) {
          dir1 = 12;
        }
        if (ball1.getRefPixelX() > ball4.getRefPixelX() &&
            ball1.getRefPixelY() == ball4.getRefPixelY()) {
          dir1 = 13;
        }
        if (ball1.getRefPixelX() > ball4.getRefPixelX() &&
            ball1.getRefPixelY() > ball4.getRefPixelY()) {
          dir1 = 14;
        }
        if (ball1.getRefPixelX() == ball4.getRefPixelX() &&
            ball1.getRefPixelY() > ball4.getRefPixelY()) {
          dir1 = 15;
        }
        if (ball1.getRefPixelX() < ball4.getRefPixelX() &&
            ball1.getRefPixelY() > ball4.getRefPixelY()) {
          dir1 = 16;
        }
        if (ball1.getRefPixelX() < ball4.getRefPixelX() &&
            ball1.getRefPixelY() == ball4.getRefPixelY()) {
          dir1 = 17;
        }
        if (ball1.getRefPixelX() < ball4.getRefPixelX() &&
            ball1.getRefPixelY() < ball4.getRefPixelY()) {
          dir1 = 18;
        }
        age1 = 0;
        life1 = (shotPower * 3 - frames + 5);
        hit1 = true;

        if (ball4.getRefPixelX() == ball1.getRefPixelX() &&
            ball4.getRefPixelY() < ball1.getRefPixelY()) {
          dir4 = 11;
        }
        if (ball4.getRefPixelX() > ball1.getRefPixelX() &&
            ball4.getRefPixelY() < ball1.getRefPixelY()) {
          dir4 = 12;
        }
        if (ball4.getRefPixelX() > ball1.getRefPixelX() &&
            ball4.getRefPixelY() == ball1.getRefPixelY()) {
          dir4 = 13;
        }
        if (ball4.getRefPixelX() > ball1.getRefPixelX() &&
            ball4.getRefPixelY() > ball1.getRefPixelY()) {
          dir4 = 14;
        }
        if (ball4.getRefPixelX() == ball1.getRefPixelX() &&
            ball4.getRefPixelY() > ball1.getRefPixelY()) {
          dir4 = 15;
        }
        if (ball4.getRefPixelX() < ball1.getRefPixelX() &&
            ball4.getRefPixelY() > ball1.getRefPixelY()) {
          dir4 = 16;
        }
        if (ball4.getRefPixelX() < ball1.getRefPixelX() &&
            ball4.getRefPixelY() == ball1.getRefPixelY()) {
          dir4 = 17;
        }
        if (ball4.getRefPixelX() < ball1.getRefPixelX() &&
            ball4.getRefPixelY() < ball1.getRefPixelY()) {
          dir4 = 18;
        }
        age4 = 0;
        life4 = (shotPower * 3 - frames + 5);
        hit4 = true;
      }

      if (ball2.collidesWith(ball4, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball2.getRefPixelX() == ball4.getRefPixelX() &&
            ball2.getRefPixelY() < ball4.getRefPixelY()) {
          dir2 = 11;
        }
        if (ball2.getRefPixelX() > ball4.getRefPixelX() &&
            ball2.getRefPixelY() < ball4.getRefPixelY()) {
          dir2 = 12;
        }
        if (ball2.getRefPixelX() > ball4.getRefPixelX() &&
            ball2.getRefPixelY() == ball4.getRefPixelY()) {
          dir2 = 13;
        }
        if (ball2.getRefPixelX() > ball4.getRefPixelX() &&
            ball2.getRefPixelY() > ball4.getRefPixelY()) {
          dir2 = 14;
        }
        if (ball2.getRefPixelX() == ball4.getRefPixelX() &&
            ball2.getRefPixelY() > ball4.getRefPixelY()) {
          dir2 = 15;
        }
        if (ball2.getRefPixelX() < ball4.getRefPixelX() &&
            ball2.getRefPixelY() > ball4.getRefPixelY()) {
          dir2 = 16;
        }
        if (ball2.getRefPixelX() < ball4.getRefPixelX() &&
            ball2.getRefPixelY() == ball4.getRefPixelY()) {
          dir2 = 17;
        }
        if (ball2.getRefPixelX() < ball4.getRefPixelX() &&
            ball2.getRefPixelY() < ball4.getRefPixelY()) {
          dir2 = 18;
        }
        age2 = 0;
        life2 = (shotPower * 3 - frames + 5);
        hit2 = true;

        if (ball4.getRefPixelX() == ball2.getRefPixelX() &&
            ball4.getRefPixelY() < ball2.getRefPixelY()) {
          dir4 = 11;
        }
        if (ball4.getRefPixelX() > ball2.getRefPixelX() &&
            ball4.getRefPixelY() < ball2.getRefPixelY()) {
          dir4 = 12;
        }
        if (ball4.getRefPixelX() > ball2.getRefPixelX() &&
            ball4.getRefPixelY() == ball2.getRefPixelY()) {
          dir4 = 13;
        }
        if (ball4.getRefPixelX() > ball2.getRefPixelX() &&
            ball4.getRefPixelY() > ball2.getRefPixelY()) {
          dir4 = 14;
        }
        if (ball4.getRefPixelX() == ball2.getRefPixelX() &&
            ball4.getRefPixelY() > ball2.getRefPixelY()) {
          dir4 = 15;
        }
        if (ball4.getRefPixelX() < ball2.getRefPixelX() &&
            ball4.getRefPixelY() > ball2.getRefPixelY()) {
          dir4 = 16;
        }
        if (ball4.getRefPixelX() < ball2.getRefPixelX() &&
            ball4.getRefPixelY() == ball2.getRefPixelY()) {
          dir4 = 17;
        }
        if (ball4.getRefPixelX() < ball2.getRefPixelX() &&
            ball4.getRefPixelY() < ball2.getRefPixelY()) {
          dir4 = 18;
        }
        age4 = 0;
        life4 = (shotPower * 3 - frames + 5);
        hit4 = true;
      }

      if (ball3.collidesWith(ball4, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball3.getRefPixelX() == ball4.getRefPixelX() &&
            ball3.getRefPixelY() < ball4.getRefPixelY()) {
          dir3 = 11;
        }
        if (ball3.getRefPixelX() > ball4.getRefPixelX() &&
            ball3.getRefPixelY() < ball4.getRefPixelY()) {
          dir3 = 12;
        }
        if (ball3.getRefPixelX() > ball4.getRefPixelX() &&
            ball3.getRefPixelY() == ball4.getRefPixelY()) {
          dir3 = 13;
        }
        if (ball3.getRefPixelX() > ball4.getRefPixelX() &&
            ball3.getRefPixelY() > ball4.getRefPixelY()) {
          dir3 = 14;
        }
        if (ball3.getRefPixelX() == ball4.getRefPixelX() &&
            ball3.getRefPixelY() > ball4.getRefPixelY()) {
          dir3 = 15;
        }
        if (ball3.getRefPixelX() < ball4.getRefPixelX() &&
            ball3.getRefPixelY() > ball4.getRefPixelY()) {
          dir3 = 16;
        }
        if (ball3.getRefPixelX() < ball4.getRefPixelX() &&
            ball3.getRefPixelY() == ball4.getRefPixelY()) {
          dir3 = 17;
        }
        if (ball3.getRefPixelX() < ball4.getRefPixelX() &&
            ball3.getRefPixelY() < ball4.getRefPixelY()) {
          dir3 = 18;
        }
        age3 = 0;
        life3 = (shotPower * 3 - frames + 5);
        hit3 = true;

        if (ball4.getRefPixelX() == ball3.getRefPixelX() &&
            ball4.getRefPixelY() < ball3.getRefPixelY()) {
          dir4 = 11;
        }
        if (ball4.getRefPixelX() > ball3.getRefPixelX() &&
            ball4.getRefPixelY() < ball3.getRefPixelY()) {
          dir4 = 12;
        }
        if (ball4.getRefPixelX() > ball3.getRefPixelX() &&
            ball4.getRefPixelY() == ball3.getRefPixelY()) {
          dir4 = 13;
        }
        if (ball4.getRefPixelX() > ball3.getRefPixelX() &&
            ball4.getRefPixelY() > ball3.getRefPixelY()) {
          dir4 = 14;
        }
        if (ball4.getRefPixelX() == ball3.getRefPixelX() &&
            ball4.getRefPixelY() > ball3.getRefPixelY()) {
          dir4 = 15;
        }
        if (ball4.getRefPixelX() < ball3.getRefPixelX() &&
            ball4.getRefPixelY() > ball3.getRefPixelY()) {
          dir4 = 16;
        }
        if (ball4.getRefPixelX() < ball3.getRefPixelX() &&
            ball4.getRefPixelY() == ball3.getRefPixelY()) {
          dir4 = 17;
        }
        if (ball4.getRefPixelX() < ball3.getRefPixelX() &&
            ball4.getRefPixelY() < ball3.getRefPixelY()) {
          dir4 = 18;
        }
        age4 = 0;
        life4 = (shotPower * 3 - frames + 5);
        hit4 = true;
      }

      if (ball1.collidesWith(ball5, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball1.getRefPixelX() == ball5.getRefPixelX() &&
            ball1.getRefPixelY() < ball5.getRefPixelY()) {
          dir1 = 11;
        }
        if (ball1.getRefPixelX() > ball5.getRefPixelX() &&
            ball1.getRefPixelY() < ball5.getRefPixelY()) {
          dir1 = 12;
        }
        if (ball1.getRefPixelX() > ball5.getRefPixelX() &&
            ball1.getRefPixelY() == ball5.getRefPixelY()) {
          dir1 = 13;
        }
        if (ball1.getRefPixelX() > ball5.getRefPixelX() &&
            ball1.getRefPixelY() > ball5.getRefPixelY()) {
          dir1 = 14;
        }
        if (ball1.getRefPixelX() == ball5.getRefPixelX() &&
            ball1.getRefPixelY() > ball5.getRefPixelY()) {
          dir1 = 15;
        }
        if (ball1.getRefPixelX() < ball5.getRefPixelX() &&
            ball1.getRefPixelY() > ball5.getRefPixelY()) {
          dir1 = 16;
        }
        if (ball1.getRefPixelX() < ball5.getRefPixelX() &&
            ball1.getRefPixelY() == ball5.getRefPixelY()) {
          dir1 = 17;
        }
        if (ball1.getRefPixelX() < ball5.getRefPixelX() &&
            ball1.getRefPixelY() < ball5.getRefPixelY()) {
          dir1 = 18;
        }
        age1 = 0;
        life1 = (shotPower * 3 - frames + 5);
        hit1 = true;

        if (ball5.getRefPixelX() == ball1.getRefPixelX() &&
            ball5.getRefPixelY() < ball1.getRefPixelY()) {
          dir5 = 11;
        }
        if (ball5.getRefPixelX() > ball1.getRefPixelX() &&
            ball5.getRefPixelY() < ball1.getRefPixelY()) {
          dir5 = 12;
        }
        if (ball5.getRefPixelX() > ball1.getRefPixelX() &&
            ball5.getRefPixelY() == ball1.getRefPixelY()) {
          dir5 = 13;
        }
        if (ball5.getRefPixelX() > ball1.getRefPixelX() &&
            ball5.getRefPixelY() > ball1.getRefPixelY()) {
          dir5 = 14;
        }
        if (ball5.getRefPixelX() == ball1.getRefPixelX() &&
            ball5.getRefPixelY() > ball1.getRefPixelY()) {
          dir5 = 15;
        }
        if (ball5.getRefPixelX() < ball1.getRefPixelX() &&
            ball5.getRefPixelY() > ball1.getRefPixelY()) {
          dir5 = 16;
        }
        if (ball5.getRefPixelX() < ball1.getRefPixelX() &&
            ball5.getRefPixelY() == ball1.getRefPixelY()) {
          dir5 = 17;
        }
        if (ball5.getRefPixelX() < ball1.getRefPixelX() &&
            ball5.getRefPixelY() < ball1.getRefPixelY()) {
          dir5 = 18;
        }
        age5 = 0;
        life5 = (shotPower * 3 - frames + 5);
        hit5 = true;
      }

      if (ball2.collidesWith(ball5, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball2.getRefPixelX() == ball5.getRefPixelX() &&
            ball2.getRefPixelY() < ball5.getRefPixelY()) {
          dir2 = 11;
        }
        if (ball2.getRefPixelX() > ball5.getRefPixelX() &&
            ball2.getRefPixelY() < ball5.getRefPixelY()) {
          dir2 = 12;
        }
        if (ball2.getRefPixelX() > ball5.getRefPixelX() &&
            ball2.getRefPixelY() == ball5.getRefPixelY()) {
          dir2 = 13;
        }
        if (ball2.getRefPixelX() > ball5.getRefPixelX() &&
            ball2.getRefPixelY() > ball5.getRefPixelY()) {
          dir2 = 14;
        }
        if (ball2.getRefPixelX() == ball5.getRefPixelX() &&
            ball2.getRefPixelY() > ball5.getRefPixelY()) {
          dir2 = 15;
        }
        if (ball2.getRefPixelX() < ball5.getRefPixelX() &&
            ball2.getRefPixelY() > ball5.getRefPixelY()) {
          dir2 = 16;
        }
        if (ball2.getRefPixelX() < ball5.getRefPixelX() &&
            ball2.getRefPixelY() == ball5.getRefPixelY()) {
          dir2 = 17;
        }
        if (ball2.getRefPixelX() < ball5.getRefPixelX() &&
            ball2.getRefPixelY() < ball5.getRefPixelY()) {
          dir2 = 18;
        }
        age2 = 0;
        life2 = (shotPower * 3 - frames + 5);
        hit2 = true;

        if (ball5.getRefPixelX() == ball2.getRefPixelX() &&
            ball5.getRefPixelY() < ball2.getRefPixelY()) {
          dir5 = 11;
        }
        if (ball5.getRefPixelX() > ball2.getRefPixelX() &&
            ball5.getRefPixelY() < ball2.getRefPixelY()) {
          dir5 = 12;
        }
        if (ball5.getRefPixelX() > ball2.getRefPixelX() &&
            ball5.getRefPixelY() == ball2.getRefPixelY()) {
          dir5 = 13;
        }
        if (ball5.getRefPixelX() > ball2.getRefPixelX() &&
            ball5.getRefPixelY() > ball2.getRefPixelY()) {
          dir5 = 14;
        }
        if (ball5.getRefPixelX() == ball2.getRefPixelX() &&
            ball5.getRefPixelY() > ball2.getRefPixelY()) {
          dir5 = 15;
        }
        if (ball5.getRefPixelX() < ball2.getRefPixelX() &&
            ball5.getRefPixelY() > ball2.getRefPixelY()) {
          dir5 = 16;
        }
        if (ball5.getRefPixelX() < ball2.getRefPixelX() &&
            ball5.getRefPixelY() == ball2.getRefPixelY()) {
          dir5 = 17;
        }
        if (ball5.getRefPixelX() < ball2.getRefPixelX() &&
            ball5.getRefPixelY() < ball2.getRefPixelY()) {
          dir5 = 18;
        }
        age5 = 0;
        life5 = (shotPower * 3 - frames + 5);
        hit5 = true;
      }

      if (ball3.collidesWith(ball5, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball3.getRefPixelX() == ball5.getRefPixelX() &&
            ball3.getRefPixelY() < ball5.getRefPixelY()) {
          dir3 = 11;
        }
        if (ball3.getRefPixelX() > ball5.getRefPixelX() &&
            ball3.getRefPixelY() < ball5.getRefPixelY()) {
          dir3 = 12;
        }
        if (ball3.getRefPixelX() > ball5.getRefPixelX() &&
            ball3.getRefPixelY() == ball5.getRefPixelY()) {
          dir3 = 13;
        }
        if (ball3.getRefPixelX() > ball5.getRefPixelX() &&
            ball3.getRefPixelY() > ball5.getRefPixelY()) {
          dir3 = 14;
        }
        if (ball3.getRefPixelX() == ball5.getRefPixelX() &&
            ball3.getRefPixelY() > ball5.getRefPixelY()) {
          dir3 = 15;
        }
        if (ball3.getRefPixelX() < ball5.getRefPixelX() &&
            ball3.getRefPixelY() > ball5.getRefPixelY()) {
          dir3 = 16;
        }
        if (ball3.getRefPixelX() < ball5.getRefPixelX() &&
            ball3.getRefPixelY() == ball5.getRefPixelY()) {
          dir3 = 17;
        }
        if (ball3.getRefPixelX() < ball5.getRefPixelX() &&
            ball3.getRefPixelY() < ball5.getRefPixelY()) {
          dir3 = 18;
        }
        age3 = 0;
        life3 = (shotPower * 3 - frames + 5);
        hit3 = true;

        if (ball5.getRefPixelX() == ball3.getRefPixelX() &&
            ball5.getRefPixelY() < ball3.getRefPixelY()) {
          dir5 = 11;
        }
        if (ball5.getRefPixelX() > ball3.getRefPixelX() &&
            ball5.getRefPixelY() < ball3.getRefPixelY()) {
          dir5 = 12;
        }
        if (ball5.getRefPixelX() > ball3.getRefPixelX() &&
            ball5.getRefPixelY() == ball3.getRefPixelY()) {
          dir5 = 13;
        }
        if (ball5.getRefPixelX() > ball3.getRefPixelX() &&
            ball5.getRefPixelY() > ball3.getRefPixelY()) {
          dir5 = 14;
        }
        if (ball5.getRefPixelX() == ball3.getRefPixelX() &&
            ball5.getRefPixelY() > ball3.getRefPixelY()) {
          dir5 = 15;
        }
        if (ball5.getRefPixelX() < ball3.getRefPixelX() &&
            ball5.getRefPixelY() > ball3.getRefPixelY()) {
          dir5 = 16;
        }
        if (ball5.getRefPixelX() < ball3.getRefPixelX() &&
            ball5.getRefPixelY() == ball3.getRefPixelY()) {
          dir5 = 17;
        }
        if (ball5.getRefPixelX() < ball3.getRefPixelX() &&
            ball5.getRefPixelY() < ball3.getRefPixelY()) {
          dir5 = 18;
        }
        age5 = 0;
        life5 = (shotPower * 3 - frames + 5);
        hit5 = true;
      }

      if (ball4.collidesWith(ball5, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball4.getRefPixelX() == ball5.getRefPixelX() &&
            ball4.getRefPixelY() < ball5.getRefPixelY()) {
          dir4 = 11;
        }
        if (ball4.getRefPixelX() > ball5.getRefPixelX() &&
            ball4.getRefPixelY() < ball5.getRefPixelY()) {
          dir4 = 12;
        }
        if (ball4.getRefPixelX() > ball5.getRefPixelX() &&
            ball4.getRefPixelY() == ball5.getRefPixelY()) {
          dir4 = 13;
        }
        if (ball4.getRefPixelX() > ball5.getRefPixelX() &&
            ball4.getRefPixelY() > ball5.getRefPixelY()) {
          dir4 = 14;
        }
        if (ball4.getRefPixelX() == ball5.getRefPixelX() &&
            ball4.getRefPixelY() > ball5.getRefPixelY()) {
          dir4 = 15;
        }
        if (ball4.getRefPixelX() < ball5.getRefPixelX() &&
            ball4.getRefPixelY() > ball5.getRefPixelY()) {
          dir4 = 16;
        }
        if (ball4.getRefPixelX() < ball5.getRefPixelX() &&
            ball4.getRefPixelY() == ball5.getRefPixelY()) {
          dir4 = 17;
        }
        if (ball4.getRefPixelX() < ball5.getRefPixelX() &&
            ball4.getRefPixelY() < ball5.getRefPixelY()) {
          dir4 = 18;
        }
        age4 = 0;
        life4 = (shotPower * 3 - frames + 5);
        hit4 = true;

        if (ball5.getRefPixelX() == ball4.getRefPixelX() &&
            ball5.getRefPixelY() < ball4.getRefPixelY()) {
          dir5 = 11;
        }
        if (ball5.getRefPixelX() > ball4.getRefPixelX() &&
            ball5.getRefPixelY() < ball4.getRefPixelY()) {
          dir5 = 12;
        }
        if (ball5.getRefPixelX() > ball4.getRefPixelX() &&
            ball5.getRefPixelY() == ball4.getRefPixelY()) {
          dir5 = 13;
        }
        if (ball5.getRefPixelX() > ball4.getRefPixelX() &&
            ball5.getRefPixelY() > ball4.getRefPixelY()) {
          dir5 = 14;
        }
        if (ball5.getRefPixelX() == ball4.getRefPixelX() &&
            ball5.getRefPixelY() > ball4.getRefPixelY()) {
          dir5 = 15;
        }
        if (ball5.getRefPixelX() < ball4.getRefPixelX() &&
            ball5.getRefPixelY() > ball4.getRefPixelY()) {
          dir5 = 16;
        }
        if (ball5.getRefPixelX() < ball4.getRefPixelX() &&
            ball5.getRefPixelY() == ball4.getRefPixelY()) {
          dir5 = 17;
        }
        if (ball5.getRefPixelX() < ball4.getRefPixelX() &&
            ball5.getRefPixelY() < ball4.getRefPixelY()) {
          dir5 = 18;
        }
        age5 = 0;
        life5 = (shotPower * 3 - frames + 5);
        hit5 = true;
      }

      // Pairs involving ball6 come last, so a direction set here overrides any set for the same
      // ball earlier this frame.
      if (ball1.collidesWith(ball6, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball1.getRefPixelX() == ball6.getRefPixelX() &&
            ball1.getRefPixelY() < ball6.getRefPixelY()) {
          dir1 = 11;
        }
        if (ball1.getRefPixelX() > ball6.getRefPixelX() &&
            ball1.getRefPixelY() < ball6.getRefPixelY()) {
          dir1 = 12;
        }
        if (ball1.getRefPixelX() > ball6.getRefPixelX() &&
            ball1.getRefPixelY() == ball6.getRefPixelY()) {
          dir1 = 13;
        }
        if (ball1.getRefPixelX() > ball6.getRefPixelX() &&
            ball1.getRefPixelY() > ball6.getRefPixelY()) {
          dir1 = 14;
        }
        if (ball1.getRefPixelX() == ball6.getRefPixelX() &&
            ball1.getRefPixelY() > ball6.getRefPixelY()) {
          dir1 = 15;
        }
        if (ball1.getRefPixelX() < ball6.getRefPixelX() &&
            ball1.getRefPixelY() > ball6.getRefPixelY()) {
          dir1 = 16;
        }
        if (ball1.getRefPixelX() < ball6.getRefPixelX() &&
            ball1.getRefPixelY() == ball6.getRefPixelY()) {
          dir1 = 17;
        }
        if (ball1.getRefPixelX() < ball6.getRefPixelX() &&
            ball1.getRefPixelY() < ball6.getRefPixelY()) {
          dir1 = 18;
        }
        age1 = 0;
        life1 = (shotPower * 3 - frames + 5);
        hit1 = true;

        if (ball6.getRefPixelX() == ball1.getRefPixelX() &&
            ball6.getRefPixelY() < ball1.getRefPixelY()) {
          dir6 = 11;
        }
        if (ball6.getRefPixelX() > ball1.getRefPixelX() &&
            ball6.getRefPixelY() < ball1.getRefPixelY()) {
          dir6 = 12;
        }
        if (ball6.getRefPixelX() > ball1.getRefPixelX() &&
            ball6.getRefPixelY() == ball1.getRefPixelY()) {
          dir6 = 13;
        }
        if (ball6.getRefPixelX() > ball1.getRefPixelX() &&
            ball6.getRefPixelY() > ball1.getRefPixelY()) {
          dir6 = 14;
        }
        if (ball6.getRefPixelX() == ball1.getRefPixelX() &&
            ball6.getRefPixelY() > ball1.getRefPixelY()) {
          dir6 = 15;
        }
        if (ball6.getRefPixelX() < ball1.getRefPixelX() &&
            ball6.getRefPixelY() > ball1.getRefPixelY()) {
          dir6 = 16;
        }
        if (ball6.getRefPixelX() < ball1.getRefPixelX() &&
            ball6.getRefPixelY() == ball1.getRefPixelY()) {
          dir6 = 17;
        }
        if (ball6.getRefPixelX() < ball1.getRefPixelX() &&
            ball6.getRefPixelY() < ball1.getRefPixelY()) {
          dir6 = 18;
        }
        age6 = 0;
        life6 = (shotPower * 3 - frames + 5);
        hit6 = true;
      }

      if (ball2.collidesWith(ball6, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball2.getRefPixelX() == ball6.getRefPixelX() &&
            ball2.getRefPixelY() < ball6.getRefPixelY()) {
          dir2 = 11;
        }
        if (ball2.getRefPixelX() > ball6.getRefPixelX() &&
            ball2.getRefPixelY() < ball6.getRefPixelY()) {
          dir2 = 12;
        }
        if (ball2.getRefPixelX() > ball6.getRefPixelX() &&
            ball2.getRefPixelY() == ball6.getRefPixelY()) {
          dir2 = 13;
        }
        if (ball2.getRefPixelX() > ball6.getRefPixelX() &&
            ball2.getRefPixelY() > ball6.getRefPixelY()) {
          dir2 = 14;
        }
        if (ball2.getRefPixelX() == ball6.getRefPixelX() &&
            ball2.getRefPixelY() > ball6.getRefPixelY()) {
          dir2 = 15;
        }
        if (ball2.getRefPixelX() < ball6.getRefPixelX() &&
            ball2.getRefPixelY() > ball6.getRefPixelY()) {
          dir2 = 16;
        }
        if (ball2.getRefPixelX() < ball6.getRefPixelX() &&
            ball2.getRefPixelY() == ball6.getRefPixelY()) {
          dir2 = 17;
        }
        if (ball2.getRefPixelX() < ball6.getRefPixelX() &&
            ball2.getRefPixelY() < ball6.getRefPixelY()) {
          dir2 = 18;
        }
        age2 = 0;
        life2 = (shotPower * 3 - frames + 5);
        hit2 = true;

        if (ball6.getRefPixelX() == ball2.getRefPixelX() &&
            ball6.getRefPixelY() < ball2.getRefPixelY()) {
          dir6 = 11;
        }
        if (ball6.getRefPixelX() > ball2.getRefPixelX() &&
            ball6.getRefPixelY() < ball2.getRefPixelY()) {
          dir6 = 12;
        }
        if (ball6.getRefPixelX() > ball2.getRefPixelX() &&
            ball6.getRefPixelY() == ball2.getRefPixelY()) {
          dir6 = 13;
        }
        if (ball6.getRefPixelX() > ball2.getRefPixelX() &&
            ball6.getRefPixelY() > ball2.getRefPixelY()) {
          dir6 = 14;
        }
        if (ball6.getRefPixelX() == ball2.getRefPixelX() &&
            ball6.getRefPixelY() > ball2.getRefPixelY()) {
          dir6 = 15;
        }
        if (ball6.getRefPixelX() < ball2.getRefPixelX() &&
            ball6.getRefPixelY() > ball2.getRefPixelY()) {
          dir6 = 16;
        }
        if (ball6.getRefPixelX() < ball2.getRefPixelX() &&
            ball6.getRefPixelY() == ball2.getRefPixelY()) {
          dir6 = 17;
        }
        if (ball6.getRefPixelX() < ball2.getRefPixelX() &&
            ball6.getRefPixelY() < ball2.getRefPixelY()) {
          dir6 = 18;
        }
        age6 = 0;
        life6 = (shotPower * 3 - frames + 5);
        hit6 = true;
      }

      if (ball3.collidesWith(ball6, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball3.getRefPixelX() == ball6.getRefPixelX() &&
            ball3.getRefPixelY() < ball6.getRefPixelY()) {
          dir3 = 11;
        }
        if (ball3.getRefPixelX() > ball6.getRefPixelX() &&
            ball3.getRefPixelY() < ball6.getRefPixelY()) {
          dir3 = 12;
        }
        if (ball3.getRefPixelX() > ball6.getRefPixelX() &&
            ball3.getRefPixelY() == ball6.getRefPixelY()) {
          dir3 = 13;
        }
        if (ball3.getRefPixelX() > ball6.getRefPixelX() &&
            ball3.getRefPixelY() > ball6.getRefPixelY()) {
          dir3 = 14;
        }
        if (ball3.getRefPixelX() == ball6.getRefPixelX() &&
            ball3.getRefPixelY() > ball6.getRefPixelY()) {
          dir3 = 15;
        }
        if (ball3.getRefPixelX() < ball6.getRefPixelX() &&
            ball3.getRefPixelY() > ball6.getRefPixelY()) {
          dir3 = 16;
        }
        if (ball3.getRefPixelX() < ball6.getRefPixelX() &&
            ball3.getRefPixelY() == ball6.getRefPixelY()) {
          dir3 = 17;
        }
        if (ball3.getRefPixelX() < ball6.getRefPixelX() &&
            ball3.getRefPixelY() < ball6.getRefPixelY()) {
          dir3 = 18;
        }
        age3 = 0;
        life3 = (shotPower * 3 - frames + 5);
        hit3 = true;

        if (ball6.getRefPixelX() == ball3.getRefPixelX() &&
            ball6.getRefPixelY() < ball3.getRefPixelY()) {
          dir6 = 11;
        }
        if (ball6.getRefPixelX() > ball3.getRefPixelX() &&
            ball6.getRefPixelY() < ball3.getRefPixelY()) {
          dir6 = 12;
        }
        if (ball6.getRefPixelX() > ball3.getRefPixelX() &&
            ball6.getRefPixelY() == ball3.getRefPixelY()) {
          dir6 = 13;
        }
        if (ball6.getRefPixelX() > ball3.getRefPixelX() &&
            ball6.getRefPixelY() > ball3.getRefPixelY()) {
          dir6 = 14;
        }
        if (ball6.getRefPixelX() == ball3.getRefPixelX() &&
            ball6.getRefPixelY() > ball3.getRefPixelY()) {
          dir6 = 15;
        }
        if (ball6.getRefPixelX() < ball3.getRefPixelX() &&
            ball6.getRefPixelY() > ball3.getRefPixelY()) {
          dir6 = 16;
        }
        if (ball6.getRefPixelX() < ball3.getRefPixelX() &&
            ball6.getRefPixelY() == ball3.getRefPixelY()) {
          dir6 = 17;
        }
        if (ball6.getRefPixelX() < ball3.getRefPixelX() &&
            ball6.getRefPixelY() < ball3.getRefPixelY()) {
          dir6 = 18;
        }
        age6 = 0;
        life6 = (shotPower * 3 - frames + 5);
        hit6 = true;
      }

      if (ball4.collidesWith(ball6, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball4.getRefPixelX() == ball6.getRefPixelX() &&
            ball4.getRefPixelY() < ball6.getRefPixelY()) {
          dir4 = 11;
        }
        if (ball4.getRefPixelX() > ball6.getRefPixelX() &&
            ball4.getRefPixelY() < ball6.getRefPixelY()) {
          dir4 = 12;
        }
        if (ball4.getRefPixelX() > ball6.getRefPixelX() &&
            ball4.getRefPixelY() == ball6.getRefPixelY()) {
          dir4 = 13;
        }
        if (ball4.getRefPixelX() > ball6.getRefPixelX() &&
            ball4.getRefPixelY() > ball6.getRefPixelY()) {
          dir4 = 14;
        }
        if (ball4.getRefPixelX() == ball6.getRefPixelX() &&
            ball4.getRefPixelY() > ball6.getRefPixelY()) {
          dir4 = 15;
        }
        if (ball4.getRefPixelX() < ball6.getRefPixelX() &&
            ball4.getRefPixelY() > ball6.getRefPixelY()) {
          dir4 = 16;
        }
        if (ball4.getRefPixelX() < ball6.getRefPixelX() &&
            ball4.getRefPixelY() == ball6.getRefPixelY()) {
          dir4 = 17;
        }
        if (ball4.getRefPixelX() < ball6.getRefPixelX() &&
            ball4.getRefPixelY() < ball6.getRefPixelY()) {
          dir4 = 18;
        }
        age4 = 0;
        life4 = (shotPower * 3 - frames + 5);
        hit4 = true;

        if (ball6.getRefPixelX() == ball4.getRefPixelX() &&
            ball6.getRefPixelY() < ball4.getRefPixelY()) {
          dir6 = 11;
        }
        if (ball6.getRefPixelX() > ball4.getRefPixelX() &&
            ball6.getRefPixelY() < ball4.getRefPixelY()) {
          dir6 = 12;
        }
        if (ball6.getRefPixelX() > ball4.getRefPixelX() &&
            ball6.getRefPixelY() == ball4.getRefPixelY()) {
          dir6 = 13;
        }
        if (ball6.getRefPixelX() > ball4.getRefPixelX() &&
            ball6.getRefPixelY() > ball4.getRefPixelY()) {
          dir6 = 14;
        }
        if (ball6.getRefPixelX() == ball4.getRefPixelX() &&
            ball6.getRefPixelY() > ball4.getRefPixelY()) {
          dir6 = 15;
        }
        if (ball6.getRefPixelX() < ball4.getRefPixelX() &&
            ball6.getRefPixelY() > ball4.getRefPixelY()) {
          dir6 = 16;
        }
        if (ball6.getRefPixelX() < ball4.getRefPixelX() &&
            ball6.getRefPixelY() == ball4.getRefPixelY()) {
          dir6 = 17;
        }
        if (ball6.getRefPixelX() < ball4.getRefPixelX() &&
            ball6.getRefPixelY() < ball4.getRefPixelY()) {
          dir6 = 18;
        }
        age6 = 0;
        life6 = (shotPower * 3 - frames + 5);
        hit6 = true;
      }

      if (ball5.collidesWith(ball6, true)) { //ball hits ball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball5.getRefPixelX() == ball6.getRefPixelX() &&
            ball5.getRefPixelY() < ball6.getRefPixelY()) {
          dir5 = 11;
        }
        if (ball5.getRefPixelX() > ball6.getRefPixelX() &&
            ball5.getRefPixelY() < ball6.getRefPixelY()) {
          dir5 = 12;
        }
        if (ball5.getRefPixelX() > ball6.getRefPixelX() &&
            ball5.getRefPixelY() == ball6.getRefPixelY()) {
          dir5 = 13;
        }
        if (ball5.getRefPixelX() > ball6.getRefPixelX() &&
            ball5.getRefPixelY() > ball6.getRefPixelY()) {
          dir5 = 14;
        }
        if (ball5.getRefPixelX() == ball6.getRefPixelX() &&
            ball5.getRefPixelY() > ball6.getRefPixelY()) {
          dir5 = 15;
        }
        if (ball5.getRefPixelX() < ball6.getRefPixelX() &&
            ball5.getRefPixelY() > ball6.getRefPixelY()) {
          dir5 = 16;
        }
        if (ball5.getRefPixelX() < ball6.getRefPixelX() &&
            ball5.getRefPixelY() == ball6.getRefPixelY()) {
          dir5 = 17;
        }
        if (ball5.getRefPixelX() < ball6.getRefPixelX() &&
            ball5.getRefPixelY() < ball6.getRefPixelY()) {
          dir5 = 18;
        }
        age5 = 0;
        life5 = (shotPower * 3 - frames + 5);
        hit5 = true;

        if (ball6.getRefPixelX() == ball5.getRefPixelX() &&
            ball6.getRefPixelY() < ball5.getRefPixelY()) {
          dir6 = 11;
        }
        if (ball6.getRefPixelX() > ball5.getRefPixelX() &&
            ball6.getRefPixelY() < ball5.getRefPixelY()) {
          dir6 = 12;
        }
        if (ball6.getRefPixelX() > ball5.getRefPixelX() &&
            ball6.getRefPixelY() == ball5.getRefPixelY()) {
          dir6 = 13;
        }
        if (ball6.getRefPixelX() > ball5.getRefPixelX() &&
            ball6.getRefPixelY() > ball5.getRefPixelY()) {
          dir6 = 14;
        }
        if (ball6.getRefPixelX() == ball5.getRefPixelX() &&
            ball6.getRefPixelY() > ball5.getRefPixelY()) {
          dir6 = 15;
        }
        if (ball6.getRefPixelX() < ball5.getRefPixelX() &&
            ball6.getRefPixelY() > ball5.getRefPixelY()) {
          dir6 = 16;
        }
        if (ball6.getRefPixelX() < ball5.getRefPixelX() &&
            ball6.getRefPixelY() == ball5.getRefPixelY()) {
          dir6 = 17;
        }
        if (ball6.getRefPixelX() < ball5.getRefPixelX() &&
            ball6.getRefPixelY() < ball5.getRefPixelY()) {
          dir6 = 18;
        }
        age6 = 0;
        life6 = (shotPower * 3 - frames + 5);
        hit6 = true;
      }

      // Drop checks run after all movement and pair tests. A dropped ball loses its motion and is
      // hidden, which takes it out of every later collision test; the drop adds 10 points and
      // clears missedShots.
      if (hole.collidesWith(ball1, true)) { // ball in hole
        if (soundMode == 2) {
          try {
            ballSound.start();
          }
          catch (MediaException e) {}
        }
        dir1 = 0;
        age1 = 0;
        hit1 = false;
        ball1.setVisible(false);
        // After six drops ballsLeft is 0, and updateCounters on the same pass turns it into 10.
        if (ballsLeft > 0) {
          ballsLeft--;
        }
        // Six drops give 60 before penalties, which the two score cells show as tiles 6 and 10.
        points += 10;
        missedShots = 0;
        updateCounters();
      }
      if (hole.collidesWith(ball2, true)) { // ball in hole
        if (soundMode == 2) {
          try {
            ballSound.start();
          }
          catch (MediaException e) {}
        }
        dir2 = 0;
        age2 = 0;
        hit2 = false;
        ball2.setVisible(false);
        if (ballsLeft > 0) {
          ballsLeft--;
        }
        points += 10;
        missedShots = 0;
        updateCounters();
      }
      if (hole.collidesWith(ball3, true)) { // ball in hole
        if (soundMode == 2) {
          try {
            ballSound.start();
          }
          catch (MediaException e) {}
        }
        dir3 = 0;
        age3 = 0;
        hit3 = false;
        ball3.setVisible(false);
        if (ballsLeft > 0) {
          ballsLeft--;
        }
        points += 10;
        missedShots = 0;
        updateCounters();
      }
      if (hole.collidesWith(ball4, true)) { // ball in hole
        if (soundMode == 2) {
          try {
            ballSound.start();
          }
          catch (MediaException e) {}
        }
        dir4 = 0;
        age4 = 0;
        hit4 = false;
        ball4.setVisible(false);
        if (ballsLeft > 0) {
          ballsLeft--;
        }
        points += 10;
        missedShots = 0;
        updateCounters();
      }
      if (hole.collidesWith(ball5, true)) { // ball in hole
        if (soundMode == 2) {
          try {
            ballSound.start();
          }
          catch (MediaException e) {}
        }
        dir5 = 0;
        age5 = 0;
        hit5 = false;
        ball5.setVisible(false);
        if (ballsLeft > 0) {
          ballsLeft--;
        }
        points += 10;
        missedShots = 0;
        updateCounters();
      }
      if (hole.collidesWith(ball6, true)) { // ball in hole
        if (soundMode == 2) {
          try {
            ballSound.start();
          }
          catch (MediaException e) {}
        }
        dir6 = 0;
        age6 = 0;
        hit6 = false;
        ball6.setVisible(false);
        if (ballsLeft > 0) {
          ballsLeft--;
        }
        points += 10;
        missedShots = 0;
        updateCounters();
      }

      // stop each ball once it has rolled for its life span
      if (dir1 > 0) {
        // age counts up once per frame, so a ball makes exactly lifeN one-pixel moves after its
        // last hit: life 115 gives 115 moves, and a fresh hit resets age and restarts the count.
        age1++;
        if (age1 >= life1) {
          hit1 = false;
          dir1 = 0;
          life1 = 0;
        }
      }
      if (dir2 > 0) {
        age2++;
        if (age2 >= life2) {
          hit2 = false;
          dir2 = 0;
          life2 = 0;
        }
      }
      if (dir3 > 0) {
        age3++;
        if (age3 >= life3) {
          hit3 = false;
          dir3 = 0;
          life3 = 0;
        }
      }
      if (dir4 > 0) {
        age4++;
        if (age4 >= life4) {
          hit4 = false;
          dir4 = 0;
          life4 = 0;
        }
      }
      if (dir5 > 0) {
        age5++;
        if (age5 >= life5) {
          hit5 = false;
          dir5 = 0;
          life5 = 0;
        }
      }
      if (dir6 > 0) {
        age6++;
        if (age6 >= life6) {
          hit6 = false;
          dir6 = 0;
          life6 = 0;
        }
      }
    }

    /**
     * Sets up pacing for a cue-ball path from lastBallX/Y to targetX/Y and starts it. stepLimit is
     * how many frames pass per one-pixel step on the minor axis, from (dx + dy) / min(dx, dy) in
     * integer division.
     */
    public void prepareShot() {
      step = 0;
      moveX = 0;
      moveY = 0;
      stepLimit = 0;
      dxAbs = Math.abs(targetX - lastBallX);
      dyAbs = Math.abs(targetY - lastBallY);
      minDelta = Math.min(dxAbs, dyAbs);
      if (minDelta > 0) {
        // Example: a target 500 right and 100 down gives dxAbs 500, dyAbs 100, minDelta 100,
        // stepLimit 600 / 100 = 6: x moves every frame and y every sixth frame.
        stepLimit = (dxAbs + dyAbs) / minDelta;
      }
      // A straight shot has minDelta 0 and would leave stepLimit 0, which step, counting up from
      // 1, could never equal; 1 lets the minor-axis check run every frame, and with no offset on
      // that axis it adds no movement.
      if (stepLimit == 0) {
        stepLimit = 1;
      }
      moving = true;
    }

    /**
     * Moves the cue ball one frame along its path, then checks the hole, the frame and each object
     * ball, and ends the shot once frames reaches shotPower * 3. renderGame calls it only while
     * moving is true and the game is not won. A border or ball hit calls bounceCueBall, which sets
     * moving back to true with a new path, so a shot continues through rebounds until its frames
     * run out.
     */
    public void moveCueBall() {
      frames++;
      // Mostly vertical: y moves one step every frame and x one step each time step reaches
      // stepLimit. Signs come from comparing the target with the path start, not with the current
      // position.
      if (dxAbs < dyAbs) { // mostly vertical
        step++;
        if (cueBall.getRefPixelY() != targetY) {
          if (targetY > lastBallY) {
            moveY = stepY;
          }
          else if (targetY < lastBallY) {
            moveY = -stepY;
          }
          else {
            moveY = 0;
          }
        }
        moveX = 0;
        if (step == stepLimit) {
          if (cueBall.getRefPixelX() != targetX) {
            if (targetX > lastBallX) {
              moveX = stepX;
            }
            else if (targetX < lastBallX) {
              moveX = -stepX;
            }
            else {
              moveX = 0;
            }
          }
          step = 0;
        }
      }
      // Mostly horizontal, the mirror case: x every frame, y every stepLimit frames.
      if (dxAbs > dyAbs) { // mostly horizontal
        step++;
        if (cueBall.getRefPixelX() != targetX) {
          if (targetX > lastBallX) {
            moveX = stepX;
          }
          else if (targetX < lastBallX) {
            moveX = -stepX;
          }
          else {
            moveX = 0;
          }
        }
        moveY = 0;
        if (step == stepLimit) {
          if (cueBall.getRefPixelY() != targetY) {
            if (targetY > lastBallY) {
              moveY = stepY;
            }
            else if (targetY < lastBallY) {
              moveY = -stepY;
            }
            else {
              moveY = 0;
            }
          }
          step = 0;
        }
      }
      // Equal offsets move one step on both axes every frame; a zero aim gives no movement at all
      // until the shot's frames run out.
      if (dxAbs == dyAbs) { // diagonal
        if (targetX > lastBallX) {
          moveX = stepX;
        }
        else if (targetX < lastBallX) {
          moveX = -stepX;
        }
        else {
          moveX = 0;
        }
        if (targetY > lastBallY) {
          moveY = stepY;
        }
        else if (targetY < lastBallY) {
          moveY = -stepY;
        }
        else {
          moveY = 0;
        }
      }
      cueBall.move(moveX, moveY);

      // A cue-ball drop hides it, ends the movement, costs a point (never below 0) and sets
      // shotPower to 0. With frames and shotPower both 0, the shot-end test at the bottom of this
      // method passes on this same call. renderGame respots the ball once all object balls have
      // stopped.
      if (hole.collidesWith(cueBall, true)) { // cue ball in hole
        if (soundMode == 2) {
          try {
            ballSound.start();
          }
          catch (MediaException e) {}
        }
        cueBall.setVisible(false);
        frames = 0;
        moving = false;
        points--;
        if (points < 0) {
          points = 0;
        }
        shotPower = 0;
        updateCounters();
      }

      // Touching the cushion hands over to bounceCueBall, which nudges the ball off the frame and
      // aims a new path.
      if (cueBall.collidesWith(frame, true)) { // cue ball hits border
        moving = false;
        bounceCueBall();
      }

      // The cue ball strikes ball1 only while hit1 is false, which stops repeated strikes on the
      // following frames. ball1 takes the direction pointing away from the cue ball and a fresh
      // life from the remaining shot frames, then the cue ball rebounds through bounceCueBall.
      if (cueBall.collidesWith(ball1, true) && !hit1) { //ball hits cueball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball1.getRefPixelX() == cueBall.getRefPixelX() &&
            ball1.getRefPixelY() < cueBall.getRefPixelY()) {
          dir1 = 11;
        }
        if (ball1.getRefPixelX() > cueBall.getRefPixelX() &&
            ball1.getRefPixelY() < cueBall.getRefPixelY()) {
          dir1 = 12;
        }
        if (ball1.getRefPixelX() > cueBall.getRefPixelX() &&
            ball1.getRefPixelY() == cueBall.getRefPixelY()) {
          dir1 = 13;
        }
        if (ball1.getRefPixelX() > cueBall.getRefPixelX() &&
            ball1.getRefPixelY() > cueBall.getRefPixelY()) {
          dir1 = 14;
        }
        if (ball1.getRefPixelX() == cueBall.getRefPixelX() &&
            ball1.getRefPixelY() > cueBall.getRefPixelY()) {
          dir1 = 15;
        }
        if (ball1.getRefPixelX() < cueBall.getRefPixelX() &&
            ball1.getRefPixelY() > cueBall.getRefPixelY()) {
          dir1 = 16;
        }
        if (ball1.getRefPixelX() < cueBall.getRefPixelX() &&
            ball1.getRefPixelY() == cueBall.getRefPixelY()) {
          dir1 = 17;
        }
        if (ball1.getRefPixelX() < cueBall.getRefPixelX() &&
            ball1.getRefPixelY() < cueBall.getRefPixelY()) {
          dir1 = 18;
        }
        age1 = 0;
        life1 = (shotPower * 3 - frames + 5);
        hit1 = true;
        moving = false;
        // bounceCueBall starts a new path but leaves frames alone, so a rebound does not lengthen
        // the shot.
        bounceCueBall();
      }

      // ball2 to ball6 repeat the ball1 rule; several can be struck in one frame, each triggering
      // its own rebound from the cue ball's current spot.
      if (cueBall.collidesWith(ball2, true) && !hit2) { //ball hits cueball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball2.getRefPixelX() == cueBall.getRefPixelX() &&
            ball2.getRefPixelY() < cueBall.getRefPixelY()) {
          dir2 = 11;
        }
        if (ball2.getRefPixelX() > cueBall.getRefPixelX() &&
            ball2.getRefPixelY() < cueBall.getRefPixelY()) {
          dir2 = 12;
        }
        if (ball2.getRefPixelX() > cueBall.getRefPixelX() &&
            ball2.getRefPixelY() == cueBall.getRefPixelY()) {
          dir2 = 13;
        }
        if (ball2.getRefPixelX() > cueBall.getRefPixelX() &&
            ball2.getRefPixelY() > cueBall.getRefPixelY()) {
          dir2 = 14;
        }
        if (ball2.getRefPixelX() == cueBall.getRefPixelX() &&
            ball2.getRefPixelY() > cueBall.getRefPixelY()) {
          dir2 = 15;
        }
        if (ball2.getRefPixelX() < cueBall.getRefPixelX() &&
            ball2.getRefPixelY() > cueBall.getRefPixelY()) {
          dir2 = 16;
        }
        if (ball2.getRefPixelX() < cueBall.getRefPixelX() &&
            ball2.getRefPixelY() == cueBall.getRefPixelY()) {
          dir2 = 17;
        }
        if (ball2.getRefPixelX() < cueBall.getRefPixelX() &&
            ball2.getRefPixelY() < cueBall.getRefPixelY()) {
          dir2 = 18;
        }
        age2 = 0;
        life2 = (shotPower * 3 - frames + 5);
        hit2 = true;
        moving = false;
        bounceCueBall();
      }

      if (cueBall.collidesWith(ball3, true) && !hit3) { //ball hits cueball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball3.getRefPixelX() == cueBall.getRefPixelX() &&
            ball3.getRefPixelY() < cueBall.getRefPixelY()) {
          dir3 = 11;
        }
        if (ball3.getRefPixelX() > cueBall.getRefPixelX() &&
            ball3.getRefPixelY() < cueBall.getRefPixelY()) {
          dir3 = 12;
        }
        if (ball3.getRefPixelX() > cueBall.getRefPixelX() &&
            ball3.getRefPixelY() == cueBall.getRefPixelY()) {
          dir3 = 13;
        }
        if (ball3.getRefPixelX() > cueBall.getRefPixelX() &&
            ball3.getRefPixelY() > cueBall.getRefPixelY()) {
          dir3 = 14;
        }
        if (ball3.getRefPixelX() == cueBall.getRefPixelX() &&
            ball3.getRefPixelY() > cueBall.getRefPixelY()) {
          dir3 = 15;
        }
        if (ball3.getRefPixelX() < cueBall.getRefPixelX() &&
            ball3.getRefPixelY() > cueBall.getRefPixelY()) {
          dir3 = 16;
        }
        if (ball3.getRefPixelX() < cueBall.getRefPixelX() &&
            ball3.getRefPixelY() == cueBall.getRefPixelY()) {
          dir3 = 17;
        }
        if (ball3.getRefPixelX() < cueBall.getRefPixelX() &&
            ball3.getRefPixelY() < cueBall.getRefPixelY()) {
          dir3 = 18;
        }
        age3 = 0;
        life3 = (shotPower * 3 - frames + 5);
        hit3 = true;
        moving = false;
        bounceCueBall();
      }

      if (cueBall.collidesWith(ball4, true) && !hit4) { //ball hits cueball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball4.getRefPixelX() == cueBall.getRefPixelX() &&
            ball4.getRefPixelY() < cueBall.getRefPixelY()) {
          dir4 = 11;
        }
        if (ball4.getRefPixelX() > cueBall.getRefPixelX() &&
            ball4.getRefPixelY() < cueBall.getRefPixelY()) {
          dir4 = 12;
        }
        if (ball4.getRefPixelX() > cueBall.getRefPixelX() &&
            ball4.getRefPixelY() == cueBall.getRefPixelY()) {
          dir4 = 13;
        }
        if (ball4.getRefPixelX() > cueBall.getRefPixelX() &&
            ball4.getRefPixelY() > cueBall.getRefPixelY()) {
          dir4 = 14;
        }
        if (ball4.getRefPixelX() == cueBall.getRefPixelX() &&
            ball4.getRefPixelY() > cueBall.getRefPixelY()) {
          dir4 = 15;
        }
        if (ball4.getRefPixelX() < cueBall.getRefPixelX() &&
            ball4.getRefPixelY() > cueBall.getRefPixelY()) {
          dir4 = 16;
        }
        if (ball4.getRefPixelX() < cueBall.getRefPixelX() &&
            ball4.getRefPixelY() == cueBall.getRefPixelY()) {
          dir4 = 17;
        }
        if (ball4.getRefPixelX() < cueBall.getRefPixelX() &&
            ball4.getRefPixelY() < cueBall.getRefPixelY()) {
          dir4 = 18;
        }
        age4 = 0;
        life4 = (shotPower * 3 - frames + 5);
        hit4 = true;
        moving = false;
        bounceCueBall();
      }

      if (cueBall.collidesWith(ball5, true) && !hit5) { //ball hits cueball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball5.getRefPixelX() == cueBall.getRefPixelX() &&
            ball5.getRefPixelY() < cueBall.getRefPixelY()) {
          dir5 = 11;
        }
        if (ball5.getRefPixelX() > cueBall.getRefPixelX() &&
            ball5.getRefPixelY() < cueBall.getRefPixelY()) {
          dir5 = 12;
        }
        if (ball5.getRefPixelX() > cueBall.getRefPixelX() &&
            ball5.getRefPixelY() == cueBall.getRefPixelY()) {
          dir5 = 13;
        }
        if (ball5.getRefPixelX() > cueBall.getRefPixelX() &&
            ball5.getRefPixelY() > cueBall.getRefPixelY()) {
          dir5 = 14;
        }
        if (ball5.getRefPixelX() == cueBall.getRefPixelX() &&
            ball5.getRefPixelY() > cueBall.getRefPixelY()) {
          dir5 = 15;
        }
        if (ball5.getRefPixelX() < cueBall.getRefPixelX() &&
            ball5.getRefPixelY() > cueBall.getRefPixelY()) {
          dir5 = 16;
        }
        if (ball5.getRefPixelX() < cueBall.getRefPixelX() &&
            ball5.getRefPixelY() == cueBall.getRefPixelY()) {
          dir5 = 17;
        }
        if (ball5.getRefPixelX() < cueBall.getRefPixelX() &&
            ball5.getRefPixelY() < cueBall.getRefPixelY()) {
          dir5 = 18;
        }
        age5 = 0;
        life5 = (shotPower * 3 - frames + 5);
        hit5 = true;
        moving = false;
        bounceCueBall();
      }

      if (cueBall.collidesWith(ball6, true) && !hit6) { //ball hits cueball
        if (soundMode == 2) {
          try {
            hitSound.start();
          }
          catch (MediaException e) {}
        }
        if (ball6.getRefPixelX() == cueBall.getRefPixelX() &&
            ball6.getRefPixelY() < cueBall.getRefPixelY()) {
          dir6 = 11;
        }
        if (ball6.getRefPixelX() > cueBall.getRefPixelX() &&
            ball6.getRefPixelY() < cueBall.getRefPixelY()) {
          dir6 = 12;
        }
        if (ball6.getRefPixelX() > cueBall.getRefPixelX() &&
            ball6.getRefPixelY() == cueBall.getRefPixelY()) {
          dir6 = 13;
        }
        if (ball6.getRefPixelX() > cueBall.getRefPixelX() &&
            ball6.getRefPixelY() > cueBall.getRefPixelY()) {
          dir6 = 14;
        }
        if (ball6.getRefPixelX() == cueBall.getRefPixelX() &&
            ball6.getRefPixelY() > cueBall.getRefPixelY()) {
          dir6 = 15;
        }
        if (ball6.getRefPixelX() < cueBall.getRefPixelX() &&
            ball6.getRefPixelY() > cueBall.getRefPixelY()) {
          dir6 = 16;
        }
        if (ball6.getRefPixelX() < cueBall.getRefPixelX() &&
            ball6.getRefPixelY() == cueBall.getRefPixelY()) {
          dir6 = 17;
        }
        if (ball6.getRefPixelX() < cueBall.getRefPixelX() &&
            ball6.getRefPixelY() < cueBall.getRefPixelY()) {
          dir6 = 18;
        }
        age6 = 0;
        life6 = (shotPower * 3 - frames + 5);
        hit6 = true;
        moving = false;
        bounceCueBall();
      }

      // End of shot, for example on frame 150 when shotPower is 50. Shooting is allowed again, a
      // shot that dropped nothing costs a point, and hit flags are cleared for any ball still
      // touching the cue ball so the next shot can strike it.
      if (frames >= shotPower * 3) { // shot has run out
        frames = 0;
        moving = false;
        canShoot = true;
        // missedShots is above 0 here only if no ball dropped since the last FIRE, because FIRE
        // raises it and every drop resets it.
        if (missedShots > 0 && points > 0) {
          points--;
        }
        updateCounters();
        if (cueBall.collidesWith(ball1, true)) {
          hit1 = false;
        }
        if (cueBall.collidesWith(ball2, true)) {
          hit2 = false;
        }
        if (cueBall.collidesWith(ball3, true)) {
          hit3 = false;
        }
        if (cueBall.collidesWith(ball4, true)) {
          hit4 = false;
        }
        if (cueBall.collidesWith(ball5, true)) {
          hit5 = false;
        }
        if (cueBall.collidesWith(ball6, true)) {
          hit6 = false;
        }
      }
    }

    /**
     * Turns the cue ball away from what it touched: probes one step up, down, right and left with
     * ghostBall against the frame, pushes the cue ball one step away from each blocked side,
     * mirrors the previous path across the clear axis to get a bounce point, and aims a new path
     * far along that line through prepareShot.
     */
    public void bounceCueBall() {
      moving = false;
      clearUp = true;
      clearDown = true;
      clearLeft = true;
      clearRight = true;
      // ghostBall is never hidden, which its collidesWith tests need, and it sits at the bottom of
      // the layer order. Each probe is undone before the next, so all four start from the cue
      // ball's spot.
      stuck = false;
      // probe the four neighbouring positions with the ghost ball
      ghostBall.setRefPixelPosition(cueBall.getRefPixelX(),
                                    cueBall.getRefPixelY());
      ghostBall.move(0, -stepY);
      if (ghostBall.collidesWith(frame, true)) {
        clearUp = false;
      }
      ghostBall.move(0, stepY);
      ghostBall.move(0, stepY);
      if (ghostBall.collidesWith(frame, true)) {
        clearDown = false;
      }
      ghostBall.move(0, -stepY);
      ghostBall.move(stepX, 0);
      if (ghostBall.collidesWith(frame, true)) {
        clearRight = false;
      }
      ghostBall.move( -stepX, 0);
      ghostBall.move( -stepX, 0);
      if (ghostBall.collidesWith(frame, true)) {
        clearLeft = false;
      }
      ghostBall.move(stepX, 0);
      // stuck means every neighbouring step touches the frame.
      if (!clearUp && !clearDown && !clearRight && !clearLeft) {
        stuck = true;
      }
      // A push is applied for each blocked side; with both sides of one axis blocked the two
      // pushes cancel.
      if (!clearUp) {
        cueBall.move(0, stepY);
      }
      if (!clearDown) {
        cueBall.move(0, -stepY);
      }
      if (!clearLeft) {
        cueBall.move(stepX, 0);
      }
      if (!clearRight) {
        cueBall.move( -stepX, 0);
      }
      // Example: a path from (100, 80) touches the right cushion at (150, 90); only right is
      // blocked, so the ball moves to (149, 90), which becomes targetX/Y here.
      targetX = cueBall.getRefPixelX();
      targetY = cueBall.getRefPixelY();
      // With up or down clear, x is mirrored around the new spot and y goes back to the old start:
      // 149 + (149 - 100) gives bounceX 198, bounceY 80.
      if (clearUp || clearDown) {
        if (targetX > lastBallX) {
          bounceX = targetX + (targetX - lastBallX);
        }
        else if (targetX < lastBallX) {
          bounceX = targetX - (lastBallX - targetX);
        }
        else {
          bounceX = lastBallX;
        }
        bounceY = lastBallY;
      }
      // With left or right clear this block runs after the one above and overwrites both values:
      // bounceY = 90 + (90 - 80) = 100 and bounceX = 100. When both axes are clear, as in the
      // example, this block decides.
      if (clearLeft || clearRight) {
        if (targetY > lastBallY) {
          bounceY = targetY + (targetY - lastBallY);
        }
        else if (targetY < lastBallY) {
          bounceY = targetY - (lastBallY - targetY);
        }
        else {
          bounceY = lastBallY;
        }
        bounceX = lastBallX;
      }
      // Fully boxed in, the ball heads back toward its last start point.
      if (stuck) {
        bounceX = lastBallX;
        bounceY = lastBallY;
      }
      // The new path starts at the nudged spot, and the target lies 100 times the offset beyond
      // the bounce point. In the example: start (149, 90), targetX 100 + (100 - 149) * 100 =
      // -4800, targetY 100 + (100 - 90) * 100 = 1100, heading left and down.
      lastBallX = cueBall.getRefPixelX();
      lastBallY = cueBall.getRefPixelY();
      targetX = bounceX + (bounceX - lastBallX) * 100;
      targetY = bounceY + (bounceY - lastBallY) * 100;
      // prepareShot recomputes pacing for the new direction and sets moving true again; frames
      // keeps counting toward the shot's end.
      prepareShot();
    }

    /**
     * Draws and advances one game frame: places the cue ball on the first frame, moves object
     * balls and then the cue ball, respots a dropped cue ball, checks for a win, runs the turn and
     * exit timers, paints the layers, then the aim line and the power meter on top.
     */
    private void renderGame(Graphics g) {
      g.setColor(0x202025);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0xFFFFFF);
      // Runs once per game, since resetGame sets placed to 0. The cue ball starts 30 px left of
      // centre on one of four rows, 8 or 4 px above or below centre, and the counters show the
      // zero tile for the score and tiles 10 and 6 for balls left in cells 7 and 8.
      if (placed == 0) { // random start position for the cue ball
        placed = 1;
        int start = random.nextInt(4);
        if (start == 0) {
          cueBall.setRefPixelPosition( (centerX - 30), (centerY - 8));
        }
        if (start == 1) {
          cueBall.setRefPixelPosition( (centerX - 30), (centerY - 4));
        }
        if (start == 2) {
          cueBall.setRefPixelPosition( (centerX - 30), (centerY + 4));
        }
        if (start == 3) {
          cueBall.setRefPixelPosition( (centerX - 30), (centerY + 8));
        }
        numbers.setCell(0, 0, 10);
        numbers.setCell(1, 0, 10);
        numbers.setCell(7, 0, 10);
        numbers.setCell(8, 0, 6);
      }

      // Skipped entirely while every ball is at rest, so hit flags and ages then stay as they
      // were.
      if (dir1 > 0 || dir2 > 0 || dir3 > 0 || dir4 > 0 || dir5 > 0 ||
          dir6 > 0) {
        checkCollisions();
      }
      // Object balls move before the cue ball, so the cue ball's hit tests this frame see their
      // new positions.
      if (won == false && moving == true) {
        moveCueBall();
      }

      // Respot waits until the cue ball is hidden after a drop and every object ball has stopped;
      // motionSum is 0 only then, because each dir is 0 or 11 to 18.
      if (won == false && !cueBall.isVisible()) { // put cue ball back
        motionSum = dir1 + dir2 + dir3 + dir4 + dir5 + dir6;
        if (motionSum == 0) {
          int offset = 0;
          int blocked = 1;
          cueBall.setVisible(true);
          // Tries spots 30 px left of centre, starting 15 px above centre and moving down 5 px at
          // a time: offset 5 gives centerY - 15, offset 60 gives centerY + 40, and then offset
          // wraps so the next try is centerY - 15 again. The loop keeps going until a spot touches
          // no visible object ball.
          while (blocked != 0) {
            offset += 5;
            cueBall.setRefPixelPosition( (centerX - 30),
                                        (centerY - 20 + offset));
            if (cueBall.collidesWith(ball1, true)) {
              blocked = 1;
            }
            else if (cueBall.collidesWith(ball2, true)) {
              blocked = 1;
            }
            else if (cueBall.collidesWith(ball3, true)) {
              blocked = 1;
            }
            else if (cueBall.collidesWith(ball4, true)) {
              blocked = 1;
            }
            else if (cueBall.collidesWith(ball5, true)) {
              blocked = 1;
            }
            else if (cueBall.collidesWith(ball6, true)) {
              blocked = 1;
            }
            else {
              blocked = 0;
            }
            if (offset == 60) {
              offset = 0;
            }
          }
          // frames 0 and canShoot true let the player shoot from the new spot.
          frames = 0;
          canShoot = true;
        }
      }

      // ballsLeft is 10 only after updateCounters has rewritten a 0, that is after every ball has
      // dropped. exitTimer must still be 0, so this runs once per game, and a pending -8 exit
      // (exitTimer 200) keeps it from running.
      if (ballsLeft == 10 && exitTimer == 0) { // all balls potted
        won = true;
        cueBall.setVisible(false);
        exitTimer = 1;
        winPicture.setVisible(true);
      }
      // turnTimer starts at 10 in resetGame and ends at 0; the frame it reads 1, the ninth,
      // enables shooting.
      if (turnTimer > 0) {
        turnTimer--;
      }
      if (turnTimer == 1) {
        canShoot = true;
      }
      // After a win exitTimer climbs from 1 to 25 and stops there; at 25, FIRE in handleGameInput
      // sets 200. A value of 200 is outside this range and stays put.
      if (exitTimer > 0 && exitTimer < 25) {
        exitTimer++;
      }
      // exitTimer passes 2 once after a win, so the music starts once.
      if (exitTimer == 2 && soundMode == 2) {
        try {
          gameMusic.start();
        }
        catch (MediaException e) {}
      }
      // Both the -8 key and FIRE after a win end here, on the frame after they set 200.
      if (exitTimer == 200) {
        returnToMenu();
      }

      // Painted after all movement, so the picture shows this frame's positions; the aim line and
      // meter drawn below go on top of the layers.
      layers.paint(g, centerX - 88, centerY - 88);

      // While aiming, the line shows the aim offset at screen scale, and the path start and target
      // follow it every frame; FIRE later in this pass reads them.
      if (won == false && moving == false && cueBall.isVisible()) { // aim line
        g.drawLine(cueBall.getRefPixelX(), cueBall.getRefPixelY(),
                   cueBall.getRefPixelX() + aimDx,
                   cueBall.getRefPixelY() + aimDy);
        lastBallX = cueBall.getRefPixelX();
        lastBallY = cueBall.getRefPixelY();
        // The target is 50 times the aim offset away: aim (10, 0) from (100, 88) gives a target at
        // (600, 88).
        targetX = cueBall.getRefPixelX() + aimDx * 50;
        targetY = cueBall.getRefPixelY() + aimDy * 50;
      }

      // The meter box is 80 px wide from centerX - 10; the red fill starts at centerX - 8 and is
      // powerBar pixels wide, so at the top value of 77 it spans to centerX + 69, inside the box's
      // right edge at centerX + 70.
      g.setColor(0xF0A860);
      g.drawRect(centerX - 10, centerY + 63, 80, 12);
      // The meter swings only while aiming with a shot available: from its start of 50 it climbs
      // to 77, turns, falls to 1 and turns again, one unit per frame, so a full cycle takes 152
      // frames.
      if (won == false && moving == false && canShoot == true) { // powermeter
        if (powerUp) {
          powerBar++;
        }
        if (!powerUp) {
          powerBar--;
        }
        if (powerBar == 77) {
          powerUp = false;
        }
        if (powerBar == 1) {
          powerUp = true;
        }
      }
      g.setColor(0xFF0000);
      g.fillRect(centerX - 8, centerY + 65, powerBar, 9);
      flushGraphics();
    }

    /**
     * Builds an 8 by 8 floor of 22 px tiles, 176 px square to match the view window, with tile 1
     * in every cell, and places it at the window's top-left corner.
     */
    public void loadFloor() throws IOException {
      bgTiles = new TiledLayer(8, 8, Image.createImage("/btile.png"), 22, 22);
      int[] map = {
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1};
      // Row-major fill: i = 19 gives column 3 and row (19 - 3) / 8 = 2.
      for (int i = 0; i < map.length; i++) {
        int column = i % 8;
        int row = (i - column) / 8;
        bgTiles.setCell(column, row, map[i]);
      }
      bgTiles.setPosition(centerX - 88, centerY - 88);
    }

    /**
     * The same 176 px grid built from tile.png; loadGame appends it below hole and above
     * ghostBall.
     */
    private void loadTiles() throws IOException {
      tiles = new TiledLayer(8, 8, Image.createImage("/tile.png"), 22, 22);
      int[] map = {
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1};
      for (int i = 0; i < map.length; i++) {
        int column = i % 8;
        int row = (i - column) / 8;
        tiles.setCell(column, row, map[i]);
      }
      tiles.setPosition(centerX - 88, centerY - 88);
    }

    /**
     * A 22-cell strip of 7 px digit tiles; only cells 0 and 1 (score) and 7 and 8 (balls left) are
     * ever given digits, and loading leaves the first nine empty until renderGame's first frame
     * fills them.
     */
    public void loadNumbers() throws IOException {
      numbers = new TiledLayer(22, 1, Image.createImage("/number.png"), 7, 7);
      for (int i = 0; i < 9; i++) {
        numbers.setCell(i, 0, 0);
      }
      // The strip's top-left sits 31 px left of and 65 px above centre, so cell 0 starts at
      // centerX - 31 and cell 8 at centerX + 25.
      numbers.setPosition(centerX - 31, centerY - 65);
    }
  }

}
