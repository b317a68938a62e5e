/*
 * Turns each custom device program and its saved learning state into one upload record whose
 * fields map to JSON keys. fromPrograms loops over the programs, pulls each one's saved state from
 * storage and keeps the records that fromProgram returns. fromProgram reads per-side volumes and
 * focus from the right and left devices, flattens the state's matrices to text with join2D and
 * join, and stamps the creation date.
 */
package com.dornevia.falcon.upload.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dornevia.android.gptoolbox.IpSavedState;
import com.dornevia.android.util.ArrayUtils;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.config.side.Program;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.storage.ServiceStorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IpDataProgram {
  @SerializedName("id")
  private long id;

  @SerializedName("construction_date")
  private String constructionDate;

  @SerializedName("right")
  private ProgramVolumes right;

  @SerializedName("left")
  private ProgramVolumes left;

  @SerializedName("name")
  private String name;

  @SerializedName("base_program")
  private String baseProgram;

  @SerializedName("learned_best_setting")
  private int[] learnedBestSetting;

  @SerializedName("finetuning")
  private int[] finetuning;

  @SerializedName("iterations")
  private int iterations;

  @SerializedName("program_usage_count")
  private int programUsageCount;
  
  @SerializedName("matrix_x")
  private String matrixX; // Example: "1.0 2.0 3.0; 4.0 5.0 6.0"
  
  @SerializedName("matrix_m")
  private String matrixM; // Example: "1.0 2.0 3.0; 4.0 5.0 6.0"

  @SerializedName("vector_y")
  private double[] vectorY;

  public static List<IpDataProgram> fromPrograms(Context context, List<? extends DeviceProgram> programs,
                                                 @Nullable HearingAidDevice rightDevice, @Nullable HearingAidDevice leftDevice,
                                                 @NonNull ServiceStorage storage) {
    List<IpDataProgram> dataPrograms = new ArrayList<>();
    if (programs == null) {
      return dataPrograms;
    }
    for (DeviceProgram program : programs) {
      // getRecord's result is dereferenced directly, so storage must hold a record for every
      // program passed in.
      IpDataProgram data = IpDataProgram.fromProgram(context, program, rightDevice, leftDevice,
              storage.getRecord(program).getIpSavedState());
      if (data != null) {
        dataPrograms.add(data);
      }
    }
    return dataPrograms;
  }

  public static IpDataProgram fromProgram(Context context, DeviceProgram devProgram,
                                          @Nullable HearingAidDevice right,
                                          @Nullable HearingAidDevice left,
                                          @Nullable IpSavedState savedState) {

    // Non-custom programs, programs without saved state, and calls with neither device yield null,
    // which fromPrograms skips.
    if (devProgram == null || savedState == null || !devProgram.isCustomProgram()) {
      return null;
    }

    if (right == null && left == null) {
      return null;
    }

    IpDataProgram ipDataProgram = new IpDataProgram();
    // The id is the build time in milliseconds, not a value read from the program.
    ipDataProgram.id = System.currentTimeMillis();
    
    DeviceProgram subProgram;
    Program focus = null;

    // Each side's own program is found by the combined program's key, and its three volume levels
    // become that side's record.
    if (right != null) {
      subProgram = right.getProgram(devProgram.getProgramKey());
      if (subProgram != null) {
        focus = subProgram.getFocus();
      }

      ipDataProgram.right = ProgramVolumes.fromDevice(subProgram);
    }

    // When both sides have the program, the left program's focus overrides the right's as
    // baseProgram. A side without it (not yet read) keeps its volumes null.
    if (left != null) {
      subProgram = left.getProgram(devProgram.getProgramKey());
      if (subProgram != null) {
        focus = subProgram.getFocus();
      }

      ipDataProgram.left = ProgramVolumes.fromDevice(subProgram);
    }

    ipDataProgram.baseProgram  = focus != null ? focus.getName() : null;

    String programKey = AnalyticsEvent.programIconName(devProgram);
    ipDataProgram.name = programKey;

    ipDataProgram.programUsageCount = devProgram.getUsageCount();
    ipDataProgram.finetuning = devProgram.getFinetuning();

    // Rows are joined with "; " and values with a space, so {{1.0, 2.0}, {3.0}} becomes "1.0 2.0;
    // 3.0".
    ipDataProgram.matrixX = join2D("; ", " ", savedState.getMatrixX());     
    ipDataProgram.matrixM = join2D("; ", " ", savedState.getMatrixM());
    
    ipDataProgram.vectorY = savedState.getVectorY();
    ipDataProgram.iterations = savedState.getIterations();
    ipDataProgram.learnedBestSetting = ArrayUtils.toIntArray(savedState.getBest());

    // Formatted with the same helper the payload uses for its own date.
    ipDataProgram.constructionDate = UploadPayload.formatDate(new Date(devProgram.getCreationTimeStamp()));

    return ipDataProgram;
  }

  /**
   * Joins each row with join and puts the outer delimiter only between rows, so an empty outer
   * array gives an empty string. The array and each row must not be null.
   */
  public static String join2D(CharSequence delimiter, CharSequence delimiter1, double[][] array) {
    StringBuilder items = new StringBuilder();
    for (int i = 0; i < array .length; i++) {
      if (i > 0) {
        items.append(delimiter);
      }
      items.append(join(delimiter1, array[i]));
    }
    return items.toString();
  }

  /**
   * A delimiter goes before every value but the first, detected by the buffer already holding
   * text. Each double is written by StringBuilder.append, so 2 appears as 2.0. An empty array
   * gives an empty string.
   */
  public static String join(CharSequence delimiter, double[] items) {
    StringBuilder buffer = new StringBuilder();
    for (double i : items) {
      if (buffer.length() != 0) {
        buffer.append(delimiter);
      }
      buffer.append(i);
    }
    return buffer.toString();
  }
}
