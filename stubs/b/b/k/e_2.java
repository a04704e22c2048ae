// Stand-in for an obfuscated library name: the alert dialog and its builder, handing on to
// appcompat's AlertDialog.Builder.
package b.b.k;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class e_2 {

    /** The builder's parameter record, read when the dialog is built. */
    public static class AlertParams {
        public Context a;
        public int c;
        public CharSequence k;
        public DialogInterface.OnClickListener l;
        public boolean o = true;
    }

    public static class a_2 {
        public final AlertParams a = new AlertParams();
        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            a.a = context;
            builder = new AlertDialog.Builder(context);
        }

        public a_2 f(int title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 b(int message) {
            builder.setMessage(message);
            return this;
        }

        public a_2 c(int text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a_2 d(int text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog g() {
            builder.setIcon(a.c).setCancelable(a.o);
            if (a.k != null) builder.setNeutralButton(a.k, a.l);
            return builder.show();
        }
    }
}
