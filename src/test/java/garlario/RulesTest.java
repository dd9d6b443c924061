/*
 * Checks the rules behind the jobs by calling the game's own methods while its loop is stopped.
 * Each test starts a game through the menu, freezes the loop and hides the six object balls, so
 * only the balls a test shows take part. roll steps the object balls with checkCollisions, and aim
 * sets a target and power, then calls prepareShot, after which each moveCueBall call is one frame
 * of the cue ball. Directions are checked by the values the code gives them: 12 up-right, 14
 * down-right and 18 up-left, as the messages say.
 */
package garlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on. Each test starts a game, ends its loop, takes the balls off the
 * table, sets a scene and runs the game's own methods frame by frame.
 */
public class RulesTest {
  private Phone phone;
  private Billiards game;

  @Before
  public void start() {
    phone = new Phone();
    game = phone.game;
    // play, freeze and hiding the balls must run in this order: the scene can only be set once the
    // game is on the table and its loop no longer moves anything.
    phone.play();
    phone.freeze();
    for (Sprite ball : phone.balls()) {
      ball.setVisible(false);
    }
  }

  @After
  public void stop() throws Exception {
    phone.close();
  }

  /** Puts a ball on the table, at an offset from the centre. */
  private void show(Sprite ball, int x, int y) {
    phone.place(ball, x, y);
    ball.setVisible(true);
  }

  /** Rolls the object balls one frame at a time until the condition holds. */
  private void roll(String what, BooleanSupplier until) {
    // Thirty frames bound each wait, so a ball that never meets its condition fails the test
    // instead of looping.
    for (int frame = 0; frame < 30; frame++) {
      if (until.getAsBoolean()) {
        return;
      }
      game.view.checkCollisions();
    }
    fail(what);
  }

  /** Sends the cue ball from where it stands toward an offset, with this power. */
  private void aim(int dx, int dy, int power) {
    // lastBallX and lastBallY hold the cue ball's start, from which the target offset is measured.
    game.lastBallX = game.cueBall.getRefPixelX();
    game.lastBallY = game.cueBall.getRefPixelY();
    game.targetX = game.lastBallX + dx;
    game.targetY = game.lastBallY + dy;
    game.shotPower = power;
    // frames is reset so the shot's length counts from this call.
    game.frames = 0;
    game.view.prepareShot();
  }

  @Test
  public void rollsReboundOffTheCushion() {
    // Ball 1 starts 72 right of the centre heading right with direction 13, so it meets the right
    // cushion within a few frames.
    show(game.ball1, 72, 20);
    game.life1 = 100;
    game.dir1 = 13;
    roll("a rebound off the right cushion", () -> game.dir1 != 13);
    // Off the right cushion 13 becomes 17, which the next frame shows moving one pixel left.
    assertEquals(17, game.dir1);
    int x = phone.x(game.ball1);
    game.view.checkCollisions();
    assertEquals(x - 1, phone.x(game.ball1));
    game.dir1 = 0;

    show(game.ball2, 30, -45);
    game.life2 = 100;
    game.dir2 = 12;
    roll("a rebound off the top cushion", () -> game.dir2 != 12);
    assertEquals("up-right off the top goes down-right", 14, game.dir2);
    game.dir2 = 0;

    show(game.ball3, 72, -20);
    game.life3 = 100;
    game.dir3 = 12;
    roll("a rebound off the right cushion", () -> game.dir3 != 12);
    assertEquals("up-right off the side goes up-left", 18, game.dir3);
    game.dir3 = 0;

    // The cue ball starts just below the top cushion and is aimed 45 degrees up and right.
    phone.place(game.cueBall, -20, -44);
    aim(500, -500, 50);
    for (int frame = 0; frame < 10; frame++) {
      game.view.moveCueBall();
    }
    int y = phone.y(game.cueBall);
    x = phone.x(game.cueBall);
    // After ten frames the ball has not gone past y -49, and on the next frame it moves one right
    // and one down, so the top cushion turned only its vertical step.
    assertTrue(y > -49);
    game.view.moveCueBall();
    assertTrue(game.moving);
    assertEquals("keeps going right", x + 1, phone.x(game.cueBall));
    assertEquals("comes down off the top", y + 1, phone.y(game.cueBall));
  }

  @Test
  public void touchingBallsGoDirectlyApartAndRollTheirLife() {
    // The power of the last shot sets the life a struck ball gets; here power 5 gives ball 2 a
    // life of 20.
    game.shotPower = 5;
    game.frames = 0;
    show(game.ball1, -40, 30);
    // Ball 2 sits 6 right and 3 below ball 1, close enough to touch on the first frame.
    show(game.ball2, -34, 33);
    game.life1 = 100;
    game.dir1 = 13;
    game.view.checkCollisions();
    assertEquals("up-left, away from the ball below right", 18, game.dir1);
    assertEquals("down-right, away from the ball above left", 14, game.dir2);
    assertEquals(20, game.life2);
    assertTrue(game.hit1 && game.hit2);
    // Ball 2 still rolls after 19 frames in all and rests on the 20th, matching its life of 20;
    // ball 1 rests by then too.
    for (int frame = 1; frame < 19; frame++) {
      game.view.checkCollisions();
    }
    assertTrue(game.dir2 > 0);
    game.view.checkCollisions();
    assertEquals(0, game.dir2);
    assertEquals(0, game.dir1);

    show(game.ball4, 20, -30);
    // Two balls side by side on one row: the moving ball turns back with 17 and the one it strikes
    // carries on with 13.
    show(game.ball5, 26, -30);
    game.life4 = 100;
    game.dir4 = 13;
    game.view.checkCollisions();
    assertEquals(17, game.dir4);
    assertEquals(13, game.dir5);
  }

