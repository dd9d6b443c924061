/*
 * Stand-in for the distributor's wrapper a.p, which can't be had. It is not the real wrapper: it
 * holds only the members the game calls, and does nothing but start, show and end the MIDlet.
 */
package a;

import garlario.Billiards;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class p {
  /** The running MIDlet, set by its constructor. */
  public static Billiards a_3;

  /** startApp calls a_7.f(). */
  public static p a_7 = new p();

  /** Starts the game. */
  public void f() {
    a_3.showGame();
  }

  /** Makes the game's canvas the current screen. */
  public static void a(Display display, Displayable view) {
    display.setCurrent(view);
  }

  /** Ends the MIDlet. Exit calls it twice; only the first call ends it. */
  public static void c() {
    Billiards midlet = a_3;
    a_3 = null;
    if (midlet != null) {
      midlet.notifyDestroyed();
    }
  }
}
