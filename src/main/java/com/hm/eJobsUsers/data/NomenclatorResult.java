/*
 * Holds a lookup list as two parallel arrays, ro and en, where the same index stands for the same
 * entry in each language. Labels and items are taken from one array or the other based on
 * GlobalSingleton's cv_lang, while id lookups always search ro. The id-to-label maps are built
 * lazily and are transient, so they are rebuilt after deserialization. City ordering and
 * alphabetic sorting both depend on the two arrays staying aligned by index.
 */
package com.hm.eJobsUsers.data;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NomenclatorResult implements Serializable {

    public NomenclatorItem[] ro;
    public NomenclatorItem[] en;
    private transient SparseArray<String> ro_hash;
    private transient SparseArray<String> en_hash;
    private String[] items;


    /**
     * Built from ro on the first call only, so later changes to ro are not reflected. A null ro
     * throws here.
     */
    public final SparseArray<String>  getMap() {
        if (ro_hash == null) {
            ro_hash = new SparseArray<>();
            for(final NomenclatorItem item : ro)
                ro_hash.append(item.getID(), item.toString());
        }
        return ro_hash;
    }

    public final SparseArray<String> getEnMap() {
        if (en_hash == null) {
            en_hash = new SparseArray<>();
            for(final NomenclatorItem item : en)
                en_hash.append(item.getID(), item.toString());
        }
        return en_hash;
    }

    /**
     * Rebuilds and stores the labels array on each call. A cv_lang equal to "en" in any case picks
     * en, and any other value picks ro; a null cv_lang throws.
     */
    public String[] getItemLabels() {
        int size;
        int i = 0;

        if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")) {
            size = en.length;
            items = new String[size];

            for (; i < size; i++) {
                items[i] = en[i].toString();
            }
        } else {
            size = ro.length;
            items = new String[size];
            for (; i < size; i++) {
                items[i] = ro[i].toString();
            }

        }

        return items;
    }

    /**
     * Does a linear search of ro only and returns -1 when the id is absent. Every item's id must
     * parse as an int.
     */
    public int getIndexById(int id) {
        int length = ro.length;
        for (int i = 0; i < length; i++) {
            if (ro[i].getID() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index applies to the array for the current language, so pairing it with getIndexById
     * holds only while ro and en are aligned.
     */
    public NomenclatorItem getItemAtIdx(int index) {
        if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")) {
            return en[index];
        } else {
            return ro[index];
        }
    }

    /**
     * Builds a standalone item that is not added to ro or en.
     */
    public NomenclatorItem createItem(String id, String label) {
        NomenclatorItem item = new NomenclatorItem();

        item.id = id;
        item.label = label;

        return item;
    }

    /**
     * Returns a new result whose first seven slots hold the listed cities, followed by the rest in
     * their original order. For example, ro ids [5, 1, 14, ...] become [1, 14, ..., 5]. Every
     * special id must be present, or getIndexById returns -1 and the indexing below throws.
     */
    public NomenclatorResult getOrderedOrase() {
        // the cities with these ids come first, in this order
        int[] special_ids = {1, 14, 34, 21, 15, 16, 10};
        NomenclatorResult res = new NomenclatorResult();
        res.en = new NomenclatorItem[en.length];
        res.ro = new NomenclatorItem[this.ro.length];

        // last is fixed at 7, the length of special_ids, so adding an id means changing both.
        for (int i = 0, last = 7; i < last; i++) {
            int idx = this.getIndexById(special_ids[i]);
            // Each result array gets the item from its own language at the same index.
            res.ro[i] = this.ro[idx];
            res.en[i] = this.en[idx];
        }

        //adaugat rest orasele dupa primele 7
        for (int i = 0, last = this.ro.length, j = 7; i < last; i++) {

            // j starts after the seven leading slots. The result arrays are sized for all items,
            // so each city lands exactly once when ids are unique.
            if (!this.isInArr(this.ro[i].getID(), special_ids)) {
                res.ro[j] = this.ro[i];
                res.en[j] = this.en[i];
                j++;
            }
        }

        return res;
    }

    public boolean isInArr(int key, int[] arr) {
        boolean isValidId = false;
        //verifica id-ul sa fie in lista
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == key) {
                isValidId = true;
                break;
            }
        }

        return isValidId;
    }

    /**
     * Sorts ro and en in place through Arrays.asList views and returns this object, not a copy.
     */
    public NomenclatorResult getSortedAlphabetically() {
        List<NomenclatorItem> list_ro = Arrays.asList(ro);
        Collections.sort(list_ro, new Comparator<NomenclatorItem>() {
            @Override
            public int compare(final NomenclatorItem lhs, final NomenclatorItem rhs) {
                // Plain compareTo ordering, which is case-sensitive and throws on a null label.
                return lhs.label.compareTo(rhs.label);
            }
        });

        List<NomenclatorItem> list_en = Arrays.asList(en);
        Collections.sort(list_en, new Comparator<NomenclatorItem>() {
            @Override
            public int compare(final NomenclatorItem lhs, final NomenclatorItem rhs) {
                // Follow the sorted ro order so both arrays stay aligned by index.
                return getIndexById(lhs.getID()) - getIndexById(rhs.getID());
            }
        });

        return this;
    }

    /**
     * id is a string that getID parses on every call. order is transient, so it resets to 0 after
     * deserialization.
     */
    public static final class NomenclatorItem implements Serializable {
        public String id;
        public String label;
        public boolean selected;
        public transient int order;

        public int getID() {
            return Integer.parseInt(id);
        }

        public String toString() {
            return label;
        }
    }
}
