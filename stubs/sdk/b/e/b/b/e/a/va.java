// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.e.a;

/** The mediation adapter creator; the stand-in has no adapters. */
public final class va { }
