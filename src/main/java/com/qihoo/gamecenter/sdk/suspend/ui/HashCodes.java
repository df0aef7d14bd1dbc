/*
 * Holds a table of int fields, each set during class initialization to the absolute value of a
 * fixed literal by absoluteValue. Java runs these initializers in declaration order the first time
 * the class is used. absoluteValue reads no field, so that order does not change any result. The
 * groups differ only in naming and in whether the field can be reassigned.
 */
package com.qihoo.gamecenter.sdk.suspend.ui;

public class HashCodes {

    // ==================== a-z部分 ====================
    public static int hashCodeA = absoluteValue(-896455301);
    /**
     * The fields from hashCodeA to hashCodeO are not final, so any code can reassign them at run
     * time, and readers then see the new value instead of the one set here.
     */
    public static int hashCodeB = absoluteValue(1700435989);
    /**
     * Example: -1336427321 becomes 1336427321, while a positive literal such as the one above
     * passes through unchanged.
     */
    public static int hashCodeC = absoluteValue(-1336427321);
    public static int hashCodeD = absoluteValue(1576405693);
    public static int hashCodeE = absoluteValue(1438832556);
    public static int hashCodeF = absoluteValue(500868695);
    public static int hashCodeG = absoluteValue(-915090013);
    public static int hashCodeH = absoluteValue(-247070498);
    public static int hashCodeI = absoluteValue(1825045321);
    public static int hashCodeJ = absoluteValue(231764361);
    public static int hashCodeK = absoluteValue(1356463333);
    /**
     * hashCodeK through hashCodeO come from five consecutive positive literals, so they stay
     * consecutive, each one more than the last.
     */
    public static int hashCodeL = absoluteValue(1356463334);
    public static int hashCodeM = absoluteValue(1356463335);
    public static int hashCodeN = absoluteValue(1356463336);
    public static int hashCodeO = absoluteValue(1356463337);

    /**
     * From here on the fields are final, but their initializers call a method, so they are not
     * compile-time constants: they cannot be used as switch case labels, and callers read them
     * from this class at run time instead of getting a copy.
     */
    public static final int hashCodeP = absoluteValue(-1505624291);
    public static final int hashCodeQ = absoluteValue(-1859614521);
    public static final int hashCodeR = absoluteValue(1009967202);
    public static final int hashCodeS = absoluteValue(-1859677361);
    public static final int hashCodeT = absoluteValue(-1763823623);
    public static final int hashCodeU = absoluteValue(-1657277443);
    public static final int hashCodeV = absoluteValue(-93812359);
    public static final int hashCodeW = absoluteValue(-400101111);
    public static final int hashCodeX = absoluteValue(-745011018);
    public static final int hashCodeY = absoluteValue(-1773915238);
    public static final int hashCodeZ = absoluteValue(1633501336);

    // ==================== A-Z部分 ====================
    public static final int hashCodeUpperA = absoluteValue(-901066282);
    public static final int hashCodeUpperB = absoluteValue(81300636);
    public static final int hashCodeUpperC = absoluteValue(81630544);
    /**
     * Example: -1131798413 becomes 1131798413.
     */
    public static final int hashCodeUpperD = absoluteValue(-1131798413);
    public static final int hashCodeUpperE = absoluteValue(-726012581);
    public static final int hashCodeUpperF = absoluteValue(1979033658);
    public static final int hashCodeUpperG = absoluteValue(-1910230653);
    public static final int hashCodeUpperH = absoluteValue(-562711188);
    public static final int hashCodeUpperI = absoluteValue(620850391);
    public static final int hashCodeUpperJ = absoluteValue(1967201032);
    public static final int hashCodeUpperK = absoluteValue(-1232720850);
    public static final int hashCodeUpperL = absoluteValue(-44733630);
    public static final int hashCodeUpperM = absoluteValue(866535517);
    public static final int hashCodeUpperN = absoluteValue(1092804267);
    public static final int hashCodeUpperO = absoluteValue(257551238);
    public static final int hashCodeUpperP = absoluteValue(408144183);
    public static final int hashCodeUpperQ = absoluteValue(797952051);
    public static final int hashCodeUpperR = absoluteValue(1469295);
    public static final int hashCodeUpperS = absoluteValue(342488600);
    public static final int hashCodeUpperT = absoluteValue(-1841166233);
    public static final int hashCodeUpperU = absoluteValue(766755877);
    public static final int hashCodeUpperV = absoluteValue(1537455009);
    public static final int hashCodeUpperW = absoluteValue(2116177481);
    public static final int hashCodeUpperX = absoluteValue(1247202602);
    public static final int hashCodeUpperY = absoluteValue(582583007);
    public static final int hashCodeUpperZ = absoluteValue(-549280214);

