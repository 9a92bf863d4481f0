// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.a.z;

import android.graphics.drawable.Drawable;

/** A native ad: b() body, c() call to action, d() media, a() destroys it. */
public abstract class b_2 {
    public abstract String b();

    public abstract String c();

    public abstract Drawable d();

    public abstract void a();

    /** Told when a native ad has loaded. */
    public interface c {
        void a(b_2 ad);
    }
}
