/*
 * Drives SampleDc end to end: start launches it once with no window, set rewrites the readings
 * file that DeviceControl loads on every call, and each test checks either the rows painted by the
 * current canvas or how often a device line appears in captured standard output. All tests share
 * the one running MIDlet and the output buffer, so each compares counts with a value taken before
 * its own change rather than with zero.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts SampleDc once in MicroEmulator with no window, feeds its readings through the
// stand-in's file and reads the screen by painting the canvas.
public class SampleDcTest {

  private static File readings;
  /**
   * Collects everything printed, including DeviceControl's blink and device lines, for count to
   * search.
   */
  private static ByteArrayOutputStream out = new ByteArrayOutputStream();


  @BeforeClass
  public static void start() throws Exception{
    readings = File.createTempFile("device", ".properties");
    set("place=東京", 80, 80);
    // DeviceControl looks this property up on every read, so the running app sees each file that
    // set writes.
    System.setProperty("device", readings.getPath());
    System.setProperty("java.awt.headless", "true");
    System.setOut(new PrintStream(out, true, "UTF-8"));
    Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "SampleDc"});
    // Gives the MIDlet time to start and show its canvas before any test runs.
    Thread.sleep(1000);
  }


  private static void set(String place, int batt, int ints) throws Exception{
    // moved in whole, so that a poll never reads half a file
    File next = new File(readings + ".next");
    FileOutputStream f = new FileOutputStream(next);
    // An empty place writes an empty line and no place key, so getPlaceName throws
    // IllegalStateException.
    f.write(("latitude=130000\nlongitude=503999\n" + place + "\nstate.1=" + batt
      + "\nstate.2=" + ints).getBytes("UTF-8"));
    f.close();
    next.renameTo(readings);
    // Waits so the running app can react to the new file before the caller asserts on it.
    Thread.sleep(700);
  }


  private static Displayable current(){
    return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
  }


  // each drawn string by its row
  private static String[] screen(){
    // Indexed by y, so rows 0 to 999 can be held; a later string drawn on the same row replaces an
    // earlier one.
    final String[] rows = new String[1000];
    ((SampleDc.EC)current()).paint(new Graphics(){
      public void setColor(int rgb){}
      public void fillRect(int x, int y, int w, int h){}
      public void drawString(String s, int x, int y, int anchor){
        rows[y] = s;
      }
    });
    return rows;
  }


  private static int count(String line) throws Exception{
    // The limit of -1 keeps trailing empty pieces, so pieces minus one is the match count: "blink
    // 1\nblink 2\n" split on "blink" gives three pieces, count 2. The argument is a regular
    // expression.
    return out.toString("UTF-8").split(line, -1).length - 1;
  }


  @Test
  public void startShowsTheCanvasWithTheReadings() throws Exception{
    assertTrue(current() instanceof SampleDc.EC);
    set("", 80, 80);
    ((SampleDc)MIDletBridge.getCurrentMIDlet()).startApp();
    int before = count("blink");
    set("", 80, 10);
    assertEquals(before + 1, count("blink"));
  }


  @Test
  public void statusScreenShowsTheReadings() throws Exception{
    set("place=東京", 80, 30);
    String[] rows = screen();
    assertEquals("緯度：36度6分40秒", rows[0]);
    assertEquals("経度：139度59分59秒", rows[12]);
    assertEquals("東京", rows[24]);
    assertEquals("電界強度：30", rows[36]);
    assertEquals("バッテリー：80", rows[48]);
    String clock = rows[current().getHeight() - 12];
    assertTrue(clock, clock.matches("午[前後]([0-9]|1[01])時  [0-9]+分"));
  }


  @Test
  public void unknownPlaceShowsItCannotBeHad() throws Exception{
    set("", 80, 80);
    String[] rows = screen();
    assertEquals("取得できません", rows[24]);
    assertEquals("電界強度：80", rows[36]);
  }


  @Test
  public void lowSignalBlinksOncePerDrop() throws Exception{
    set("", 80, 80);
    int before = count("blink 200 200 6");
    set("", 80, 49);
    set("", 80, 10);
    // 49 and then 10 both stay below 50, so only the first drop blinks; rising to 50 and falling
    // to 49 blinks once more.
    assertEquals(before + 1, count("blink 200 200 6"));
    set("", 80, 50);
    set("", 80, 49);
    assertEquals(before + 2, count("blink 200 200 6"));
  }


  @Test
  public void lowBatteryTurnsDevice4OnForASecondOncePerDrop() throws Exception{
    set("", 80, 80);
    int before = count("device 4 on");
    set("", 49, 80);
    assertEquals(before + 1, count("device 4 on"));
    assertEquals(before, count("device 4 off"));
    // The off line comes only after a second, so the second drop is made after this wait.
    Thread.sleep(1000);
    set("", 10, 80);
    assertEquals(before + 1, count("device 4 off"));
    set("", 50, 80);
    set("", 49, 80);
    assertEquals(before + 2, count("device 4 on"));
  }

}
