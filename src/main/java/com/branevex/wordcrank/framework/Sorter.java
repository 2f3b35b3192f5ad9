/*
 * Base for sorting an array's first size elements by comparator.
 */
package com.branevex.wordcrank.framework;

import java.util.Comparator;

public abstract class Sorter<Type> 
{
	abstract public void sort(Type[] array, int size, Comparator<Type> comparator);
}
