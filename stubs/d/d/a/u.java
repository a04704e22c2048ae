// Stand-in for an obfuscated library name: the shared image loader, handing on to Picasso.
package d.d.a;

import com.squareup.picasso.Picasso;

public class u {
    private static final u shared = new u();

    public static u d() {
        return shared;
    }

    public y e(String url) {
        return new y(Picasso.get().load(url));
    }
}
