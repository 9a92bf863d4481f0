// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.e.a;

import java.util.HashSet;

/** Request builder; d holds the test device ids. */
public final class dm2 {
    public final HashSet<String> d = new HashSet<>();
}
