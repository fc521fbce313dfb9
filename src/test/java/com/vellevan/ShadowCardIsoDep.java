/*
 * Replaces only IsoDep.transceive, so each APDU that NFCTool sends reaches the object behind the
 * tag, and that object's answer comes back as the response bytes.
 */
package com.vellevan;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.RemoteException;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Robolectric's own IsoDep shadow answers transceive from canned bytes; this one sends the APDU on to the tag's
 * service, as Android does, so a SimulatedCard behind the tag answers it (connect/close stay Robolectric's).
 */
@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowBasicTagTechnology {
    @RealObject
    private IsoDep isoDep;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        Tag tag = isoDep.getTag();
        try {
            // getResponseOrThrow turns an unsuccessful transceive into an IOException, and a
            // RemoteException is wrapped the same way, so callers handle IOException only.
            return tag.getTagService().transceive(tag.getServiceHandle(), data, true).getResponseOrThrow();
        } catch (RemoteException e) {
            throw new IOException(e);
        }
    }
}
