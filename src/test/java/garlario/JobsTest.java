/*
 * Drives the whole game through Phone as a player would: each test waits for a stage or screen,
 * presses keys one frame at a time, and checks the game's fields and sprites. Where a scene must
 * be set up, the test freezes the loop, edits fields or places sprites, then thaws it so the
 * running loop carries on from that state. Positions are read as offsets from the screen centre.
 * Each test gets a freshly started MIDlet, and stop destroys it if it is still alive.
 */
package garlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** One test for each job the game offers, played as a player and the phone do. */
public class JobsTest {
  /**
   * Offsets of the six object balls from the centre when racked, a triangle opening to the right:
   * one ball at x 40, two at x 46 three apart, three at x 52 six apart.
   */
  private static final int[][] RACK = {{40, 0}, {46, -3}, {46, 3}, {52, -6}, {52, 0}, {52, 6}};

  private Phone phone;
  private Billiards game;

  @Before
  public void start() {
    phone = new Phone();
    game = phone.game;
  }

  @After
  public void stop() throws Exception {
    phone.close();
  }

  /**
   * A racked table means all six balls are visible at their RACK offsets, the score is zero and
   * all six are still counted as left.
   */
  private void assertRacked() {
    Sprite[] balls = phone.balls();
    for (int i = 0; i < 6; i++) {
      assertTrue(balls[i].isVisible());
      assertEquals(RACK[i][0], phone.x(balls[i]));
      assertEquals(RACK[i][1], phone.y(balls[i]));
    }
    assertEquals(0, game.points);
    assertEquals(6, game.ballsLeft);
  }

  private void assertClosed(Player... players) {
    for (Player player : players) {
      assertEquals(Player.CLOSED, player.getState());
    }
  }

  @Test
  public void startShowsLoadingThenIntroThenMenu() {
    // The stage is polled rather than read once, because the loop moves through the loading stages
    // on its own time.
    phone.await("Loading ...", () -> game.stage >= 100 && game.stage <= 102);
    phone.await("the logo", () -> game.stage == 1 && game.logo.isVisible());
    phone.await("present under the logo", () -> game.present.isVisible());
    assertTrue(game.logo.isVisible());
    // The present sprite sits 40 pixels below the centre while the logo is still shown.
    assertEquals(40, phone.y(game.present));
    phone.await("the promo", () -> game.stage == 2 && game.promo.isVisible());
    assertFalse(game.logo.isVisible());
    phone.awaitMenu();
    assertFalse(game.promo.isVisible());
    assertTrue(game.bgTiles.isVisible());
    // Row 2 is the first menu row, the one play starts from.
    assertEquals(2, game.menuItem);
  }

  @Test
  public void menuSelectionStopsAtFirstAndLastRow() {
    phone.awaitMenu();
    // Up on the first row leaves the selection on row 2, and down past row 6 leaves it on row 6,
    // so the rows run 2 to 6.
    phone.menu(Phone.UP);
    assertEquals(2, game.menuItem);
    for (int row = 3; row <= 6; row++) {
      phone.menu(Phone.DOWN);
      assertEquals(row, game.menuItem);
    }
    phone.menu(Phone.DOWN);
    assertEquals(6, game.menuItem);
    phone.menu(Phone.UP);
    assertEquals(5, game.menuItem);
  }

  @Test
  public void soundOffStartsNoSound() {
    phone.awaitMenu();
    // Row 3 is the sound row; each fire toggles soundMode between 1 and 2, and three presses leave
    // it at 1.
    phone.menu(Phone.DOWN);
    phone.menu(Phone.FIRE);
    assertEquals(1, game.soundMode);
    phone.menu(Phone.FIRE);
    assertEquals(2, game.soundMode);
    phone.menu(Phone.FIRE);
    assertEquals(1, game.soundMode);
    phone.menu(Phone.UP);
    // Back on row 2, play starts a game with soundMode 1.
    phone.play();
    phone.freeze();
    // Ball 1 is placed by the top-left corner pocket heading into it, so a pot happens without a
    // shot.
    phone.place(game.ball1, -70, -42);
    game.life1 = 50;
    game.dir1 = 18;
    phone.thaw();
    phone.await("the ball in the pocket", () -> !game.ball1.isVisible());
    assertEquals(10, game.points);
    // The shot and the pot are the two events that would play a sound.
    phone.press(Phone.FIRE);
    assertTrue(game.moving);
    // REALIZED rather than STARTED shows that no player was started, neither the music nor the two
    // effects.
    for (Player player : new Player[] {game.gameMusic, game.hitSound, game.ballSound}) {
      assertEquals(Player.REALIZED, player.getState());
    }
  }

  @Test
  public void howToPlayOpensAndFireGoesBack() {
    phone.awaitMenu();
    phone.menu(Phone.DOWN);
    phone.menu(Phone.DOWN);
    phone.menu(Phone.FIRE);
    // Row 4 opens screen 3; fire there returns to screen 1 with the selection kept on row 4.
    assertEquals(3, game.screen);
    phone.menu(Phone.FIRE);
    assertEquals(1, game.screen);
    assertEquals(4, game.menuItem);
  }

