/*
 * Plain holder pairing a date string with show and click counts, plus a text form of all three.
 * The constructor stores the values as given, without checks.
 */
package app.util;


public class AdsData {
    public String date;
    public int showNum;
    public int clickNum;

    public AdsData(String date, int showNum, int clickNum) {
        this.date = date;
        this.showNum = showNum;
        this.clickNum = clickNum;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AdsData{date='");
        sb.append(date).append('\'').append(", showNum=");
        sb.append(showNum);
        sb.append(", clickNum=");
        sb.append(clickNum);
        sb.append('}');
        return sb.toString();
    }
}
