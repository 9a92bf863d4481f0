// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.e.a;

import b.e.b.b.a.z.b_2;

/** Wraps the listener told of a loaded native ad. */
public final class zd {
    public final b_2.c a;

    public zd(b_2.c listener) {
        this.a = listener;
    }
}
