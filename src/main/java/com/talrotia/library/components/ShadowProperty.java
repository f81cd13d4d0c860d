package com.talrotia.library.components;

/** The shadow that ShadowHelper.applyShadow draws under a view: colour, downward offset, blur. */
public class ShadowProperty {

    int shadowColor;
    int shadowDy;
    int shadowRadius;

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }
}
