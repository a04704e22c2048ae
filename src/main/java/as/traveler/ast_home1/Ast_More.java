/*
 * Empty activity that one bottom navigation item starts; it declares no behaviour of its own.
 */
package as.traveler.ast_home1;

import androidx.appcompat.app.AppCompatActivity;

public class Ast_More extends AppCompatActivity {
}
