/*
 * Holds shared string and int constants: numbered codes, request parameter names, small numbers in
 * both int and string form, and two separator characters. Every field is public static final and
 * set from a literal, so each is a compile-time constant that the Java compiler copies into every
 * class that reads it. After a value changes, each class that uses it must be recompiled, or it
 * keeps the old text. The class has no methods and no state beyond these constants. The declared
 * order is not numeric, so the order of the fields carries no meaning.
 */
package com.qihoo.gamecenter.sdk.login.keys;

/**
 * 参数 key 管理类
 */
public class ParamKeys {
    /**
     * Every CODE_ constant is its decimal number followed by a dash, the same character as
     * SEPARATOR_DASH. For example, CODE_29 is the three characters 2, 9 and a dash. The dash is
     * part of the value, so appending another dash after a code produces two of them.
     */
    public final static String CODE_29 = "29-";
    public final static String CODE_104 = "104-";
    /**
     * Parameter-name keys are compared as exact, case-sensitive strings by String.equals and by
     * JSON or map lookups. Changing the spelling or case of any key changes which entry it
     * matches.
     */
    public final static String SDK_VERSION_KEY = "SdkVersion";
    public final static String CODE_30 = "30-";
    public final static String CODE_105 = "105-";
    public final static String ANDROID_MODEL_KEY = "AndroidModel";
    public final static String CODE_31 = "31-";
    public final static String CODE_106 = "106-";
    /**
     * Most keys here capitalize each word, but this one is written Screensize, with a lower-case s
     * in the middle. It has to be used exactly as written, because ScreenSize would not match it.
     */
    public final static String SCREEN_SIZE_KEY = "Screensize";
    public final static String CODE_32 = "32-";
    public final static String CODE_107 = "107-";
    public final static String NET_TYPE_KEY = "NetType";
    public final static String CODE_33 = "33-";
    public final static String CODE_108 = "108-";
    public final static String SYS_VERSION_KEY = "SysVersion";
    public final static String CODE_34 = "34-";
    public final static String CODE_109 = "109-";
    public final static String ANDROID_ID_KEY = "AndroidID";
    public final static String CODE_35 = "35-";
    public final static String CODE_110 = "110-";
    public final static String D_CHANNEL_KEY = "DChannel";
    public final static String CODE_36 = "36-";
    public final static String CODE_111 = "111-";
    /**
     * INT_1 to INT_5 pair with STR_1 to STR_5 and hold the same numbers, once as int and once as
     * text. STR_6 has no int partner.
     */
    public final static int INT_1 = 1;
    public final static String CODE_37 = "37-";
    public final static String CODE_112 = "112-";
    public final static int INT_2 = 2;
    public final static String CODE_38 = "38-";
    public final static String CODE_113 = "113-";
    public final static int INT_3 = 3;
    public final static String CODE_39 = "39-";
    public final static String CODE_114 = "114-";
    public final static int INT_4 = 4;
    public final static String CODE_40 = "40-";
    public final static String CODE_115 = "115-";
    public final static int INT_5 = 5;
    public final static String CODE_41 = "41-";
    public final static String CODE_116 = "116-";
    public final static String STR_1 = "1";
    public final static String CODE_42 = "42-";
    public final static String CODE_117 = "117-";
    public final static String STR_2 = "2";
    public final static String CODE_47 = "47-";
    public final static String CODE_118 = "118-";
    public final static String STR_3 = "3";
    public final static String CODE_48 = "48-";
    public final static String CODE_119 = "119-";
    public final static String STR_4 = "4";
    public final static String CODE_49 = "49-";
    public final static String CODE_120 = "120-";
    public final static String STR_5 = "5";
    public final static String CODE_50 = "50-";
    public final static String CODE_121 = "121-";
    public final static String STR_6 = "6";
    public final static String CODE_51 = "51-";
    /**
     * CODE_126A and CODE_126B hold the same text, 126 followed by a dash. Any comparison by string
     * value, or any use as a map key, treats them as one and the same code.
     */
    public final static String CODE_126A = "126-";
    public final static String CODE_52 = "52-";
    public final static String CODE_122 = "122-";
    public final static String CODE_53 = "53-";
    public final static String CODE_123 = "123-";
    public final static String CODE_56 = "56-";
    public final static String CODE_124 = "124-";
    public final static String CODE_57 = "57-";
    public final static String CODE_125 = "125-";
    public final static String CODE_58 = "58-";
    public final static String CODE_126B = "126-";
    public final static String CODE_59 = "59-";
    public final static String CODE_127 = "127-";
    public final static String CODE_60 = "60-";
    public final static String CODE_128 = "128-";
    /**
     * SEPARATOR_DASH and SEPARATOR_PIPE are one-character Strings, not chars, so they join other
     * text through string concatenation. If the pipe is passed to String.split, it is read as a
     * regular-expression alternation.
     */
    public final static String SEPARATOR_DASH = "-";
    public final static String CODE_61 = "61-";
    public final static String CODE_129 = "129-";
    public final static String SEPARATOR_PIPE = "|";
    public final static String CODE_62 = "62-";
    public final static String CODE_130 = "130-";
    /**
     * CODE_09 keeps a leading zero, so its text differs from a plain 9 followed by a dash. It is
     * the only code below ten.
     */
    public final static String CODE_09 = "09-";
    public final static String CODE_63 = "63-";
    public final static String CODE_131 = "131-";
    public final static String CODE_10 = "10-";
    public final static String CODE_64 = "64-";
    public final static String CODE_132 = "132-";
    public final static String CODE_11 = "11-";
    public final static String CODE_77 = "77-";
    public final static String CODE_133 = "133-";
    public final static String CODE_12 = "12-";
    public final static String CODE_65 = "65-";
    public final static String CODE_134 = "134-";
    public final static String CODE_13 = "13-";
    public final static String CODE_66 = "66-";
    public final static String CODE_135 = "135-";
    public final static String CODE_14 = "14-";
    public final static String CODE_67 = "67-";
    public final static String CODE_83 = "83-";
    public final static String CODE_43 = "43-";
    public final static String CODE_68 = "68-";
    public final static String CODE_84 = "84-";
    public final static String CODE_44 = "44-";
    public final static String CODE_69 = "69-";
    public final static String CODE_89 = "89-";
    public final static String CODE_15 = "15-";
    public final static String CODE_70 = "70-";
    public final static String CODE_97 = "97-";
    public final static String CODE_16 = "16-";
    public final static String CODE_71 = "71-";
    public final static String CODE_98 = "98-";
    public final static String CODE_17 = "17-";
    public final static String CODE_72 = "72-";
    public final static String CODE_99 = "99-";
    public final static String CODE_45 = "45-";
    public final static String CODE_73 = "73-";
    public final static String CODE_90 = "90-";
    public final static String CODE_46 = "46-";
    public final static String CODE_74 = "74-";
    public final static String CODE_91 = "91-";
    public final static String CODE_18 = "18-";
    public final static String CODE_75 = "75-";
    public final static String CODE_92 = "92-";
    public final static String CODE_19 = "19-";
    public final static String CODE_76 = "76-";
    public final static String CODE_93 = "93-";
    public final static String CODE_20 = "20-";
    public final static String CODE_78 = "78-";
    public final static String CODE_94 = "94-";
    public final static String CODE_21 = "21-";
    public final static String CODE_79 = "79-";
    public final static String CODE_95 = "95-";
    public final static String CODE_22 = "22-";
    public final static String CODE_80 = "80-";
    public final static String CODE_136 = "136-";
    public final static String CODE_23 = "23-";
    public final static String CODE_81 = "81-";
    public final static String CODE_137 = "137-";
    public final static String CODE_24 = "24-";
    public final static String CODE_82 = "82-";
    public final static String CODE_138 = "138-";
    public final static String CODE_25 = "25-";
    public final static String CODE_100 = "100-";
    public final static String CODE_139 = "139-";
    public final static String CODE_26 = "26-";
    public final static String CODE_101 = "101-";
    /**
     * The last three keys, appkey, mid and uid, are all lower case, unlike the capitalized keys
     * above. They too must be matched exactly as written.
     */
    public final static String APP_KEY_KEY = "appkey";
    public final static String CODE_27 = "27-";
    public final static String CODE_102 = "102-";
    public final static String MID_KEY = "mid";
    public final static String CODE_28 = "28-";
    public final static String CODE_103 = "103-";
    public final static String UID_KEY = "uid";
}
