// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.e.a;

import b.e.b.b.a.c;

/** Wraps the ad listener of a native ad. */
public final class ui2 {
    public final c a;

    public ui2(c listener) {
        this.a = listener;
    }
}
