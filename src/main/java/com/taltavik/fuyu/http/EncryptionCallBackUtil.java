/*
 * Receives the result of an encrypted request: the decrypted text on success, or a code and
 * message on failure.
 */
package com.taltavik.fuyu.http;

public interface EncryptionCallBackUtil<T> {

    void onSuccess(T response);

    void onError(int errorCode, String msg);

}
