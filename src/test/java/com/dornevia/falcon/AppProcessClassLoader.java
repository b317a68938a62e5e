package com.dornevia.falcon;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import javax.inject.Inject;
import javax.inject.Named;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;

/**
 * The class loader of each Robolectric sandbox (registered in META-INF/services), so that each
 * sandbox loads the app's native libraries (the IP engine, target/native) as an app process of its
 * own does. The JVM lets one library file load into one class loader only, so the app's classes in
 * a second sandbox of the same JVM would find no engine; each sandbox loads its own copy instead.
 */
public class AppProcessClassLoader extends AndroidSandbox.SdkSandboxClassLoader {

  @Inject
  public AppProcessClassLoader(InstrumentationConfiguration config, @Named("runtimeSdk") Sdk runtimeSdk,
      ClassInstrumentor classInstrumentor) {
    super(config, runtimeSdk, classInstrumentor);
  }

  @Override
  protected String findLibrary(String name) {
    for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
      File library = new File(dir, System.mapLibraryName(name));
      if (library.isFile()) {
        try {
          Path copy = Files.createTempFile(name, System.mapLibraryName(""));
          copy.toFile().deleteOnExit();
          return Files.copy(library.toPath(), copy, StandardCopyOption.REPLACE_EXISTING).toString();
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    }
    return null;
  }
}
