package com.meltabex.station01.decoration;

import java.util.Comparator;

/**
 * The order of a list that is grouped by index letter; written as a lambda by the caller.
 */
public interface SortComparator<T> extends Comparator<T> {
}
