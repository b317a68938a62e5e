/*
 * Sends upload payloads as JSON blobs to an Azure Storage container on a background executor. A
 * Builder assembles the account from its connection parts, the container name and the executor,
 * then fixes a per-install id kept in shared preferences. build() throws unless setStorageAccount
 * and setContainerName have succeeded first. Each upload() wraps the payload in an UploadTask that
 * serializes it, makes sure the container exists and writes one blob under the id's folder.
 */
package com.dornevia.falcon.upload.azure;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.upload.model.UploadPayload;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AzureUploader {

  private static final String TAG = "a";
  private String uniqueId;
  private CloudStorageAccount storageAccount;
  private ExecutorService executor;
  private String containerName;

  private AzureUploader(Builder builder) {
    uniqueId = builder.uniqueId;
    storageAccount = builder.storageAccount;
    containerName = builder.containerName;
    executor = builder.executor;
  }

  public String getUniqueId() {
    return uniqueId;
  }

  /**
   * Returns at once; serialization and the network write happen on the executor, and failures
   * there are only logged.
   */
  public void upload(UploadPayload payload) {
    executor.execute(new UploadTask(payload));
  }

  public static class Builder {
    private CloudStorageAccount storageAccount;
    private ExecutorService executor;
    private String containerName;
    private Context context;
    private String uniqueId;

    public Builder(Context context) {
      this.context = context.getApplicationContext();
    }

    public AzureUploader.Builder setExecutor(ExecutorService executor) {
      this.executor = executor;
      return this;
    }

    /**
     * Builds a connection string from the three parts. If parsing fails, the error is logged and
     * storageAccount stays unset, so a later build() throws.
     */
    public AzureUploader.Builder setStorageAccount(String defaultEndPropocol,
                                                   String accountName,
                                                   String accountKey) {
      String azureConnectionString = "DefaultEndpointsProtocol=" + defaultEndPropocol +
      ";AccountName=" + accountName +
      ";AccountKey=" + accountKey;
      // An account setting may name its own blob endpoint; when empty, the account's default
      // endpoint is used.
      String blobEndpoint = context.getString(R.string.azure_ip_blob_endpoint);
      if (!TextUtils.isEmpty(blobEndpoint)) {
        azureConnectionString += ";BlobEndpoint=" + blobEndpoint;
      }

      LogDispatcher.verbose(TAG, "setCloudStorageAccount() | accountName: " + accountName);
      try {
        storageAccount = CloudStorageAccount.parse(azureConnectionString);
      }
      catch (Throwable t) {
        LogDispatcher.error(TAG, t.getMessage(), t);
      }
      return this;
    }

    /**
     * The first non-empty name wins; later calls and empty or null names are ignored with a
     * warning.
     */
    public AzureUploader.Builder setContainerName(String name) {
      if (containerName != null) {
        LogDispatcher.warn(TAG, "containerName already set");
        return this;
      }
      if (TextUtils.isEmpty(name)) {
        LogDispatcher.warn(TAG, "containerName cannot be empty");
        return this;
      }

      this.containerName = name;
      return this;
    }

    /**
     * Without a supplied executor, a single-thread pool is created, so uploads run one at a time
     * in submission order.
     */
    public AzureUploader build() {
      if (executor == null) {
        executor = Executors.newFixedThreadPool(1);
      }
      if (storageAccount == null) {
        throw new IllegalStateException("CloudStorageAccount need to be set");
      }
      if (containerName == null) {
        throw new IllegalStateException("Container name cannot be null");
      }

      // the id is generated once and then kept in the preferences
      SharedPreferences prefs = context.getSharedPreferences("LIVE_beyond_preferences", Context.MODE_PRIVATE);
      // Because the id is reused on every later build, all blobs from one install share one
      // folder.
      uniqueId = prefs.getString("unique_id", null);
      if (uniqueId == null) {
        uniqueId = UUID.randomUUID().toString();
        prefs.edit().putString("unique_id", uniqueId).apply();
      }

      return new AzureUploader(this);
    }
  }

  /**
   * Non-static, so it reads the uploader's account, container name and id when it runs.
   */
  private class UploadTask implements Runnable {

    private UploadPayload payload;

    UploadTask(UploadPayload payload) {
      this.payload = payload;
    }

    @Override
    public void run() {
      Gson gson = new Gson();
      TypeToken typeToken = new TypeToken<UploadPayload>() {
      };
      // Gson's default settings leave out null fields, such as a side that has no volumes.
      String json = gson.toJson(payload, typeToken.getType());

      LogDispatcher.debug(TAG, "run() | " + json);

      try {
        CloudBlobClient cloudBlobClient = storageAccount.createCloudBlobClient();
        CloudBlobContainer container = cloudBlobClient.getContainerReference(containerName);
        // Ensures the container exists before writing, so a first upload to a new container does
        // not fail.
        container.createIfNotExists();
        CloudBlockBlob blob = container.getBlockBlobReference(buildBlobPath(uniqueId, System.currentTimeMillis()));
        blob.uploadText(json);
      }
      catch (Exception e) {
        LogDispatcher.error(TAG, "Shipping to Azure failed", e);
      }
    }

    /**
     * Names the blob by id and local time to the second. For example, id abc gives
     * abc/log_android_ followed by year, month, day, hour, minute and second joined by
     * underscores, then .json. Uploads within one second therefore share a name.
     */
    private String buildBlobPath(String userId, long time) {
      String timestamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(time);
      return String.format(Locale.US, "%s/log_android_%s.json", userId, timestamp);
    }
  }
}
