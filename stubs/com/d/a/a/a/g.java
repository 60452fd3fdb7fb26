/* Stand-in for the Samsung Health SDK's device: its name, its maker and its uuid. */
package com.d.a.a.a;

public class g {
    private final String name;
    private final String maker;
    private final String uuid;

    g(String name, String maker, String uuid) {
        this.name = name;
        this.maker = maker;
        this.uuid = uuid;
    }

    public String a() {
        return name;
    }

    public String b() {
        return maker;
    }

    public String c() {
        return uuid;
    }
}