  @Test
  public void aboutOpensAndFireGoesBack() {
    phone.awaitMenu();
    for (int i = 0; i < 3; i++) {
      phone.menu(Phone.DOWN);
    }
    phone.menu(Phone.FIRE);
    // Three downs reach row 5, which opens screen 4.
    assertEquals(4, game.screen);
    phone.menu(Phone.FIRE);
    assertEquals(1, game.screen);
    assertEquals(5, game.menuItem);
  }

  @Test
  public void playStartsAGameOnTheRackedTable() {
    phone.awaitMenu();
    phone.menu(Phone.FIRE);
    phone.await("the game", () -> game.stage == 1000);
    // Fire pressed before canShoot turns true must not start a shot, and no shot has been counted
    // as missed yet.
    phone.press(Phone.FIRE);
    assertFalse("no shot in the first frames", game.moving);
    assertEquals(0, game.missedShots);
    phone.await("the first shot", () -> game.canShoot);

    assertFalse(game.bgTiles.isVisible());
    assertFalse(game.winPicture.isVisible());
    assertTrue(game.table.isVisible());
    assertRacked();
    assertEquals(-30, phone.x(game.cueBall));
    int row = phone.y(game.cueBall);
    // The cue ball starts at x -30, on one of four rows, because its starting row varies between
    // games.
    assertTrue("cue row " + row, row == -8 || row == -4 || row == 4 || row == 8);
    assertEquals(10, game.aimDx);
    assertEquals(0, game.aimDy);
    // aimDx 10 puts the target 500 pixels right of the cue ball, so each aim step is worth 50
    // pixels.
    assertEquals(game.cueBall.getRefPixelX() + 500, game.targetX);
    // Cells 0 and 1 show the two digits of the score, where tile 10 draws a zero, and cell 8 shows
    // the 6 balls left.
    int[] cells = {0, 1, 7, 8};
    int[] tiles = {10, 10, 10, 6};
    for (int i = 0; i < cells.length; i++) {
      assertEquals(tiles[i], game.numbers.getCell(cells[i], 0));
    }
    assertEquals(Player.STARTED, game.gameMusic.getState());

    // The power meter moves on every frame while a shot can be taken.
    int before = game.powerBar;
    phone.nextFrame();
    assertTrue(before != game.powerBar);
    // Setting powerBar and powerUp together needs the loop stopped, or a frame could run between
    // the two writes.
    phone.freeze();
    game.powerBar = 75;
    game.powerUp = true;
    phone.thaw();
    phone.await("the meter to turn at the top", () -> !game.powerUp);
    // The meter turns at the top somewhere from 75 to 77, since a frame or two can pass between
    // thaw and the check.
    assertTrue(game.powerBar >= 75 && game.powerBar <= 77);
    phone.freeze();
    game.powerBar = 3;
    phone.thaw();
    phone.await("the meter to turn at the bottom", () -> game.powerUp);
    assertTrue(game.powerBar >= 1 && game.powerBar <= 3);
  }

  /**
   * The aim moves one step per key and stops at -10 and 10 on each axis; from -9, two presses
   * reach -10 and stay there.
   */
  @Test
  public void aimTurnsWithinTenEachWay() {
    phone.play();
    phone.press(Phone.LEFT);
    assertEquals(9, game.aimDx);
    phone.press(Phone.RIGHT);
    phone.press(Phone.RIGHT);
    assertEquals(10, game.aimDx);
    phone.press(Phone.DOWN);
    assertEquals(1, game.aimDy);
    // aimDy 1 moves the target 50 pixels below the cue ball, the same scale as aimDx.
    assertEquals(game.cueBall.getRefPixelY() + 50, game.targetY);
    game.aimDx = -9;
    game.aimDy = -9;
    phone.press(Phone.LEFT);
    phone.press(Phone.LEFT);
    phone.press(Phone.UP);
    phone.press(Phone.UP);
    assertEquals(-10, game.aimDx);
    assertEquals(-10, game.aimDy);
    game.aimDy = 9;
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    assertEquals(10, game.aimDy);
  }

  @Test
  public void shotRunsTheCueBallIntoTheRack() {
    phone.play();
    phone.freeze();
    // Power 30 with the meter rising lets the shot's power be checked within a few frames of
    // drift.
    game.powerBar = 30;
    game.powerUp = true;
    phone.thaw();
    phone.press(Phone.FIRE);
    assertTrue(game.moving);
    assertFalse(game.canShoot);
    // A shot is counted as missed as soon as it is taken, until a pot clears the count.
    assertEquals(1, game.missedShots);
    // shotPower is taken from the meter at the moment of fire, so it lands between 30 and 33 after
    // the frames that pass before the press.
    assertTrue(game.shotPower >= 30 && game.shotPower <= 33);
    assertEquals(Player.STARTED, game.hitSound.getState());
    // Waiting first for the rack to move keeps the next wait from passing before the shot has
    // reached the balls.
    phone.await("the rack to move", () -> !phone.ballsRest());
    phone.await("the shot to end and the balls to rest",
                () -> game.canShoot && !game.moving && phone.ballsRest());
    assertTrue(phone.x(game.cueBall) > -30);
    int potted = 0;
    int moved = 0;
    Sprite[] balls = phone.balls();
    for (int i = 0; i < 6; i++) {
      potted += balls[i].isVisible() ? 0 : 1;
      moved += phone.x(balls[i]) != RACK[i][0] || phone.y(balls[i]) != RACK[i][1] ? 1 : 0;
    }
    // More than one ball moved shows that the hit spread into the rack rather than touching one
    // ball.
    assertTrue(moved > 1);
    assertEquals(6 - potted, game.ballsLeft);
    // Each potted ball scores 10 and lowers ballsLeft by one.
    assertEquals(potted * 10, game.points);
  }

