package garlario;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode and plays it as a player and the phone do:
 * keys through the display, pause, resume and destroy through the MIDlet's access.
 */
class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, C = -8;
  /** Key 1 is GAME_A, which the game ignores; pressing it marks a frame. */
  static final int MARK = 49;

  final Billiards game;
  final MIDletAccess access;
  final DisplayAccess display;

  /** Threads from earlier games, which this one ignores. */
  private final Set<Thread> earlier = Thread.getAllStackTraces().keySet();

  Phone() {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
        "garlario.Billiards"});
    game = (Billiards) MIDletBridge.getCurrentMIDlet();
    access = MIDletBridge.getMIDletAccess(game);
    display = access.getDisplayAccess();
  }

  void await(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      try {
        Thread.sleep(1);
      }
      catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /** Presses and releases a key, and returns once the frame that read it has ended. */
  void press(int code) {
    key(code);
    key(MARK);
  }

  /** Returns once a frame that began after this call has drawn and read the keys. */
  void nextFrame() {
    key(MARK);
    key(MARK);
  }

  /** Presses and releases a key, and returns once the loop has read it. */
  private void key(int code) {
    display.keyPressed(code);
    display.keyReleased(code);
    await("the loop to read the keys", () -> latchedKeys() == 0);
  }

  /** GameCanvas's keys pressed since the loop last read them. */
  private static final Field LATCHED;

  static {
    try {
      LATCHED = GameCanvas.class.getDeclaredField("latchedKeyState");
      LATCHED.setAccessible(true);
    }
    catch (ReflectiveOperationException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private int latchedKeys() {
    try {
      return LATCHED.getInt(game.view);
    }
    catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  /** A menu key, once the last one has cooled down. */
  void menu(int code) {
    await("the menu to take keys", () -> game.menuCooldown == 0 && !game.menuDirty);
    press(code);
  }

  void awaitMenu() {
    await("the menu", () -> game.stage == 4 && game.screen == 1);
  }

  /** From the menu's first row, starts a game and waits for the first shot to be possible. */
  void play() {
    awaitMenu();
    menu(FIRE);
    await("the first shot", () -> game.stage == 1000 && game.canShoot);
  }

  Sprite[] balls() {
    return new Sprite[] {game.ball1, game.ball2, game.ball3, game.ball4, game.ball5, game.ball6};
  }

  boolean ballsRest() {
    return game.dir1 + game.dir2 + game.dir3 + game.dir4 + game.dir5 + game.dir6 == 0;
  }

  /** Puts a sprite at an offset from the screen centre. */
  void place(Sprite sprite, int x, int y) {
    sprite.setRefPixelPosition(game.centerX + x, game.centerY + y);
  }

  int x(Sprite sprite) {
    return sprite.getRefPixelX() - game.centerX;
  }

  int y(Sprite sprite) {
    return sprite.getRefPixelY() - game.centerY;
  }

  /**
   * Whether this game's loop thread still runs. Once the MIDlet is destroyed, the emulator no
   * longer serves repaints, so a loop that was flushing a frame at that moment stays parked there
   * and counts as ended.
   */
  boolean loopRunning() {
    for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
      String stack = Arrays.toString(thread.getValue());
      if (!earlier.contains(thread.getKey()) && stack.contains("Billiards$GameView.run")
          && (alive() || !stack.contains("EventDispatcher.serviceRepaints"))) {
        return true;
      }
    }
    return false;
  }

  /** Ends the loop, so that a scene can be set and the game's methods called one at a time. */
  void freeze() {
    game.stopped = true;
    await("the loop to end", () -> !loopRunning());
  }

  void thaw() {
    game.stopped = false;
    game.view.startLoop();
  }

  boolean alive() {
    return MIDletBridge.getMIDletContext(game) != null;
  }

  void close() throws Exception {
    if (alive()) {
      access.destroyApp(true);
    }
  }
}
