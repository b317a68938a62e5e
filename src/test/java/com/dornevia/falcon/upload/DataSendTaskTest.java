package com.dornevia.falcon.upload;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import com.dornevia.android.gptoolbox.Convergence;
import com.dornevia.android.gptoolbox.IpSavedState;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.RetryNoRetry;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HomeActivity's upload of learning data, on the Bluetooth LE path, to Azurite (.ci/run starts it). */
@RunWith(RobolectricTestRunner.class)
public class DataSendTaskTest {

  @Test
  public void aLearnedPersonalProgramIsUploadedTenSecondsAfterHomeOpens() throws Exception {
    Activity home = openHome();
    // What HomeActivity does after a SoundSense session saved as a personal program.
    HaDeviceService service = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
    // The new program starts at the aid's current volume, which the upload later reports as the
    // left speaker volume.
    HearingAidProgram created = service.createProgram2(service.getCurrentVolume());
    ProgramPreferences preferences = DorneviaApp.getInstance().getStorage().getRecord(created);
    preferences.setIpSavedState(new IpSavedState(new double[][] {{1, 2}, {3, 4}}, new double[][] {{5, 6}},
        new double[] {0.5}, 6, 0.3, new double[] {2, -1, 0}, new double[0], new Convergence[0]));
    // Saving the record with an IpSavedState is what makes this program eligible for upload.
    DorneviaApp.getInstance().getStorage().saveRecord(preferences);
    // Only 1 s has passed since the save, so the delayed upload must not have run yet.
    AppHost.advance(1000);
    assertEquals(0, blobs().size()); // not before the 10 s

    // A further 8 s makes 9 s on the app's clock since the save.
    AppHost.advance(8000);
    List<CloudBlockBlob> blobs = blobs();
    // Polls up to 300 times at 100 ms, about 30 s of real time, because the upload's threads do
    // not follow the app's clock.
    for (int i = 0; i < 300 && blobs.isEmpty(); i++) {
      Thread.sleep(100); // the upload runs on the uploader's threads
      blobs = blobs();
    }
    assertEquals(1, blobs.size());
    JsonObject program = new JsonParser().parse(blobs.get(0).downloadText()).getAsJsonObject()
        .getAsJsonArray("programs").get(0).getAsJsonObject();
    // Rows are joined by "; " and values by spaces as doubles, so {{1, 2}, {3, 4}} becomes "1.0
    // 2.0; 3.0 4.0".
    assertEquals("1.0 2.0; 3.0 4.0", program.get("matrix_x").getAsString());
    assertEquals(6, program.get("iterations").getAsInt());
    // The learned setting {2, -1, 0} is sent as a JSON array of whole numbers, which prints
    // compactly as [2,-1,0].
    assertEquals("[2,-1,0]", program.get("learned_best_setting").toString());
    assertEquals(created.getVolume4(), program.getAsJsonObject("left").getAsJsonObject("volumes")
        .get("speaker").getAsInt());
    // Confirms openHome really ended on HomeActivity, the screen whose upload this test is about.
    assertEquals("HomeActivity", home.getClass().getSimpleName());
  }

  @Test
  public void aPersonalProgramWithoutALearnedStateIsNotUploaded() throws Exception {
    openHome();
    HaDeviceService service = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
    service.createProgram2(service.getCurrentVolume()); // saved without a SoundSense session
    // The full 10 s passes on the app's clock, then 500 ms of real time lets any upload that
    // started reach the emulator.
    AppHost.advance(10000);
    Thread.sleep(500);
    assertEquals(0, blobs().size());
  }

  private static Activity openHome() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    DemoHome.afterFirstRun();
    // The pair is installed before the app starts, so the app finds it during its startup scan.
    StandInHearingAids.installPair(app);
    Activity activity = AppHost.startApp();
    AppHost.advance(5000); // the app finds and connects the stand-in pair
    return AppHost.follow(activity); // HOME
  }

  /** The blobs under this install's id, read with the SDK as AzureUploaderTest does. */
  private static List<CloudBlockBlob> blobs() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    CloudBlobClient client = CloudStorageAccount.parse("DefaultEndpointsProtocol=https"
            + ";AccountName=" + app.getString(R.string.azure_ip_account)
            + ";AccountKey=" + app.getString(R.string.azure_ip_key)
            + ";BlobEndpoint=" + app.getString(R.string.azure_ip_blob_endpoint))
        .createCloudBlobClient();
    client.getDefaultRequestOptions().setRetryPolicyFactory(new RetryNoRetry());
    List<CloudBlockBlob> blobs = new ArrayList<>();
    // Uses the id held by the app's own uploader, so only this install's blobs are listed.
    String id = DorneviaApp.getInstance().getAzureStorage().getUniqueId();
    CloudBlobContainer container = client.getContainerReference(app.getString(R.string.azure_ip_container));
    // Creating the container when missing keeps listBlobs from failing on an emulator where
    // nothing has been uploaded yet.
    container.createIfNotExists();
    for (ListBlobItem item : container.listBlobs(id + "/", true)) {
      blobs.add((CloudBlockBlob) item);
    }
    return blobs;
  }
}
