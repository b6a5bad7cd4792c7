/*
 * Four filter choices, declared in the order All, Hot, NBA, Diy.
 */
package com.meltabex.station01.module.match;

public enum FilterType {
   All,
   Hot,
   NBA,
   Diy
}
