/*
 * Stores and restores one object per class in a named SharedPreferences file. saveObject writes
 * the object's Gson JSON under its runtime class name, and readObject looks the JSON up under the
 * requested class's name. An object is therefore found only when it is read with its exact class,
 * and saving another object of the same class overwrites the first. clearPrefs empties the whole
 * file.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class PrefsUtil {
    /**
     * 保存信息到spf
     **/
    public static <T> boolean saveObject(Context context, String file, T object) {
        try {
            SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Gson gson = new Gson();
            String josnStr = gson.toJson(object);
            // The key is the runtime class, so a subclass instance saved here is not found by
            // readObject with its superclass.
            String objectName = object.getClass().getName();
            editor.putString(objectName, josnStr);
            // commit writes synchronously, but its boolean result is not checked, so true is
            // returned even when the write did not succeed.
            editor.commit();
            return true;
        } catch (Exception e) {
            // A null object fails at getClass and lands here, returning false.
            return false;
        }
    }

    public static void clearPrefs(Context context, String file) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * 取出spf中的数据
     **/
    public static <T> T readObject(Context context, String file, Class<T> classType) {
        T t = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
            String objectName = classType.getName();
            String objectJson = sp.getString(objectName, null);
            // A missing key or empty value leaves the result null; parse failures are printed and
            // also return null.
            if (!TextUtils.isEmpty(objectJson)) {
                Gson gson = new Gson();
                t = gson.fromJson(objectJson, classType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }
}
