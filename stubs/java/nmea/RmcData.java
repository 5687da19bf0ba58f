// Stand-in for the fused-positioning terminal SDK's parsed RMC sentence.
package nmea;

public class RmcData extends NmeaSentence {

    public double longitude;
    public double latitude;
    public float speed;
    public float course;
    public float variationDegree;
    public String validity;
    public int hour;
    public int minute;
    public int second;
    public int day;
    public int month;
    public int year;
}
