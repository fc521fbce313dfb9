/*
 * Logs a boolean answer and passes it to the stored HelperInterface callback; setHelperInterface
 * must run before resultForAsk, which calls that callback directly.
 */
package com.project.purse.activity.selfcenter.smrz.exp.nfc_face;

import com.project.purse.https.LogUtil;

public class Ask {

    private HelperInterface helperInterface;

    public void setHelperInterface(
            HelperInterface helperInterface) {
        this.helperInterface = helperInterface;
    }

    public void resultForAsk(boolean result) {
        LogUtil.i("Ask,resultForAsk: " + result);
        helperInterface.execute(result);
    }
}
