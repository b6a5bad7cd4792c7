/*
 * Enum of seven constants; getAll builds a fresh array of them in declaration order on every call.
 */
package com.meltabex.station01.module;

public enum TypeFragment {
    Recent,
    Contact,
    Live,
    Me,
    Recommend,
    Match,
    Viewer;

    TypeFragment() {
    }

    public static final TypeFragment[] getAll() {
        return new TypeFragment[]{Recent, Contact, Live, Me, Recommend, Match, Viewer};
    }
}
