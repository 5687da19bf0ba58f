// Stand-in for the fused-positioning terminal SDK's parsed NMEA sentence: its type ("GGA", "RMC", "G+R").
package nmea;

public class NmeaSentence {

    public String dataType;
}
