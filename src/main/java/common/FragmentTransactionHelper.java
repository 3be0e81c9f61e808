/*
 * Appends value then suffix to the given builder and returns all of its text, earlier contents
 * included.
 */
package common;

public final class FragmentTransactionHelper {
    private FragmentTransactionHelper() {
    }

    public static String appendAndBuild(StringBuilder sb, String value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
}
