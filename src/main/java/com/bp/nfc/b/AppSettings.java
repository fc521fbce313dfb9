/*
 * Keeps static state that the card screens hand to each other, plus helpers they share: a user
 * notice by sound and vibration, the padded auth data for the main card, and parsing of the
 * template list reply. The fields live as long as the process and start null. The login screen and
 * CardManager write them (session, card number, MAC) before later screens read them.
 */
package com.bp.nfc.b;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.bp.nfc.card.BytesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * State the card screens share, and their small helpers.
 */
public class AppSettings {

    /**
     * Set together with sessionToken by the login screen; both stay null until a login succeeds.
     */
    public static String accountId;
    public static String sessionToken;
    public static String randomNumber;
    /**
     * Written by CardManager.load when a number is read; a failed read leaves the old value in
     * place.
     */
    public static String cardNumber;
    public static String amount;
    public static String templateId;
    /**
     * CardManager.internalAuthMac's result: the main card's 16-digit number followed by its MAC,
     * as hex.
     */
    public static String authMac;
    /** Last card result: the card number read, the auth data built, or the MAC the main card gave. */
    public static String cardData;

    /** Plays the sound (res/raw) when the ringer is on, and vibrates unless the phone is silent. */
    public static void notifyUser(Activity activity, int sound) {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode gets only the vibration, silent mode gets nothing, and normal mode gets
        // both.
        int mode = audio.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            // create returns null when the sound can't be prepared; then only the vibration runs.
            MediaPlayer player = MediaPlayer.create(activity, sound);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Each call makes a new player, and it is released here once playback
                        // ends.
                        mp.release();
                    }
                });
                player.start();
            }
        }
        if (mode != AudioManager.RINGER_MODE_SILENT) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
    }

    /**
     * The data the main card authenticates, as hex: the text's UTF-8 bytes padded to whole 8-byte blocks
     * with 80 00.. (ISO 9797-1 method 2).
     */
    public static String buildAuthData(String text) {
        byte[] data = text.getBytes(Charset.forName("UTF-8"));
        // There is always at least one padding byte. The 3 bytes of "abc" give 8 bytes,
        // 6162638000000000, while exactly 8 bytes of text give 16, the last block being
        // 8000000000000000.
        byte[] padded = new byte[(data.length / 8 + 1) * 8];
        System.arraycopy(data, 0, padded, 0, data.length);
        padded[data.length] = (byte) 0x80;
        return BytesUtil.bytesToHex(padded);
    }

    /**
     * The getTemplate reply, a JSON array of template objects ({"id":..,"name":..}), as one map per
     * template holding each field as text.
     */
    public static List<Map<String, String>> parseTemplates(String reply) {
        List<Map<String, String>> templates = new ArrayList<Map<String, String>>();
        try {
            JSONArray array = new JSONArray(reply);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // HashMap: the list's click handler casts its items to HashMap
                HashMap<String, String> template = new HashMap<String, String>();
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString keeps numbers as text, so an id of 5 is stored as the string 5.
                    template.put(key, item.optString(key));
                }
                templates.add(template);
            }
        } catch (JSONException e) {
            BytesUtil.log("parseTemplates: " + e.getMessage());
        }
        return templates;
    }
}
