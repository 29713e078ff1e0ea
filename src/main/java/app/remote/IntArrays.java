/*
 * Returns its varargs as an int array, so int patterns can be written inline.
 */
package app.remote;

public class IntArrays {
    public static int[] of(int... args) {
        return args;
    }
}
