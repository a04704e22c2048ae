package as.traveler.ast_home1;

import b.b.k.f_2;

public class Ast_Col_File extends f_2 {
}
