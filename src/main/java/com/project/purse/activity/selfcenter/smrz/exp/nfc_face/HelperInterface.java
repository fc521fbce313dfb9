/*
 * Callback that receives one boolean outcome, as forwarded by Ask.resultForAsk.
 */
package com.project.purse.activity.selfcenter.smrz.exp.nfc_face;

public interface HelperInterface {
    void execute(boolean flag);
}
