package as.traveler.ast_home1;

import b.b.k.f_2;

public class Ast_More extends f_2 {
}
