/*
 * Compares versions as base-10 ints, so "2" sorts before "10", which plain string order would
 * reverse.
 */
package cyou.joiplay.joiplay.utilities;

import java.util.Comparator;

// Orders runtimes by numeric supported version; unparsable versions sort last
public final class RuntimeVersionComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        Integer num;
        Integer num2;
        RuntimeInfo runtimeInfo = (RuntimeInfo) obj;
        try {
            num = Integer.valueOf(Integer.parseInt(runtimeInfo.getSupportedVersion()));
        } catch (Exception e) {
            // Any parse failure, e.g. "7.4" or a null version, becomes 999999, so such runtimes
            // compare equal to each other.
            num = 999999;
        }
        try {
            num2 = Integer.valueOf(Integer.parseInt(((RuntimeInfo) obj2).getSupportedVersion()));
        } catch (Exception e2) {
            num2 = 999999;
        }
        return num.compareTo(num2);
    }
}
