/*
 * Supplies wheel item text straight from an array given at construction: getItemText returns an
 * element as is when it is a CharSequence, otherwise its toString, and getItemsCount is the array
 * length.
 */
package com.example.demo5.dateWheel.adapters;

import android.content.Context;

/**
 *
 * Wheel adapter that is used for arrays.
 */
public class ArrayWheelAdapter <T> extends AbstractWheelTextAdapter{

    /** 数据源 */
    private T[] items;
    protected int currentItem;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        // Indices outside 0 to length-1 yield null rather than throwing.
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

}
