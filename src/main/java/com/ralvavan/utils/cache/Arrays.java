/*
 * Copies original[start, end) into a new array of the same component type and pads with nulls past
 * the source's end. With length 3, start 1 and end 5, the result has four slots: two copied, two
 * null.
 */
package com.ralvavan.utils.cache;

import java.lang.reflect.Array;

class Arrays
{
	static <T> T[] copyOfRange(T[] original, int start, int end)
	{
		int originalLength = original.length; // For exception priority compatibility.
		if (start > end)
		{
			throw new IllegalArgumentException();
		}
		if (start < 0 || start > originalLength)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		int resultLength = end - start;
		int copyLength = Math.min(resultLength, originalLength - start);
		T[] result = (T[]) Array.newInstance(original.getClass().getComponentType(), resultLength);
		System.arraycopy(original, start, result, 0, copyLength);
		return result;
	}
}
