/*
 * Robolectric tests that send learning data through AzureUploader to the blob emulator and check
 * the result with a separate Azure SDK client. setUp builds that client from the same string
 * resources the uploader is given and keeps one container reference for both tests. Each test
 * gives the uploader its own executor, calls upload, then shuts the executor down and waits for
 * it, so the asynchronous upload has ended before anything is asserted. The first test checks that
 * the container is created and one JSON blob appears under the install's id. The second uses a
 * wrong key and checks that the failure is only logged and no blob is stored.
 */
package com.dornevia.falcon.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import androidx.test.core.app.ApplicationProvider;
import com.dornevia.android.util.log.AndroidLogger;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.upload.azure.AzureUploader;
import com.dornevia.falcon.upload.model.UploadPayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.RetryNoRetry;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Uploads learning data to the Azurite emulator named in res/values/storage.xml (127.0.0.1:10000;
 * .ci/run starts it) and reads the blob back with the Azure SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the uploader needs a Context only, not DorneviaApp
public class AzureUploaderTest {

  /**
   * The application context, used both to read the emulator settings from resources and to build
   * each uploader.
   */
  private Context context;
  /**
   * A local handle on the upload container, used by the tests to reset it and list blobs; it does
   * not create anything on the emulator.
   */
  private CloudBlobContainer container;

  @Before
  public void setUp() throws Exception {
    context = ApplicationProvider.getApplicationContext();
    // The BlobEndpoint entry replaces the account's default endpoint, so every request from this
    // client goes to the emulator address held in resources.
    CloudBlobClient client = CloudStorageAccount.parse("DefaultEndpointsProtocol=https"
            + ";AccountName=" + context.getString(R.string.azure_ip_account)
            + ";AccountKey=" + context.getString(R.string.azure_ip_key)
            + ";BlobEndpoint=" + context.getString(R.string.azure_ip_blob_endpoint))
        .createCloudBlobClient();
    client.getDefaultRequestOptions().setRetryPolicyFactory(new RetryNoRetry()); // no Azurite: fail at once
    // getContainerReference only builds a reference; the container may not exist yet, which the
    // first test relies on.
    container = client.getContainerReference(context.getString(R.string.azure_ip_container));
  }

  @Test
  public void firstUploadCreatesTheContainerAndStoresThePayloadAsJson() throws Exception {
    // Deleting the container first means a passing exists() check later can only come from the
    // uploader creating it.
    container.deleteIfExists();
    assertFalse(container.exists());

    // Built as DorneviaApp.onCreate builds it, with an executor the test can wait for.
    ExecutorService executor = Executors.newFixedThreadPool(3);
    // The uploader gets the same account, key and container resources as the SDK client in setUp,
    // so both see the same container.
    AzureUploader uploader = new AzureUploader.Builder(context)
        .setStorageAccount("https", context.getString(R.string.azure_ip_account), context.getString(R.string.azure_ip_key))
        .setContainerName(context.getString(R.string.azure_ip_container))
        .setExecutor(executor)
        .build();
    // The id is both the payload's unique_user_id and the blob-name prefix the listing below
    // filters on.
    String id = uploader.getUniqueId();
    uploader.upload(new UploadPayload(new ArrayList<>(), id, UploadPayload.formatDate(new Date(0)),
        "1.2.2 (3)", "Android", "15", "EVOKE 440"));
    // shutdown still runs tasks already queued; awaitTermination returns false after 60 s, failing
    // the test instead of asserting on an upload still in flight.
    executor.shutdown();
    assertTrue(executor.awaitTermination(60, TimeUnit.SECONDS));

    assertTrue(container.exists());
    List<CloudBlockBlob> blobs = new ArrayList<>();
    // A flat listing with prefix id + "/" yields only blobs under this install, so the cast
    // assumes the uploader stores block blobs.
    for (ListBlobItem item : container.listBlobs(id + "/", true)) {
      blobs.add((CloudBlockBlob) item);
    }
    assertEquals(1, blobs.size());
    // The name is the assertion message so a mismatch shows it; the pattern wants a four-digit
    // field then five two-digit fields, each after an underscore.
    assertTrue(blobs.get(0).getName(),
        blobs.get(0).getName().matches(id + "/log_android_\\d{4}(_\\d\\d){5}\\.json"));
    JsonObject json = new JsonParser().parse(blobs.get(0).downloadText()).getAsJsonObject();
    assertEquals(0, json.getAsJsonArray("programs").size());
    assertEquals(id, json.get("unique_user_id").getAsString());
    // new Date(0) is the epoch, and formatDate must render it in UTC with a trailing Z to give
    // exactly this string.
    assertEquals("1970-01-01T00:00:00Z", json.get("date").getAsString());
    assertEquals("1.2.2 (3)", json.get("app_version").getAsString());
    assertEquals("Android", json.get("platform").getAsString());
    assertEquals("15", json.get("os_version").getAsString());
    assertEquals("EVOKE 440", json.get("device_model").getAsString());
  }

  @Test
  public void aRefusedUploadIsOnlyLogged() throws Exception {
    // Adding a logger routes the uploader's LogDispatcher output to android.util.Log, where
    // ShadowLog records it for the check below.
    LogDispatcher.addLogger(new AndroidLogger(Log.WARN)); // as DorneviaApp does
    ExecutorService executor = Executors.newSingleThreadExecutor();
    AzureUploader uploader = new AzureUploader.Builder(context)
        .setStorageAccount("https", context.getString(R.string.azure_ip_account), "AAAA") // a wrong key
        .setContainerName(context.getString(R.string.azure_ip_container))
        .setExecutor(executor)
        .build();
    // No executor wait is possible without shutdown, so a single thread is enough here; the upload
    // must end, failed, within 60 s.
    uploader.upload(new UploadPayload(new ArrayList<>(), uploader.getUniqueId(),
        UploadPayload.formatDate(new Date(0)), "1.2.2 (3)", "Android", "15", "EVOKE 440"));
    executor.shutdown();
    assertTrue(executor.awaitTermination(60, TimeUnit.SECONDS));

    // Takes the last entry logged under tag "a"; if nothing was logged under that tag, get(-1)
    // throws and the test fails.
    ShadowLog.LogItem last = ShadowLog.getLogsForTag("a").get(ShadowLog.getLogsForTag("a").size() - 1);
    assertEquals("Shipping to Azure failed", last.msg);
    // The refusal must reach the log as a StorageException from the SDK, not as some other error.
    assertTrue(last.throwable instanceof StorageException);
    container.createIfNotExists(); // for the listing, should this test run first
    // The wrong key must leave no blob under this id, even if the container already held data from
    // the first test.
    assertFalse(container.listBlobs(uploader.getUniqueId() + "/", true).iterator().hasNext());
  }
}
