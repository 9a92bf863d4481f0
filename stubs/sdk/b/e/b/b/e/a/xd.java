// Stand-in for the ads SDK, which is not served here: no ad network, ads are made up on this machine.
package b.e.b.b.e.a;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import b.e.b.b.a.z.b_2;

/** A loaded native ad: a_4.d() is its headline, c its icon (c.b_4), listener its ad listener. */
public final class xd extends b_2 {
    public final Headline a_4;
    public final Icon c;
    public final b.e.b.b.a.c listener;
    private final String adUnitId;

    xd(String adUnitId, b.e.b.b.a.c listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
        this.a_4 = new Headline("Ad " + adUnitId);
        this.c = new Icon(new ColorDrawable(Color.rgb(255, 143, 0)));
    }

    @Override public String b() {
        return "Stand-in native ad for " + adUnitId;
    }

    @Override public String c() {
        return "Install";
    }

    @Override public Drawable d() {
        return new ColorDrawable(Color.rgb(255, 213, 79));
    }

    /** The stand-in holds nothing to release. */
    @Override public void a() { }

    public static final class Headline {
        private final String text;

        Headline(String text) {
            this.text = text;
        }

        public String d() {
            return text;
        }
    }

    public static final class Icon {
        public final Drawable b_4;

        Icon(Drawable drawable) {
            this.b_4 = drawable;
        }
    }
}
