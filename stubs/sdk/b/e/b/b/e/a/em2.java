// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.e.a;

/** A native ad request. */
public final class em2 {
    public em2(dm2 builder) { }
}
