package com.dornevia.android.gptoolbox;

import kotlin.Metadata;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Metadata(mv = {1, 1, 11}, d1 = "\0\u001e\n\0\n\u0002\u0010\u000e\n\u0002\u0010\u0011\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u0013\n\u0002\b\u0003\u001a\u001d\u0010\0\u001a\u00020\u0001*\b\u0012\u0004\u0012\u00020\u00030\u00022\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006\u001a\u001d\u0010\0\u001a\u00020\u0001*\b\u0012\u0004\u0012\u00020\u00070\u00022\u0006\u0010\b\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\t\u001a\u0012\u0010\0\u001a\u00020\u0001*\u00020\u00072\u0006\u0010\u0004\u001a\u00020\u0005\u00a8\u0006\n", d2 = {"toString",
        "", "", "Lcom/dornevia/android/gptoolbox/Convergence;", "size", "",
        "([Lcom/dornevia/android/gptoolbox/Convergence;Z)Ljava/lang/String;", "", "dimens", "([[DZ)Ljava/lang/String;",
        "gptoolbox-android_release"})
public final class DorneviaExtensionsKt {
  /**
   * Either the dimensions of the matrix as "[rows,columns]" or the content of each row.
   */
  public static final String toString(double[][] matrix, boolean dimens) {
    Intrinsics.checkParameterIsNotNull(matrix, "$receiver");
    String str = "";
    if (dimens) {
      str = "[" + matrix.length + "," + (matrix.length == 0 ? 0 : matrix[0].length) + "]";
    } else {
      if (!dimens) {
        List<String> rows = new ArrayList<>(matrix.length);
        for (double[] row : matrix) {
          rows.add(Arrays.toString(row));
        }
        str = String.valueOf(rows);
      } else {
        throw new NoWhenBranchMatchedException();
      } 
    } 
    return str;
  }

  public static final String toString(double[] values, boolean size) {
    Intrinsics.checkParameterIsNotNull(values, "$receiver");
    String str = "";
    if (size) {
      str = String.valueOf(values.length);
    } else {
      if (!size) {
        str = Arrays.toString(values);
        Intrinsics.checkExpressionValueIsNotNull(str, "Arrays.toString(this)");
      } else {
        throw new NoWhenBranchMatchedException();
      } 
    } 
    return str;
  }
  
  public static final String toString(Convergence[] convergences, boolean size) {
    Intrinsics.checkParameterIsNotNull(convergences, "$receiver");
    String str = "";
    if (size) {
      str = String.valueOf(convergences.length);
    } else {
      if (!size) {
        str = ArraysKt.joinToString(convergences, ", ", "", "", -1, "...", (Function1) DorneviaExtensionsKt$toString$2.INSTANCE);
      } else {
        throw new NoWhenBranchMatchedException();
      } 
    } 
    return str;
  }
}
