/*
 * Persists app values in private SharedPreferences. Strings and primitives live in the "Setting"
 * file, while serialized objects live in the "fn" file. Objects are stored either as uppercase hex
 * or as Base64 of Java serialization, and each format must be read back with its matching getter.
 * Every write uses commit(), which writes synchronously. Getters fall back to the given default
 * for a missing key, and object getters return null when nothing usable is stored.
 */
package com.elvarix.mdcar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 类似数据保存工具类
 */
public class SharedPrefsUtil {
    public static final String HISTORY_DATA = "history_data";
    public static final String DAY_DATA = "day_data";
    public static final String MONTH_DATA = "month_data";
    public static final String FIRST_OPEN = "first_open"; //是否是首次开启app
    /**
     * Name of the preferences file used by the primitive getters and setters; the object methods
     * use "fn" instead.
     */
    public static final String SETTING = "Setting";
    public static final String DAY = "day";
    public static final String MONTH = "month";

    public static void putValue(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit() writes to storage before returning; its boolean result is not checked.
        editor.commit();
    }

    public static void putValue(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putValue(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putValue(Context context, String key, float value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void putValue(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getValue(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * Like the other plain getters, this lets the ClassCastException that SharedPreferences throws
     * for a key of another type reach the caller.
     */
    public static int getValue(Context context, String key, int defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }

    public static float getFloatValue(Context context, String key, float defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defValue);
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * Unlike the other getters, any exception here, such as a key stored as an int, yields 0
     * rather than defValue.
     */
    public static long getLongValue(Context context, String key, long defValue) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
            return sharedPreferences.getLong(key, defValue);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Emits two uppercase hex digits per byte: -1 becomes 255 after & 0xFF, which gives "FF", and
     * 10 gives "a", which is padded to "0A". Null input returns null and an empty array returns
     * "".
     */
    private static String bytesToHexString(byte[] src){
        if (src == null) {
            return null;
        }else if (src.length ==0){
            return "";
        }

        // The initial capacity is one char per byte, and the buffer grows to the two chars per
        // byte that are appended.
        StringBuffer stringBuffer = new StringBuffer(src.length);
        for (int i=0;i<src.length;i++){
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length()<2){
                stringBuffer.append(0);
            }
            stringBuffer.append(hv.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     * Reverses bytesToHexString. Input is upper-cased and trimmed first, so lowercase and
     * surrounding whitespace are accepted, and an odd length or a non-hex character returns null.
     * For example, "0A" gives 0 * 16 + 10 = 10.
     */
    private static byte[] StringToBytes(String hexStr){
        char[] hexChar = hexStr.toUpperCase().trim().toCharArray();
        if (hexChar.length % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hexChar.length / 2];
        for (int i = 0; i < hexChar.length; i++) {
            int n = 0;
            if (hexChar[i] >= 0x30 && hexChar[i] <= 0x39) {
                n = hexChar[i] - 0x30;
            } else if (hexChar[i] >= 0x41 && hexChar[i] <= 0x46) {
                n = hexChar[i] - 0x37; //-'A' + 10
            } else {
                return null;
            }
            n *= 16;
            if (hexChar[i+1] >= 0x30 && hexChar[i+1] <= 0x39) {
                n += hexChar[i+1] - 0x30;
            } else if (hexChar[i+1] >= 0x41 && hexChar[i+1] <= 0x46) {
                n += hexChar[i+1] - 0x37; //-'A' + 10
            } else {
                return null;
            }
            bytes[i / 2] = (byte)n;
            // Together with the loop's i++, this moves two characters per pass, consuming one hex
            // pair per byte.
            i++;
        }
        return bytes;
    }

    /**
     * The object graph must be Serializable; otherwise writeObject throws
     * NotSerializableException, an IOException that is caught here, and nothing is stored.
     */
    public static void saveObject(Context context,String key,Object object){
        try {
            SharedPreferences sp = context.getSharedPreferences("fn",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            editor.putString(key, bytesToHexString(byteArrayOutputStream.toByteArray()));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("","保存obj失败");
        }
    }


    /**
     * 获取保存对象
     * @param context
     * @param key
     * @return
     */
    public static Object getObject(Context context, String key){
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("fn",Context.MODE_PRIVATE);
            // A missing key returns null, as does the empty string that clearObject writes.
            if (sharedPreferences.contains(key)){
                String stringBase64 = sharedPreferences.getString(key, "");
                if (TextUtils.isEmpty(stringBase64)){
                    return null;
                }else {
                    byte[] buffer = StringToBytes(stringBase64);
                    ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    return ois.readObject();
                }
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * base64保存相关
     * @param context
     * @param key
     * @param object
     */
    public static void saveBase64Object(Context context,String key,Object object){
        SharedPreferences sharedPreferences = context.getSharedPreferences("fn",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);//写入bao
            // Base64.DEFAULT inserts line breaks into the output; Base64.decode with DEFAULT
            // accepts them when reading back.
            String base64 = new String(Base64.encode(byteArrayOutputStream.toByteArray(),Base64.DEFAULT));
            editor.putString(key,base64);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * base64获取相关
     * @param context
     * @param key
     * @return
     */
    public static Object getBase64Object(Context context,String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences("fn",Context.MODE_PRIVATE);
        // A missing key yields "", which decodes to zero bytes; ObjectInputStream then throws
        // EOFException, an IOException, and the method returns null.
        String base64 = sharedPreferences.getString(key,"");
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(base64.getBytes(),Base64.DEFAULT));
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(bais);

            return objectInputStream.readObject();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    /**
     * 清除对象
     * @param context
     * @param key
     */
    public static void clearObject(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences("fn",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stores an empty string instead of removing the key, so contains() stays true while
        // getObject returns null for it.
        editor.putString(key, "");
        editor.commit();
    }
}
