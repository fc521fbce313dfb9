package com.taltavik.fuyu.model;

/**
 * 支付结果 (handed to PosPayListener.success; callers use it only as a type)
 */
public class ResultModule {
}
