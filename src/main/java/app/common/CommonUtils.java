/*
 * Static helpers for arithmetic, string concatenation and StringBuilder chains. Each method stands
 * alone, shares no state and touches only its arguments, except currentTimeMillis, which reads the
 * clock.
 */
package app.common;

import androidx.fragment.app.Fragment;

import java.util.Date;

public class CommonUtils {

    /**
     * The method subtracts val2 from val1, multiplies by val3 and adds base. For example, (5 - 2)
     * * 4 + 1 gives 13.
     */
    public static float scaleAndOffset(float val1, float val2, float val3, float base) {
        return (val1 - val2) * val3 + base;
    }

    /**
     * This is plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative number
     * without any error.
     */
    public static int sumInts(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    /**
     * The string's hash gets val2 added before the multiply, so the result is (hash + val2) *
     * val3. A null val1 throws NullPointerException, and the int arithmetic wraps on overflow.
     */
    public static int hashMix(String val1, int val2, int val3) {
        return (val1.hashCode() + val2) * val3;
    }

    /**
     * The multiply happens before the integer division, so truncation happens once. For example, 7
     * * 3 / 2 + 1 gives 11, because 21 / 2 truncates to 10. A c of zero throws
     * ArithmeticException.
     */
    public static int scaleAndDivide(int a, int b, int c, int base) {
        return a * b / c + base;
    }

    public static String concat(String val1, String val2) {
        return val1 + val2;
    }

    public static void concatDiscard(String val1, String val2) {
        String re = val1 + val2;
    }

    public static String concatInt(String str, int num) {
        return str + num;
    }

    /**
     * Concatenation renders the fragment through its toString, and a null fragment becomes the
     * text null.
     */
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }
    
    public static void concatDiscardThree(String a, String b, String c) {
        String re = a + b + c;
    }

    /**
     * The method returns a new builder so the caller can keep appending. A null argument appends
     * the text null.
     */
    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder newBuilderMixed(String a, int b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder newBuilderWith(String initial) {
        return new StringBuilder().append(initial);
    }

    /**
     * capacity only sizes the initial buffer. A negative value makes the StringBuilder constructor
     * throw NegativeArraySizeException.
     */
    public static StringBuilder newBuilderWithText(int capacity, String text) {
        return new StringBuilder(capacity).append(text);
    }

    public static String buildStringInt(int capacity, String base, int number) {
        return new StringBuilder(capacity).append(base).append(number).toString();
    }

    /**
     * Values are appended in argument order, so ("a", 1, "b", 2) yields a1b2.
     */
    public static String buildMixedString(int capacity, String str, int a, String rest, int b) {
        return new StringBuilder(capacity).append(str).append(a).append(rest).append(b).toString();
    }

    public static void buildAndDiscard(int capacity, String base, int number) {
        new StringBuilder(capacity).append(base).append(number).toString();
    }

    /**
     * The caller's builder is changed in place, so the returned string includes whatever sb
     * already held. For example, sb holding x, with 5 and "y", returns x5y, and sb keeps that
     * content.
     */
    public static String appendIntAndText(StringBuilder sb, int n, String s) {
        sb.append(n);
        sb.append(s);
        return sb.toString();
    }

    public static String appendTwo(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }


    public static String appendThree(StringBuilder sb, String a, String b, String s) {
        sb.append(a);
        sb.append(b);
        sb.append(s);
        return sb.toString();
    }

    /**
     * The char is appended as a character, not as its numeric code, so ("a", '-', "b") adds a-b.
     * Nothing is returned, so the caller reads sb afterwards.
     */
    public static void appendWithChar(StringBuilder sb, String a, char c, String b) {
        sb.append(a);
        sb.append(c);
        sb.append(b);
    }

    public static String appendFour(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb.toString();
    }

    public static void appendFourVoid(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    /**
     * A new Date captures the wall clock, and getTime gives milliseconds since the epoch.
     */
    public static long currentTimeMillis() {
        return new Date().getTime();
    }

    /**
     * getMessage can be null, and in that case the text null is appended.
     */
    public static void appendExceptionMessage(Exception e, StringBuilder sb) {
        sb.append(e.getMessage());
        sb.toString();
    }
}
