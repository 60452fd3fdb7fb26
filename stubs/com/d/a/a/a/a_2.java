/* Stand-in for the Samsung Health SDK's connection error: its code and whether it can be resolved. */
package com.d.a.a.a;

public class a_2 {
    private final int code;
    private final boolean resolvable;

    public a_2(int code, boolean resolvable) {
        this.code = code;
        this.resolvable = resolvable;
    }

    public int a() {
        return code;
    }

    public boolean b() {
        return resolvable;
    }
}
