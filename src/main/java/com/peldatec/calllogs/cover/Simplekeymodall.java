package com.peldatec.calllogs.cover;

/**
 * One home tile: its name and its icon's drawable id.
 */
public class Simplekeymodall {
    private final String name;
    private final int img;

    public Simplekeymodall(String name, int img) {
        this.name = name;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public int getImg() {
        return img;
    }
}
