package com.dornevia.android.gptoolbox;

import kotlin.Metadata;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@Metadata(mv = {1, 1, 11}, d1 = "\0\u000e\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", d2 = {"<anonymous>",
        "", "it", "Lcom/dornevia/android/gptoolbox/Convergence;", "invoke"})
final class DorneviaExtensionsKt$toString$2 extends Lambda<String> implements Function1<Convergence, String> {
  public static final DorneviaExtensionsKt$toString$2 INSTANCE = new DorneviaExtensionsKt$toString$2();

  @Override
  public final String invoke(Convergence it) {
    Intrinsics.checkParameterIsNotNull(it, "it");
    return it.toString();
  }
  
  DorneviaExtensionsKt$toString$2() {
    super(1);
  }
}
