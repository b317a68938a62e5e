package com.dornevia.android.gptoolbox;

import b.f.a.b_2;
import b.f.b.k;
import b.f.b.l;
import b.m;

@m(a = {1, 1, 11}, b = "\0\u000e\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", c = {"<anonymous>",
        "", "it", "Lcom/dornevia/android/gptoolbox/Convergence;", "invoke"})
final class DorneviaExtensionsKt$toString$2 extends l<String> implements b_2<Convergence, String> {
  public static final DorneviaExtensionsKt$toString$2 INSTANCE = new DorneviaExtensionsKt$toString$2();

  @Override
  public final String invoke(Convergence it) {
    k.b(it, "it");
    return it.toString();
  }
  
  DorneviaExtensionsKt$toString$2() {
    super(1);
  }
}