  @Test
  public void lastBallPottedWinsAndFireStartsAFreshGame() throws Exception {
    phone.play();
    phone.freeze();
    Sprite[] balls = phone.balls();
    // Only ball 6 is left on the table, with 50 points, so potting it is the sixth pot and the
    // win.
    for (int i = 0; i < 5; i++) {
      balls[i].setVisible(false);
    }
    game.ballsLeft = 1;
    game.points = 50;
    // The music is stopped here so the later check shows that the win starts it again.
    game.gameMusic.stop();
    // Ball 6 sits by the bottom-left corner pocket, heading into it.
    phone.place(game.ball6, -70, 42);
    game.life6 = 50;
    game.dir6 = 16;
    phone.thaw();
    phone.await("the win", () -> game.won);
    assertEquals(60, game.points);
    // With no balls left, ballsLeft is stored as 10, so cell 8 shows tile 10.
    assertEquals(10, game.numbers.getCell(8, 0));
    assertTrue(game.winPicture.isVisible());
    assertFalse(game.cueBall.isVisible());
    // An exitTimer of 25 marks the win picture as settled, after which fire is taken.
    phone.await("the win picture to settle", () -> game.exitTimer == 25);
    assertEquals(Player.STARTED, game.gameMusic.getState());

    // Fire on the win screen goes back through the promo to the menu, and a new game from there is
    // racked afresh.
    phone.press(Phone.FIRE);
    phone.await("the promo", () -> game.stage == 2 && game.promo.isVisible());
    phone.awaitMenu();
    assertEquals(2, game.menuItem);
    phone.play();
    assertFalse(game.won);
    assertFalse(game.winPicture.isVisible());
    assertTrue(game.cueBall.isVisible());
    assertRacked();
  }

  @Test
  public void keyCLeavesTheGameForTheMenu() {
    phone.play();
    phone.display.keyPressed(Phone.C);
    phone.display.keyReleased(Phone.C);
    phone.await("the promo", () -> game.stage == 2 && game.promo.isVisible());
    assertTrue(game.bgTiles.isVisible());
    phone.awaitMenu();
    assertEquals(2, game.menuItem);
  }

  @Test
  public void exitEndsTheMidlet() {
    phone.awaitMenu();
    for (int i = 0; i < 4; i++) {
      phone.menu(Phone.DOWN);
    }
    // The key goes straight to the display: Exit ends the loop, so press, which waits for the loop
    // to read a following key, could time out.
    phone.display.keyPressed(Phone.FIRE);
    phone.display.keyReleased(Phone.FIRE);
    phone.await("the MIDlet to end", () -> !phone.alive());
    phone.await("the loop to end", () -> !phone.loopRunning());
    assertTrue(game.stopped);
    assertClosed(game.gameMusic, game.hitSound, game.ballSound);
  }

  @Test
  public void pauseTearsDownAndResumeStartsAgain() throws Exception {
    phone.play();
    Player music = game.gameMusic;
    // Pausing stops the loop, empties the layer manager and closes all three players.
    phone.access.pauseApp();
    phone.await("the loop to end", () -> !phone.loopRunning());
    assertEquals(0, game.layers.getSize());
    assertClosed(game.gameMusic, game.hitSound, game.ballSound);

    // startApp runs the loading stages again and builds new players, which the next assertions
    // show by starting and using them.
    phone.access.startApp();
    phone.await("Loading ...", () -> game.stage >= 100 && game.stage <= 102);
    phone.awaitMenu();
    assertNotSame(music, game.gameMusic);
    phone.play();
    assertEquals(Player.STARTED, game.gameMusic.getState());
    phone.press(Phone.FIRE);
    assertTrue(game.moving);
    assertEquals(Player.STARTED, game.hitSound.getState());
  }

  @Test
  public void destroyTearsDownAndEndsTheMidlet() throws Exception {
    phone.play();
    // destroyApp ends the MIDlet at once, before the loop has finished, so alive is false while
    // the loop is still awaited.
    phone.access.destroyApp(true);
    assertFalse(phone.alive());
    assertTrue(game.stopped);
    phone.await("the loop to end", () -> !phone.loopRunning());
    assertEquals(0, game.layers.getSize());
    assertClosed(game.gameMusic, game.hitSound, game.ballSound);
  }
}
