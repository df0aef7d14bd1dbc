package com.qihoo.gamecenter.sdk.common.drawable;

/**
 * Ids of the bank icons in the packed asset 360sdk_res/res_806.dat, one field per bank code
 * (lower case), looked up by name as bank_icon_&lt;code&gt;. Same id layout as the other packed
 * ids: 0x4 in the top nibble for the 240 dpi image, the entry number in the low 16 bits.
 */
public class GSR {
    public static final int bank_icon_icbc = 0x400001B8;
    public static final int bank_icon_abc = 0x400001B9;
    public static final int bank_icon_boc = 0x400001BA;
    public static final int bank_icon_ccb = 0x400001BB;
    public static final int bank_icon_comm = 0x400001BC;
    public static final int bank_icon_cmb = 0x400001BD;
    public static final int bank_icon_citic = 0x400001BE;
    public static final int bank_icon_ceb = 0x400001BF;
    public static final int bank_icon_cib = 0x400001C0;
    public static final int bank_icon_cmbc = 0x400001C1;
    public static final int bank_icon_hxb = 0x400001C2;
    public static final int bank_icon_spdb = 0x400001C3;
    public static final int bank_icon_psbc = 0x400001C4;
    public static final int bank_icon_gdb = 0x400001C5;
    public static final int bank_icon_pab = 0x400001C6;
}
