// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.a;

/** Ad listener: loaded z(), failed r(), click v() or A(), impression k(), closed m(). */
public abstract class c {
    public void z() { }
    public void r(m error) { }
    public void v() { }
    public void A() { }
    public void k() { }
    public void m() { }
}
