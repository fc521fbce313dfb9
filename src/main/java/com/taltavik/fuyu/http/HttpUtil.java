/*
 * Static entry points for HTTP work. Every GET, POST, JSON POST and upload overload builds one new
 * RequestUtil from the method, URL, optional parameter and header maps and a callback, then calls
 * execute(), so no state is shared between calls. Bitmap and file downloads are plain GETs that
 * differ only in their callback type. postJsonEncryption wraps postJson in an envelope: it
 * AES-encrypts the parameters as JSON, RSA-encrypts the AES key and adds an MD5 signature. When
 * the reply carries the success code, it decrypts the reply, checks it with SHA and passes the
 * plain text to an EncryptionCallBackUtil.
 */
package com.taltavik.fuyu.http;

import com.taltavik.fuyu.utils.AESUtil;
import com.taltavik.fuyu.utils.EncryptUtil;
import com.taltavik.fuyu.utils.MD5Utils;
import com.taltavik.fuyu.utils.MapUtils;
import com.taltavik.fuyu.utils.RSA;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Method strings handed to RequestUtil. The JSON and upload constructors take none.
     */
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    /**
     * 测试接口
     */
    public static final String TEST_BASE_URL = "https://test-tran.paygate.example/fusionPosp/interface/mpos/trade";
    public static final String TEST_BASE_URL1 = "http://203.0.113.10:28000/interface/mpos/trade";

    /**
     * 正式接口
     */
    public static final String BASE_URL = "https://client-api.paygate.example/fusionPosp/interface/mpos/trade";
    public static final String BASE_URL_PHOTO = "https://client-api.paygate.example/fusionPosp/interface/mpos/photoUpload";
    /**
     * 上传文件时文件类型
     */
    public static final String FILE_TYPE_FILE = "file/*";
    public static final String FILE_TYPE_IMAGE = "image/*";
    public static final String FILE_TYPE_AUDIO = "audio/*";
    public static final String FILE_TYPE_VIDEO = "video/*";

    /**
     * The shorter overloads pass null for whichever parameter or header map the caller leaves out.
     */
    public static void get(String url, CallBackUtil callBack) {
        new RequestUtil(METHOD_GET, url, null, null, callBack).execute();
    }

    public static void get(String url, Map<String, String> paramsMap, CallBackUtil callBack) {
        new RequestUtil(METHOD_GET, url, paramsMap, null, callBack).execute();
    }

    public static void get(String url, Map<String, String> paramsMap, Map<String, String> headMap, CallBackUtil callBack) {
        new RequestUtil(METHOD_GET, url, paramsMap, headMap, callBack).execute();
    }


    public static void post(String url, CallBackUtil callBack) {
        new RequestUtil(METHOD_POST, url, null, null, callBack).execute();
    }

    public static void post(String url, Map<String, String> paramsMap, CallBackUtil callBack) {
        new RequestUtil(METHOD_POST, url, paramsMap, null, callBack).execute();
    }

    public static void post(String url, Map<String, String> paramsMap, Map<String, String> headMap, CallBackUtil callBack) {
        new RequestUtil(METHOD_POST, url, paramsMap, headMap, callBack).execute();
    }

    /**
     * This four-argument constructor sends paramsJson as the body text rather than a parameter
     * map.
     */
    public static void postJson(String url, String paramsJson, CallBackUtil callBack) {
        new RequestUtil(url, paramsJson, null, callBack).execute();
    }

    public static void postJson(String url, String paramsJson, Map<String, String> headMap, CallBackUtil callBack) {
        new RequestUtil(url, paramsJson, headMap, callBack).execute();
    }

    /**
     * RequestUtil takes the single file, the file list and the file map by position. In each
     * upload overload only one of them is non-null and the other two are passed as null.
     */
    public static void uploadFile(String url, File file, String fileType, String fileName, CallBackUtil callBack) {
        new RequestUtil(url, file, null, null, fileType, fileName, null, null, callBack).execute();
    }

    public static void uploadFile(String url, File file, String fileType, String fileName, Map<String, String> paramsMap, CallBackUtil callBack) {
        new RequestUtil(url, file, null, null, fileType, fileName, paramsMap, null, callBack).execute();
    }

    public static void uploadFile(String url, File file, String fileType, String fileName, Map<String, String> paramsMap, Map<String, String> headMap, CallBackUtil callBack) {
        new RequestUtil(url, file, null, null, fileType, fileName, paramsMap, headMap, callBack).execute();
    }

    public static void uploadListFile(String url, List<File> files, String fileType, String fileName, CallBackUtil callBack) {
        new RequestUtil(url, null, files, null, fileType, fileName, null, null, callBack).execute();
    }

    public static void uploadListFile(String url, List<File> files, String fileType, String fileName, Map<String, String> paramsMap, CallBackUtil callBack) {
        new RequestUtil(url, null, files, null, fileType, fileName, paramsMap, null, callBack).execute();
    }

    public static void uploadListFile(String url, List<File> files, String fileType, String fileName, Map<String, String> paramsMap, Map<String, String> headMap, CallBackUtil callBack) {
        new RequestUtil(url, null, files, null, fileType, fileName, paramsMap, headMap, callBack).execute();
    }


    public static void uploadMapFile(String url, Map<String, File> mapFile, String fileType, CallBackUtil callBack) {
        new RequestUtil(url, null, null, mapFile, null, fileType, null, null, callBack).execute();
    }

    public static void uploadMapFile(String url, Map<String, File> mapFile, String fileType, Map<String, String> paramsMap, CallBackUtil callBack) {
        new RequestUtil(url, null, null, mapFile, null, fileType, paramsMap, null, callBack).execute();
    }

    public static void uploadMapFile(String url, Map<String, File> mapFile, String fileType, Map<String, String> paramsMap, Map<String, String> headMap, CallBackUtil callBack) {
        new RequestUtil(url, null, null, mapFile, null, fileType, paramsMap, headMap, callBack).execute();
    }

    /**
     * These delegate to the four-argument get with null maps. The typed callback is the only thing
     * that sets them apart from an ordinary GET.
     */
    public static void getBitmap(String url, CallBackUtil.CallBackBitmap callBack) {
        get(url, null, null, callBack);
    }

    public static void getBitmap(String url, Map<String, String> params, CallBackUtil.CallBackBitmap callBack) {
        get(url, params, null, callBack);
    }

    public static void downloadFile(String url, CallBackUtil.CallBackFile callBack) {
        get(url, null, null, callBack);
    }

    public static void downloadFile(String url, Map<String, String> params, CallBackUtil.CallBackFile callBack) {
        get(url, params, null, callBack);
    }

    public static void downloadFile(String url, Map<String, String> params, Map<String, String> headers, CallBackUtil.CallBackFile callBack) {
        get(url, params, headers, callBack);
    }

    /***************************加密相关交易************************/
    public static void postJsonEncryption(String url, Map<String, String> paramsMap, EncryptionCallBackUtil encryptionCallBackUtil) {
        // The plain parameters are turned into JSON text, and that text is what gets encrypted
        // below.
        JSONObject jsonObject = new JSONObject(paramsMap);

        // These three keys are fixed in the code. The same RSA public key is used again when the
        // reply is decrypted, so any change to it affects both directions.
        String aesKey = "YOUR_AES_KEY_16B";
        String fosunPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgAvLHIKu71u/5XALzk81GXUuTDPIBfUI3xty6lGk8xsPTU2xqFcRjTSmdT3GMs5B8bz3UiAl28A7s3XHaLpipJtzcR20OlrYuItNBQYwe9PHzlVVHCISiF6f4Fl9D6ZpB11y/uAjWdh+1kz7laVz+7vFXUr891N9QVe8kkVs5/37pNH7e2v8ztWGsm4bxJoI0CO/Qs7WVxRYg6TVwXIoJH7d1SmDgXMLl9bv0/us37hrSjZUCwVPUI8gkQ/moI7iZLT/VIMtQwUtRxHjtciPfJ2qSKGKELfUx1NpUnGgEhLf2T+LZYPpHf2Jgu/OabE9Wz6QRlfnmibUarCXOMc49QIDAQAB";
        String md5Key = "YOUR_MD5_KEY";

        try {
            // Encrypts the JSON text's bytes with the AES key's bytes. The flag and charset are
            // passed straight through to AESUtil.
            String encryptData = AESUtil.encryptAES(jsonObject.toString().getBytes(), aesKey.getBytes(), true, "utf-8");
            // randomKey carries the AES key itself, encrypted with the RSA public key.
            String randomKey = RSA.encrypt(aesKey, fosunPublicKey);
            // The signature covers the plain parameters, not the ciphertext. For example, if
            // MapUtils.sign yields "a=1&b=2", MD5Utils.sign receives "a=1&b=2&md5key=" followed by
            // the MD5 key.
            String signData = MD5Utils.sign(MapUtils.sign(paramsMap) + "&md5key=" + md5Key);

            // The envelope always has five fields, with orgCode and source fixed and the other
            // three computed above.
            HashMap<String, String> requestBodyMap = new HashMap<>();
            requestBodyMap.put("encryptData", encryptData);
            requestBodyMap.put("randomKey", randomKey);
            requestBodyMap.put("orgCode", "A0000001");
            requestBodyMap.put("signData", signData);
            requestBodyMap.put("source", "AGENT");

            JSONObject requestBodyJson = new JSONObject(requestBodyMap);

            // The envelope goes out as JSON text without extra headers. Its callback turns the raw
            // reply into an onSuccess or onError call.
            postJson(url, requestBodyJson.toString(), new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(int code, String msg) {
                    // Transport failures reach the caller with their code and message unchanged.
                    encryptionCallBackUtil.onError(code, msg);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // getInt and getString throw JSONException when a key is missing or has
                        // the wrong type. That exception is caught below and reported as code -1.
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        // Only 10000 counts as success. Any other code is forwarded together with
                        // the server's msg.
                        if (code == 10000) {
                            String signData = jsonObject.getString("signData");
                            // The value is discarded. Its only effect is to make a reply without
                            // orgCode fail as a parse error.
                            jsonObject.getString("orgCode");
                            String randomKey = jsonObject.getString("randomKey");
                            String encryptData = jsonObject.getString("encryptData");
                            try {
                                // Recovers the reply's AES key from randomKey with
                                // RSA.decryptPublic, using the same public key as the request.
                                String aesKey = RSA.decryptPublic(randomKey, RSA.getPublicKey(fosunPublicKey));
                                // new String(byte[]) decodes with the platform default charset,
                                // whatever the charset argument passed to AESUtil.
                                String msgStr = new String(AESUtil.decryptAES(encryptData.getBytes(), aesKey.getBytes(), true, "utf-8"));
                                // The reply is checked with EncryptUtil.shaEncrypt over the
                                // decrypted text, unlike the MD5 signature sent with the request.
                                // Any mismatch is reported as -1 and the text is never passed on.
                                if (signData.equals(EncryptUtil.shaEncrypt(msgStr))) {
                                    encryptionCallBackUtil.onSuccess(msgStr);
                                } else {
                                    encryptionCallBackUtil.onError(-1, "签名不一致");
                                }
                            } catch (Exception e) {
                                // Every local failure uses code -1, so callers can tell a
                                // decryption error, a signature mismatch and a parse error apart
                                // only by the message.
                                encryptionCallBackUtil.onError(-1, "解密异常");
                                e.printStackTrace();
                            }

                        } else {
                            encryptionCallBackUtil.onError(code, msg);
                        }
                    } catch (JSONException e) {
                        encryptionCallBackUtil.onError(-1, "解析数据异常");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // This catches any exception thrown while encrypting, signing or starting the request,
            // and reports it once through onError with -1.
            encryptionCallBackUtil.onError(-1, "加密数据异常");
            e.printStackTrace();
        }
    }

}
