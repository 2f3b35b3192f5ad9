package com.branevex.wordcrank.framework;

/**
 * A list whose capacity is set once, so nothing is allocated while the game runs. An add to a full
 * array is ignored.
 */
public class FixedSizeArray<T> {
	private final T[] contents;
	private int count;

	@SuppressWarnings("unchecked")
	public FixedSizeArray(int size) {
		contents = (T[]) new Object[size];
	}

	public void add(T object) {
		if (count < contents.length) {
			contents[count++] = object;
		}
	}

	public T get(int index) {
		return contents[index];
	}

	public int getCount() {
		return count;
	}

	/**
	 * The array keeps no comparator, so the search is always a linear one by equals, whatever
	 * ignoreComparator says. Returns -1 when the object is not held.
	 */
	public int find(T object, boolean ignoreComparator) {
		for (int i = 0; i < count; i++) {
			if (contents[i] == object || (object != null && object.equals(contents[i]))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the first match and closes the gap, keeping the order of the rest.
	 */
	public void remove(T object, boolean ignoreComparator) {
		int index = find(object, ignoreComparator);
		if (index != -1) {
			System.arraycopy(contents, index + 1, contents, index, count - index - 1);
			contents[--count] = null;
		}
	}

	public void clear() {
		for (int i = 0; i < count; i++) {
			contents[i] = null;
		}
		count = 0;
	}
}
