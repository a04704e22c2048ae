// Stand-in for an obfuscated library name: an image request, handing on to Picasso's RequestCreator.
package d.d.a;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

public class y {
    public final Size b = new Size();
    private final RequestCreator creator;

    y(RequestCreator creator) {
        this.creator = creator;
    }

    public void a(ImageView view, Callback callback) {
        creator.into(view, callback);
    }

    /** The request's target size. */
    public class Size {
        public void a(int width, int height) {
            creator.resize(width, height);
        }
    }
}
