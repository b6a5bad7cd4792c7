/*
 * Holds one shared item list behind a lazily created singleton. setItems replaces its contents in
 * place, and getItems returns that same live list, so holders of it see later replacements.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public class DataCache<T> {

    public static DataCache instance;

    public static DataCache getInstance() {
        synchronized (DataCache.class) {
            if (instance == null) {
                instance = new DataCache();
            }
        }
        return instance;
    }

    public static ArrayList items = new ArrayList();

    public void setItems(List<T> newItems){
        items.clear();
        items.addAll(newItems);
    }

    public ArrayList<T> getItems() {
        return items;
    }
}
