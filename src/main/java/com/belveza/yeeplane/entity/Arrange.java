/*
 * Holds one action's display name and its picture as a numeric string, which ArrangeAdapter parses
 * into a drawable resource id.
 */
package com.belveza.yeeplane.entity;

/**
 * 动作实体类
 */
public class Arrange {

    private String actionName;
    private String picAddress;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getPicAddress() {
        return picAddress;
    }

    public void setPicAddress(String picAddress) {
        this.picAddress = picAddress;
    }
}
