package crashlytics.bridge;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.File;

/**
 * The files a native crash session left behind.
 */
public interface SessionFileProvider {
  File getSessionDir();

  File getAppDir();

  File getLogFile();

  CrashlyticsReport.ApplicationExitInfo getEventsStore();

  File getMinidumpFile();

  File getMetadataFile();

  File getBinaryImagesFile();
}
