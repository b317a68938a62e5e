/*
 * Gson-serialisable upload body: the learned programs plus the user, app version, platform, OS
 * version and phone model, under the JSON keys set by the annotations. The date is kept as a
 * ready-made string, which formatDate produces.
 */
package com.dornevia.falcon.upload.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One upload: the learned programs with the user, app and phone they come from.
 */
public class UploadPayload {
  @SerializedName("programs")
  private List<IpDataProgram> programs;

  @SerializedName("unique_user_id")
  private String uniqueUserId;

  @SerializedName("date")
  private String date;

  @SerializedName("app_version")
  private String appVersion;

  @SerializedName("platform")
  private String platform;

  @SerializedName("os_version")
  private String operatingSystem;

  @SerializedName("device_model")
  private String deviceModel;

  public UploadPayload(List<IpDataProgram> programs, String uniqueUserId, String date, String appVersion,
                       String platform, String operatingSystem, String deviceModel) {
    // The list is stored as passed in, so later changes to it by the caller appear in the upload.
    this.programs = programs;
    this.uniqueUserId = uniqueUserId;
    this.date = date;
    this.appVersion = appVersion;
    this.platform = platform;
    this.operatingSystem = operatingSystem;
    this.deviceModel = deviceModel;
  }

  /**
   * ISO 8601 in UTC, for example "2019-05-14T09:30:00Z".
   */
  public static String formatDate(Date date) {
    // A new formatter is made on each call because SimpleDateFormat instances are not thread-safe.
    // Locale.US keeps the digits ASCII whatever the phone's language.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    // The 'Z' in the pattern is literal text, so the zone has to be UTC for the suffix to be true.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }
}
