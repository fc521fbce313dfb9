/*
 * Payment callback contract: three void outcomes, plus wait, which returns a boolean.
 */
package com.taltavik.fuyu.listener;

import com.taltavik.fuyu.model.ResultModule;

/**
 * 支付的监听
 *
 */
public interface PosPayListener {

    void success(String code, String msg, ResultModule result);

    /**
     * Takes the message first and the code second, the reverse of success.
     */
    void fail(String msg, String code);

    void interrupt();

    boolean wait(String reason);
}