  @Test
  public void pocketTakesABall() {
    // A missed shot is pending, so the pot must clear it.
    game.missedShots = 1;
    show(game.ball1, -70, -42);
    game.life1 = 50;
    game.dir1 = 18;
    roll("ball 1 in the corner pocket", () -> !game.ball1.isVisible());
    assertEquals(0, game.dir1);
    assertEquals(10, game.points);
    assertEquals(5, game.ballsLeft);
    assertEquals(0, game.missedShots);
    assertEquals(Player.STARTED, game.ballSound.getState());
    // A score of 10 shows as tile 1 and then tile 10 for the zero, and cell 8 shows the 5 balls
    // left.
    assertEquals(1, game.numbers.getCell(0, 0));
    assertEquals(10, game.numbers.getCell(1, 0));
    assertEquals(5, game.numbers.getCell(8, 0));

    // A ball 40 below the centre rolling with direction 15 reaches the middle pocket, and the
    // score and count go on from the first pot.
    show(game.ball2, 0, 40);
    game.life2 = 50;
    game.dir2 = 15;
    roll("ball 2 in the middle pocket", () -> !game.ball2.isVisible());
    assertEquals(20, game.points);
    assertEquals(4, game.ballsLeft);
  }

  @Test
  public void missCostsAPointNeverBelowZero() {
    // Each case is points before, missed shots, points after: a miss costs one point, zero stays
    // at zero, and no pending miss costs nothing.
    int[][] cases = {{5, 1, 4}, {0, 1, 0}, {5, 0, 5}};
    for (int[] c : cases) {
      game.points = c[0];
      game.missedShots = c[1];
      // Power 1 with frames already at 2 makes one call of moveCueBall end the shot.
      aim(500, 0, 1);
      game.frames = 2;
      game.view.moveCueBall();
      assertFalse(game.moving);
      assertTrue(game.canShoot);
      assertEquals(c[2], game.points);
    }
  }

  @Test
  public void pottedCueBallCostsAPointAndReturnsOnceBallsRest() {
    // Starting at 5 points with a miss pending, potting the cue ball takes one point and the miss
    // another, leaving 3.
    game.points = 5;
    game.missedShots = 1;
    show(game.ball2, -30, -15);
    show(game.ball1, 0, 20);
    game.life1 = 40;
    game.dir1 = 13;
    // The cue ball starts by the top-left corner pocket and is aimed up and left into it.
    phone.place(game.cueBall, -70, -42);
    aim(-500, -500, 30);
    for (int frame = 0; frame < 20 && game.cueBall.isVisible(); frame++) {
      game.view.moveCueBall();
    }
    assertFalse(game.cueBall.isVisible());
    assertFalse(game.moving);
    assertEquals("a point for the cue ball and one for the miss", 3, game.points);

    // The loop runs again so the return of the cue ball is left to the game, which holds it back
    // while ball 1, with life 40, is still rolling.
    phone.thaw();
    phone.nextFrame();
    assertTrue(game.dir1 > 0);
    assertFalse("back only once every ball rests", game.cueBall.isVisible());
    phone.await("the cue ball back", () -> game.cueBall.isVisible());
    phone.nextFrame();
    assertTrue(phone.ballsRest());
    // The cue ball returns at x -30, on a row clear of ball 2, which sits at y -15.
    assertEquals(-30, phone.x(game.cueBall));
    assertEquals("the first row clear of ball 2", -5, phone.y(game.cueBall));
    assertTrue(game.canShoot);
  }

  @Test
  public void countersDrawZeroAsTileTen() {
    // A score of 7 has a zero tens digit, drawn as tile 10, and 40 has a zero units digit, drawn
    // the same way.
    game.points = 7;
    game.ballsLeft = 3;
    game.view.updateCounters();
    assertEquals(10, game.numbers.getCell(0, 0));
    assertEquals(7, game.numbers.getCell(1, 0));
    assertEquals(3, game.numbers.getCell(8, 0));
    game.points = 40;
    game.ballsLeft = 0;
    game.view.updateCounters();
    assertEquals(4, game.numbers.getCell(0, 0));
    assertEquals(10, game.numbers.getCell(1, 0));
    assertEquals("no balls left is stored as 10, the win", 10, game.ballsLeft);
    assertEquals(10, game.numbers.getCell(8, 0));
  }
}