    // ==================== a0-z0部分 ====================
    public static final int hashCodeA0 = absoluteValue(1334886191);
    /**
     * Example: -294116574 becomes 294116574.
     */
    public static final int hashCodeB0 = absoluteValue(-294116574);
    public static final int hashCodeC0 = absoluteValue(-873566246);
    public static final int hashCodeD0 = absoluteValue(1945277445);
    public static final int hashCodeE0 = absoluteValue(-1177860005);
    public static final int hashCodeF0 = absoluteValue(-1358186502);
    public static final int hashCodeG0 = absoluteValue(402935941);
    public static final int hashCodeH0 = absoluteValue(-787336899);
    public static final int hashCodeI0 = absoluteValue(-1395305840);
    public static final int hashCodeJ0 = absoluteValue(93537813);
    public static final int hashCodeK0 = absoluteValue(-51860358);
    public static final int hashCodeL0 = absoluteValue(27388019);
    public static final int hashCodeM0 = absoluteValue(-1246042158);
    public static final int hashCodeN0 = absoluteValue(2082532639);
    public static final int hashCodeO0 = absoluteValue(-1755778578);
    public static final int hashCodeP0 = absoluteValue(-1165016329);
    public static final int hashCodeQ0 = absoluteValue(-1691604469);
    public static final int hashCodeR0 = absoluteValue(-1065042814);
    public static final int hashCodeS0 = absoluteValue(642447589);
    public static final int hashCodeT0 = absoluteValue(104191459);
    public static final int hashCodeU0 = absoluteValue(2011107903);
    public static final int hashCodeV0 = absoluteValue(-1724784434);
    public static final int hashCodeW0 = absoluteValue(-1712068071);
    public static final int hashCodeX0 = absoluteValue(-1027847162);
    public static final int hashCodeY0 = absoluteValue(619818004);
    public static final int hashCodeZ0 = absoluteValue(-1428583872);

    // ==================== A0-Z0部分 ====================
    public static final int hashCodeUpperA0 = absoluteValue(1587398613);
    public static final int hashCodeUpperB0 = absoluteValue(-2092996254);
    public static final int hashCodeUpperC0 = absoluteValue(-194185193);
    public static final int hashCodeUpperD0 = absoluteValue(153799222);
    public static final int hashCodeUpperE0 = absoluteValue(-964869713);
    public static final int hashCodeUpperF0 = absoluteValue(-1732765818);
    public static final int hashCodeUpperG0 = absoluteValue(112204332);
    public static final int hashCodeUpperH0 = absoluteValue(-1263420882);
    public static final int hashCodeUpperI0 = absoluteValue(-382806499);
    public static final int hashCodeUpperJ0 = absoluteValue(1777827749);
    public static final int hashCodeUpperK0 = absoluteValue(912226029);
    public static final int hashCodeUpperL0 = absoluteValue(1543638529);
    public static final int hashCodeUpperM0 = absoluteValue(1960595081);
    public static final int hashCodeUpperN0 = absoluteValue(3361043);
    public static final int hashCodeUpperO0 = absoluteValue(3619831);
    public static final int hashCodeUpperP0 = absoluteValue(2011642322);
    /**
     * -2100557642 is the most negative literal in the table, and its negation, 2100557642, still
     * fits in an int, so every field here ends up non-negative.
     */
    public static final int hashCodeUpperQ0 = absoluteValue(-2100557642);
    public static final int hashCodeUpperR0 = absoluteValue(1049424153);
    public static final int hashCodeUpperS0 = absoluteValue(-104202188);
    public static final int hashCodeUpperT0 = absoluteValue(-834645007);
    public static final int hashCodeUpperU0 = absoluteValue(-1754882134);
    public static final int hashCodeUpperV0 = absoluteValue(204227395);
    public static final int hashCodeUpperW0 = absoluteValue(-1240337662);
    public static final int hashCodeUpperX0 = absoluteValue(-1267139585);
    public static final int hashCodeUpperY0 = absoluteValue(-1587618587);
    public static final int hashCodeUpperZ0 = absoluteValue(-1234885490);
    /**
     * The fields from A1 to J1 follow the same pattern with no group header; like those above they
     * are final and set once.
     */
    public static final int hashCodeA1 = absoluteValue(840907374);
    public static final int hashCodeB1 = absoluteValue(1450013119);
    public static final int hashCodeC1 = absoluteValue(247172744);
    public static final int hashCodeD1 = absoluteValue(-870533839);
    public static final int hashCodeE1 = absoluteValue(816988829);
    public static final int hashCodeF1 = absoluteValue(1746301422);
    public static final int hashCodeG1 = absoluteValue(1342199497);
    public static final int hashCodeH1 = absoluteValue(-816347546);
    public static final int hashCodeI1 = absoluteValue(2138605661);
    public static final int hashCodeJ1 = absoluteValue(830361146);

    /**
     * Returns value unchanged when it is zero or positive, and its negation otherwise; for
     * Integer.MIN_VALUE the negation overflows back to the same negative number, a case that none
     * of the literals above reaches.
     */
    private static int absoluteValue(int value) {
        return value < 0 ? -value : value;
    }
}
