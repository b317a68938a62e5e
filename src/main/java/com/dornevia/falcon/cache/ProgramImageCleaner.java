/*
 * Runs on its own thread to delete stored program images whose names match none of the given
 * programs, and logs the stored file count before and after.
 */
package com.dornevia.falcon.cache;

import android.content.Context;
import android.util.Log;

import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.util.ImageStorage;

import java.util.List;

public class ProgramImageCleaner extends Thread {
  private static final String TAG = "a";

  private final Context context;
  private final List<? extends DeviceProgram> programs;

  public ProgramImageCleaner(Context context, List<? extends DeviceProgram> programs) {
    this.context = context;
    this.programs = programs;
  }

  @Override
  public void run() {
    super.run();
    String[] files = ImageStorage.listFiles(context);
    Log.d(TAG, "Saved Files Count: " + files.length);
    for (String filename : files) {
      // Only files with the program image prefix are considered; any other stored file is kept.
      if (filename.contains("program_image_")) {
        boolean valid = false;
        for (DeviceProgram program : programs) {
          // A file is kept if its name contains the name built from any program's key, location
          // and template, so with an empty program list every program image is deleted.
          if (filename.contains(ImageStorage.buildImageFileName(program.getProgramKey(), program.getLocation(), program.getProgramTemplate()))) {
            valid = true;
          }
        }
        // image no longer belongs to any current program
        if (!valid) {
          ImageStorage.deleteFile(context, filename);
        }
      }
    }
    files = ImageStorage.listFiles(context);
    Log.d(TAG, "Saved Files Count: " + files.length);
  }
}
