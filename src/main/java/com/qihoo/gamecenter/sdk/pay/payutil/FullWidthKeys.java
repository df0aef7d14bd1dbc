/*
 * Holds int constants equal to the Unicode full-width forms of some ASCII punctuation, the digits
 * and the capitals A to F; it has no behaviour.
 */
package com.qihoo.gamecenter.sdk.pay.payutil;

/**
 * Each value is the ASCII code plus 65248; for example '&' is 38, and 38 plus 65248 gives 65286.
 */
public final class FullWidthKeys
{
  public static final int FULLWIDTH_AMPERSAND = 65286;
  public static final int FULLWIDTH_APOSTROPHE = 65287;
  public static final int FULLWIDTH_ASTERISK = 65290;
  public static final int FULLWIDTH_COMMA = 65292;
  public static final int FULLWIDTH_COMMERCIAL_AT = 65312;
  public static final int FULLWIDTH_DIGIT_EIGHT = 65304;
  public static final int FULLWIDTH_DIGIT_FIVE = 65301;
  public static final int FULLWIDTH_DIGIT_FOUR = 65300;
  public static final int FULLWIDTH_DIGIT_NINE = 65305;
  /**
   * Holds the same value as FULLWIDTH_DIGIT_NINE, so the two cannot both be case labels in one
   * switch.
   */
  public static final int FULLWIDTH_DIGIT_NINE_ALT = 65305;
  public static final int FULLWIDTH_DIGIT_ONE = 65297;
  public static final int FULLWIDTH_DIGIT_SEVEN = 65303;
  public static final int FULLWIDTH_DIGIT_SIX = 65302;
  public static final int FULLWIDTH_DIGIT_THREE = 65299;
  public static final int FULLWIDTH_DIGIT_TWO = 65298;
  /**
   * Digits run one apart from 65296 for zero to 65305 for nine, so a digit's value is its code
   * minus 65296.
   */
  public static final int FULLWIDTH_DIGIT_ZERO = 65296;
  public static final int FULLWIDTH_DOLLAR_SIGN = 65284;
  public static final int FULLWIDTH_FULL_STOP = 65294;
  public static final int FULLWIDTH_HYPHEN_MINUS = 65293;
  /**
   * Capitals A to F run one apart from 65313 to 65318, in ASCII order.
   */
  public static final int FULLWIDTH_LATIN_CAPITAL_A = 65313;
  public static final int FULLWIDTH_LATIN_CAPITAL_B = 65314;
  public static final int FULLWIDTH_LATIN_CAPITAL_C = 65315;
  public static final int FULLWIDTH_LATIN_CAPITAL_D = 65316;
  public static final int FULLWIDTH_LATIN_CAPITAL_E = 65317;
  public static final int FULLWIDTH_LATIN_CAPITAL_F = 65318;
  public static final int FULLWIDTH_LEFT_PARENTHESIS = 65288;
  public static final int FULLWIDTH_NUMBER_SIGN = 65283;
  public static final int FULLWIDTH_PERCENT_SIGN = 65285;
  public static final int FULLWIDTH_PLUS_SIGN = 65291;
  public static final int FULLWIDTH_QUOTATION_MARK = 65282;
  public static final int FULLWIDTH_SOLIDUS = 65295;
}
