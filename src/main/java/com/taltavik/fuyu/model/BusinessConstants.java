/*
 * Plain int codes for business types; the three values are distinct.
 */
package com.taltavik.fuyu.model;

/**
 * 业务类型常量
 *
 */
public class BusinessConstants {
    /**
     * pos收单业务
     */
    public final static int PosPay = 0;
    public final static int FacePay = 1;
    public final static int FacePayUnFirst = 2;
}
