/*
 * Maps a primitive type or its wrapper class to its size in bytes by dividing the type's bit width
 * by 8; for example, long.class gives 64 / 8 = 8.
 */
package lu.belviria.smartpostcard.utils;

public class JavaUtils {
	public static int sizeof(Class<?> clazz) {
		if (clazz == null)
			throw new NullPointerException();
		if (clazz == int.class || clazz == Integer.class)
			return Integer.SIZE / Byte.SIZE;
		if (clazz == short.class || clazz == Short.class)
			return Short.SIZE / Byte.SIZE;
		if (clazz == byte.class || clazz == Byte.class)
			return Byte.SIZE / Byte.SIZE;
		if (clazz == char.class || clazz == Character.class)
			return Character.SIZE / Byte.SIZE;
		if (clazz == long.class || clazz == Long.class)
			return Long.SIZE / Byte.SIZE;
		if (clazz == float.class || clazz == Float.class)
			return Float.SIZE / Byte.SIZE;
		if (clazz == double.class || clazz == Double.class)
			return Double.SIZE / Byte.SIZE;
		// Any other class, boolean included, falls back to 4 bytes; null has already thrown
		// NullPointerException above.
		return Integer.SIZE / Byte.SIZE;
	}
}
