// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.a;

/** A load error. */
public final class m {
    public final String message;

    public m(String message) {
        this.message = message;
    }
}
