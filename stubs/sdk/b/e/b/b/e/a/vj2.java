// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.e.a;

/** The SDK's client registry: a.c is the client that builds loaders. */
public final class vj2 {
    public static final vj2 a = new vj2();
    public final Object c = new Object();
}
