/*
 * Adds a payload of type T to the result and msg fields of Base1Res.
 */
package com.v2.analysis;

public class Base2Res<T> extends Base1Res {
    public T data;
}
