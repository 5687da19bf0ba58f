// Stand-in for the fused-positioning terminal SDK's parsed GGA sentence.
package nmea;

public class GgaData extends NmeaSentence {

    public double longitude;
    public double latitude;
    public double altitude;
    public int satellitesNumber;
    public int fix;
    public float hdop;
    public float dgpsAge;
    public float speed;
    public float course;
    public int hour;
    public int minute;
    public int second;
    public int day;
    public int month;
    public int year;
}
