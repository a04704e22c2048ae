// Stand-in for an obfuscated library name: the activity base class, handing on to appcompat.
package b.b.k;

import androidx.appcompat.app.AppCompatActivity;

public class f_2 extends AppCompatActivity {
}
