/*
 * Stores and reads string values encrypted with CipherUtils, filed under a file name and a key, in
 * two backends. The Context overloads go through PrefsStore one key at a time. The context-free
 * overloads keep one JSON object per file name, which they read back through StoredConfig and
 * write both to a system property named after the file and to a file under .SystemConfig in
 * external storage. The context-free pair lock on the class, so a read never interleaves with the
 * other's read-modify-write. All four swallow every failure: the readers then return null, and the
 * writers stop without reporting it.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import crypto.CipherUtils;
import storage.ExternalStorage;
import storage.PrefsStore;
import storage.StoredConfig;
import text.StringChecks;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a_2 {
    /**
     * Returns null for a null context, a blank file name or key, a blank stored value, or any
     * failure while reading or decrypting; otherwise it returns the decrypted text.
     */
    public static String a(Context context, String fileName, String key) {
        String result = null;
        if (!(context == null || StringChecks.isBlank(fileName) || StringChecks.isBlank(key))) {
            try {
                String stored = PrefsStore.read(context, fileName, key, "");
                if (StringChecks.isBlank(stored)) {
                    return null;
                }
                return CipherUtils.decrypt(CipherUtils.key(), stored);
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    public static String a(String fileName, String key) {
        synchronized (a_2.class) {
            if (!StringChecks.isBlank(fileName)) {
                if (!StringChecks.isBlank(key)) {
                    String result = null;
                    try {
                        String stored = StoredConfig.read(fileName);
                        if (StringChecks.isBlank(stored)) {
                            return null;
                        }
                        // getString throws when the key is absent, and the catch below turns that
                        // into null.
                        String string = new JSONObject(stored).getString(key);
                        if (!StringChecks.isBlank(string)) {
                            result = CipherUtils.decrypt(CipherUtils.key(), string);
                        }
                        return result;
                    } catch (Throwable ignored) {
                        return null;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Encrypts the value and hands PrefsStore a single-entry map; a null context or a blank name
     * or key writes nothing.
     */
    public static void a(Context context, String fileName, String key, String value) {
        if (!StringChecks.isBlank(fileName) && !StringChecks.isBlank(key)) {
            if (context != null) {
                try {
                    String encrypted = CipherUtils.encrypt(CipherUtils.key(), value);
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(key, encrypted);
                    PrefsStore.write(context, fileName, hashMap);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public static void a(String fileName, String key, String value) {
        synchronized (a_2.class) {
            if (!StringChecks.isBlank(fileName)) {
                if (!StringChecks.isBlank(key)) {
                    try {
                        String stored = StoredConfig.read(fileName);
                        // Starts from an empty object, so a missing or unparseable stored object
                        // is replaced instead of failing the write; a parse failure drops the keys
                        // it held. Example: a stored object with key a, written with key b, keeps
                        // a and adds b holding the encrypted value.
                        JSONObject json = new JSONObject();
                        if (StringChecks.isNotBlank(stored)) {
                            try {
                                json = new JSONObject(stored);
                            } catch (Exception ignored) {
                            }
                        }
                        json.put(key, CipherUtils.encrypt(CipherUtils.key(), value));
                        String jsonText = json.toString();
                        try {
                            // The same JSON text goes to the system property and to the file, and
                            // a failure in one does not stop the other.
                            System.setProperty(fileName, jsonText);
                        } catch (Throwable ignored) {
                        }
                        if (ExternalStorage.isAvailable()) {
                            String path = ".SystemConfig" + File.separator + fileName;
                            try {
                                if (ExternalStorage.isAvailable()) {
                                    File file = new File(Environment.getExternalStorageDirectory(), path);
                                    // Creates the .SystemConfig directory if needed before
                                    // FileWriter opens the file, which replaces any earlier
                                    // content.
                                    file.getParentFile().mkdirs();
                                    FileWriter writer = new FileWriter(file);
                                    writer.write(jsonText);
                                    writer.close();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }
}
