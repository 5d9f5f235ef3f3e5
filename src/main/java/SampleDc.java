/*
 * A MIDlet that puts a canvas on screen and starts a thread on it. The thread polls DeviceControl
 * for position, place name and two device states, keeps them in the canvas fields and asks for a
 * repaint. When either state drops below 50 it gives a one-time alert. paint turns the stored
 * seconds into degrees, minutes and seconds and adds the current time. startApp must set ec and dc
 * before the thread starts.
 */
import com.j_phone.system.DeviceControl;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class SampleDc extends MIDlet {


  /**
   * Volatile so the polling thread sees the null written by destroyApp, or a new canvas from a
   * later startApp, and leaves its loop.
   */
  private volatile EC ec;
  private Display dp;
  private DeviceControl dc;
  

  public void startApp(){
    
    ec = new EC(this);
    dp = Display.getDisplay(this);
    dp.setCurrent(ec);
     
    // Set before the thread starts below, since run reads owner.dc on its first pass.
    dc = DeviceControl.getDefaultDeviceControl();
    
    Thread th = new Thread(ec);
    th.start();
    
  }
  
  
  public void pauseApp(){    
  }
  
  
  public void destroyApp(boolean bool){  
    ec = null;
  }
  
  
  /**
   * An interrupt or other exception ends the wait early and is swallowed, so callers cannot tell
   * the sleep was cut short.
   */
  private void sleep(int millis){
    try{
      Thread.sleep(millis);
    }
    catch(Exception ee){
    }
  }


  private void log(String str){
    System.out.println(str);
  }
  
  
  class EC extends Canvas implements Runnable{
    
    private int WI;
    private int HE;
    
    private int lat;  // 緯度(秒)
    private int lon;  // 経度(秒)
    private int ints;  // 電界強度
    private int batt;  // 電池残量
    private String place;
    private boolean ints_low; // 電界強度が低くなっているとき true
    private boolean batt_low; // 電池残量が低下しているとき true
    private Calendar cal;
    private final SampleDc owner;
    
    
    public EC(SampleDc mainmidlet){
      
      owner = mainmidlet;
      
      // Size is read once here, and paint clears only this area.
      WI = getWidth();
      HE = getHeight();
      
      place = "";
      
      ints_low = false;
      batt_low = false;
      
    }
    
  
    public void paint(Graphics g){
      
      g.setColor(0xffffff);
      g.fillRect(0,0,WI,HE);
      
      g.setColor(0x000000);
      int deg;
      int min;
      int sec;
      // Example: lat 128745 gives 35 degrees, remainder 2745, so 45 minutes and 45 seconds.
      deg = lat / 3600;
      min = lat % 3600 / 60;
      sec = lat % 3600 % 60;
      g.drawString("緯度：" + deg + "度" + min + "分" + sec + "秒", 0, 0, 20);
      
      deg = lon /3600;
      min = lon % 3600 / 60;
      sec = lon % 3600 % 60;
      g.drawString("経度：" + deg + "度" + min + "分" + sec + "秒", 0, 12, 20);
      
      g.drawString(place, 0, 24, 20);
      
      g.drawString("電界強度：" + ints, 0, 36, 20);
      
      g.drawString("バッテリー：" + batt, 0, 48, 20);
          
      // time
      cal = Calendar.getInstance();
      String ampm;
      // HOUR runs 0 to 11, so noon shows as 午後0時.
      if(cal.get(Calendar.AM_PM) == Calendar.AM){
        ampm = "午前";
      }
      else{
        ampm = "午後";
      }
      g.drawString(ampm+cal.get(Calendar.HOUR)+"時  "+
        cal.get(Calendar.MINUTE)+"分", 0, HE - 12, 20);

    }
  
  
    public void run(){
      
      // Runs only while this canvas is still the owner's current one.
      while(owner.ec == this){
        
        lat = owner.dc.getLatitude();
        lon = owner.dc.getLongitude();
        
        try{
          place = owner.dc.getPlaceName();
        }
        catch(IllegalStateException ise){
          place = "取得できません";
        }
        
        ints = 
          owner.dc.getDeviceState (2);
        batt = 
          owner.dc.getDeviceState(1);
        
        // Alerts once per drop below 50 and re-arms at 50 or more. Readings 60, 40, 30, 55, 45
        // alert at 40 and 45.
        if((ints<50) && (!ints_low)){
          try{
            owner.dc.blink(200, 200, 6);
          }
          catch(Exception e){}
          // Set even if blink threw, so a failed alert is not retried.
          ints_low = true;
        }
        if(ints >= 50){
          ints_low = false;
        }
        
        if((batt<50) && (!batt_low)){
          try{
            // デバイス4を1秒間オンにする
            owner.dc.setDeviceActive(
              4, true);
            // This one-second wait also delays the next poll.
            owner.sleep(1000);
            owner.dc.setDeviceActive(
              4, false);
          }
          catch(Exception e){}
          batt_low = true;
        }
        if(batt >= 50){
          batt_low = false;
        }      
      
        repaint();
        
        // Polls about every 200 ms plus call time, until destroyApp or the next startApp.
        owner.sleep(200);
        
      }
      
    }
    
  }
  


}
