/*
 * Orders strings by locale-sensitive collation: language 0 selects Traditional Chinese, 1
 * Simplified Chinese and any other value English, in both the constructor and setLang. doSort
 * sorts through collation keys. compare ranks two CollationKey objects by collating their source
 * strings again with the current collator.
 */
package com.talrotia.utilities;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class CharSort implements Comparator {
    RuleBasedCollator collator;

    /**
     * myLanguage = 0 is TAIWAN user
     * myLanguage= 1 is CHINA user
     * other is ENGLISH user
     *
     * @param myLanguage
     */
    public CharSort(int myLanguage) {
        if (myLanguage == 0) {
            collator = (RuleBasedCollator) Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        } else if (myLanguage == 1) {
            collator = (RuleBasedCollator) Collator.getInstance(Locale.SIMPLIFIED_CHINESE);
        } else
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);

    }
    /**
     * Replaces the collator, so later doSort and compare calls use the new language.
     */
    public void setLang(int myLanguage) {
        if (myLanguage == 0) {
            collator = (RuleBasedCollator) Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        } else if (myLanguage == 1) {
            collator = (RuleBasedCollator) Collator.getInstance(Locale.SIMPLIFIED_CHINESE);
        } else
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);

    }
    /**
     * Builds one collation key per string and sorts the keys, which compare by the collator's
     * rules; the result is a new array and the input keeps its order. With language 2, ["b", "a"]
     * returns ["a", "b"].
     */
    public String[] doSort(String[] strings) {
        String[] sortedString = new String[strings.length];

        CollationKey[] keys = new CollationKey[strings.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = collator.getCollationKey(strings[i]);
        }

        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            sortedString[i] = keys[i].getSourceString();
        }

        return sortedString;
    }

    /**
     * Accepts only CollationKey arguments, throwing otherwise. It compares their source strings
     * under the current collator, not under the collator that produced the keys.
     */
    public int compare(Object c1, Object c2)
            throws IllegalArgumentException {
        if (!(c1 instanceof CollationKey) ||
                !(c2 instanceof CollationKey)) {
            throw new IllegalArgumentException();
        }

        return collator.compare(((CollationKey) c1).getSourceString(), ((CollationKey) c2).getSourceString());
    }

    /**
     * Overloads rather than overrides Object.equals; true when compare returns 0, and it throws
     * the same exception for non-keys.
     */
    public boolean equals(Object c1, Object c2) {
        return compare(c1, c2) == 0;
    }
}
