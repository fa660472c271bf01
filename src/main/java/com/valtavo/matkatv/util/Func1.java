/*
 * Single-argument function from a T1 value to an R result.
 */
package com.valtavo.matkatv.util;

public interface Func1<T1, R> {
    R call(T1 value1);
}
