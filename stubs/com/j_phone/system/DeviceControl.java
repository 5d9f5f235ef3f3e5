// Stand-in for the handset's device-control API: its readings come from a UTF-8 properties file
// (stubs/device.properties, or -Ddevice=FILE), read anew on every call; what the device does is printed.
package com.j_phone.system;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class DeviceControl {

  private static DeviceControl dc = new DeviceControl();


  public static DeviceControl getDefaultDeviceControl(){
    return dc;
  }


  private String read(String key){
    Properties p = new Properties();
    try{
      InputStreamReader in = new InputStreamReader(
        new FileInputStream(System.getProperty("device", "stubs/device.properties")), "UTF-8");
      p.load(in);
      in.close();
    }catch(Exception e){}
    return p.getProperty(key);
  }


  public int getLatitude(){
    return Integer.parseInt(read("latitude"));
  }


  public int getLongitude(){
    return Integer.parseInt(read("longitude"));
  }


  public String getPlaceName(){
    String place = read("place");
    if(place == null){
      throw new IllegalStateException();
    }
    return place;
  }


  // 1 is the battery, 2 the signal strength
  public int getDeviceState(int device){
    return Integer.parseInt(read("state." + device));
  }


  public void blink(int on, int off, int count){
    System.out.println("blink " + on + " " + off + " " + count);
  }


  public void setDeviceActive(int device, boolean active){
    System.out.println("device " + device + (active ? " on" : " off"));
  }

}
