// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.a;

import android.content.Context;
import b.e.b.b.e.a.jk2;

/** Ad loader: a_4 is its context, b_4 the loader that T0 starts. */
public final class d_2 {
    public final Context a_4;
    public final jk2 b_4;

    public d_2(Context context, jk2 loader) {
        this.a_4 = context;
        this.b_4 = loader;
    }
}
