package com.wellarix.thermometer.widget;

import java.lang.reflect.Array;

public class ArrayUtils {
	/**
	 * Copies elements from {@code original} into a new array, from indexes start (inclusive) to end
	 * (exclusive). The original order of elements is preserved.
	 * If {@code end} is greater than {@code original.length}, the result is padded
	 * with {@code null}.
	 *
	 * @param original the original array
	 * @param start    the start index, inclusive
	 * @param end      the end index, exclusive
	 * @return the new array
	 * @throws ArrayIndexOutOfBoundsException if {@code start < 0 || start > original.length}
	 * @throws IllegalArgumentException       if {@code start > end}
	 * @throws NullPointerException           if {@code original == null}
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] copyOfRange(T[] original, int start, int end) {
		int originalLength = original.length;
		if (start > end) {
			throw new IllegalArgumentException();
		}
		if (start < 0 || start > originalLength) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// Array.newInstance fills with null, so slots past the source end stay null. For example,
		// length 5, start 3, end 7 gives 4 slots with 2 copied. The result has the source's
		// runtime component type, matching the cast.
		int resultLength = end - start;
		int copyLength = Math.min(resultLength, originalLength - start);
		T[] result = (T[]) Array
				.newInstance(original.getClass().getComponentType(),
						resultLength);
		System.arraycopy(original, start, result, 0, copyLength);
		return result;
	}
}
