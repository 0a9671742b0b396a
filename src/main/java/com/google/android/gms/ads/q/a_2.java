/*
 * Declares seven public compile-time int constants, s1 to s7, whose values rise in consecutive
 * steps of one.
 */
package com.google.android.gms.ads.q;

public final class a_2 {
    public static final int s1 = 2131623994;
    public static final int s2 = 2131623995;
    public static final int s3 = 2131623996;
    public static final int s4 = 2131623997;
    public static final int s5 = 2131623998;
    public static final int s6 = 2131623999;
    public static final int s7 = 2131624000;
}
