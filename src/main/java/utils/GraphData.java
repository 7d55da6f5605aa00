/*
 * Stores values indexed by simulated minute in three levels: a Vector of years, each holding up to
 * 365 days, each holding 1440 minute slots. Each level keeps an exponentially decaying average,
 * which is returned when finer data is absent or has been dropped. updateMin writes minute samples
 * and discards minute arrays older than ten days, while updateDay writes whole-day samples. The
 * getVal overloads read values back and return 0 outside the stored range.
 */
package utils;

import java.io.Serializable;
import java.util.Vector;

public class GraphData implements Serializable {
  private Vector years;
  
  public GraphData() {
    years = new Vector();
  }
  
  public void updateMin(long t, double d) {
    final int minutesPerDay = 1440;
    final int daysPerYear = 365;
    // For example, t = 527045 gives day 366, which becomes year 1, day 1, minute 5.
    int day = (int)(t / minutesPerDay);
    int year = day / daysPerYear;
    day = day % daysPerYear;
    int minute = (int)(t % minutesPerDay);
    // Missing years in between are padded with GraphYear(0). These have no day array and read as
    // average 0. The new year then lands at index year, and its first sample becomes its average.
    if (year >= years.size()) {
      while (year > years.size()) years.add(new GraphYear(0));
      years.add(new GraphYear(day, minute, d));
    }
    else {
      ((GraphYear)years.elementAt(year)).update(year, day, minute, d);
    }
  }
  
  public void updateDay(long t, double d) {
    final int daysPerYear = 365;
    int day = (int)(t / 1440);
    int year = day / daysPerYear;
    day = day % daysPerYear;
    if (year >= years.size()) {
      while (year > years.size()) years.add(new GraphYear(0));
      years.add(new GraphYear(day, d));
    }
    else {
      ((GraphYear)years.elementAt(year)).update(day, d);
    }
  }
  
  public double getVal(int t) {
    final int daysPerYear = 365;
    int day = t;
    int year = day / daysPerYear;
    day = day % daysPerYear;
    // Here t counts days rather than minutes, so t = 400 reads year 1, day 35.
    if (year < years.size() && day < daysPerYear) {
      return ((GraphYear)years.elementAt(year)).getVal(day);
    }
    else 
      return 0;
  }
  
  public double getVal(int d, int t) {
    final int minutePerDay = 1440;
    // A minute outside 0..1439 yields 0.
    if((t > -1) && (t < minutePerDay)){
      final int daysPerYear = 365;
      int day = d;
      int year = day / daysPerYear;
      day = day % daysPerYear;
      if (year < years.size() && day < daysPerYear) {
        return ((GraphYear)years.elementAt(year)).getVal(day, t);
      }
      else 
        return 0;
     }
     else {
       return 0;
     }
  }
  
  class GraphYear implements Serializable {
    private double average;
    private GraphDay[] days;
    
    public GraphYear(double avg) {
      average = avg;
      days = null;
    }
    
    public GraphYear(int t, double d) {
      average = d;
      days = new GraphDay[365];
      days[t] = new GraphDay(d);
    }
    
    public GraphYear(int day, int t, double d) {
      average = d;
      days = new GraphDay[365];
      days[day] = new GraphDay(t, d);
    }
    
    public void compress() {
      days = null;
    }
    
    public void compressDay(int t) {
      if (days != null && days.length > t && days[t] != null)
        days[t].compress();
    }
    
    public boolean isCompressed() {
      return days == null;
    }
    
    public void update(int t, double d) {
      final double decayUncomp = 1.0 / 365;
      // Moving average with weight 1/365. For example, average 0 updated with d = 365 becomes 1.
      average = ((1-decayUncomp)*average)+(decayUncomp*d);
      if (days != null) {
        // A daily update replaces the day with a GraphDay that has no minute array, so any minute
        // data for that day is lost.
        days[t] = new GraphDay(d);
      }
    }
    
    /**
     * A minute update uses weight 1/525600, the number of minutes in a year. It then compresses
     * the day ten days back. When that day falls in the previous year, the index is days.length +
     * day - 10, so day 3 compresses the previous year's day 358.
     */
    public void update(int y, int day, int t, double d) {
      final double decayUncomp = 1.0 / 525600;
      average = ((1-decayUncomp)*average)+(decayUncomp*d);
      if (days != null) {
        if (days[day] == null)
          days[day] = new GraphDay(t, d);
        else 
          days[day].update(t, d);
        // Keep per-minute data only for the last ten days.
        if (day >= 10 && days[day - 10] != null)
         days[day - 10].compress();
        else if (y > 0) 
          ((GraphYear)years.elementAt(y-1)).compressDay((days.length)+day - 10);
      }
    }
    
    public double getVal(int t) {
      if (days == null || days[t] == null)
        return average;
      else return days[t].getAvg();
    }
    
    /**
     * Falls back to the year average when the day array or that day is missing.
     */
    public double getVal(int day, int t) {
      if (days == null || days[day] == null)
        return average;
      else return days[day].getVal(t);
    }
    
    public double getAvg() {
      return average;
    }
    
    public void setAvg(double d) {
      average = d;
    }
  }
  
  class GraphDay implements Serializable {
    private double average;
    private double[] minutes;
    
    public GraphDay(double avg) {
      average = avg;
      minutes = null;
    }
    
    /**
     * The minute array is allocated on the day's first minute sample.
     */
    public GraphDay(int t, double d) {
      final int minutesPerDay = 1440;
      average = d;
      minutes = new double[minutesPerDay];
      minutes[t] = d;
    }    
    
    public void compress() {
      minutes = null;
    }  
    
    public boolean isCompressed() {
      return minutes == null;
    }
    
    public void update(int t, double d) {
      final double decayUncomp = 1.0 / 1440;
      average = ((1-decayUncomp)*average)+(decayUncomp*d);
      if (minutes != null)
        minutes[t] = d;
    }
    
    /**
     * Minutes never set in a present array read as 0, not as the average.
     */
    public double getVal(int t) {
      if (minutes == null)
        return average;
      else return minutes[t];
    }
    
    public double getAvg() {
      return average;
    }

    public void setAvg(double d) {
      average = d;
    }
  }
}
