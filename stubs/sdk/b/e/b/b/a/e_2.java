// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.a;

/** An ad request, built from its builder a. */
public final class e_2 {
    public e_2(a builder) { }

    public static final class a { }
}
