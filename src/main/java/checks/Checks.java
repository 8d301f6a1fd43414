/*
 * Throws NullPointerException for null values, with a message naming the parameter or expression
 * when one is given, and compares two objects that may be null.
 */
package checks;

/** Null and equality checks; each name or expression comes before the value. */
public final class Checks {
    private Checks() {
    }

    public static void checkNotNullParameter(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkNotNullExpressionValue(String expression, Object value) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Two nulls are equal and a null against a non-null is not; otherwise a.equals(b) decides.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
