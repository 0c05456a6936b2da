/*
 * Holds three public int values, a minimum, middle and maximum, set through the constructor.
 */
package com.belveza.yeeplane.entity;

/**
 * 遥感控制实体类
 */
public class Control {

    public int MIN;
    public int MID;
    public int MAX;

    public Control(int MIN, int MID, int MAX) {
        this.MIN = MIN;
        this.MID = MID;
        this.MAX = MAX;
    }
}
