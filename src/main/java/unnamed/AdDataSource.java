/*
 * Supplies an ad's ids, settings, completion tracking URL, forced view time and cached files, and
 * takes new ad info as JSON.
 */
package unnamed;

import java.io.File;

import org.json.JSONObject;

public interface AdDataSource {
  int getCreativeId();

  int getCampaignId();

  void applyInfo(JSONObject adInfo);

  String getViewCompletedUrl();

  int getForceViewSeconds();

  File getCacheFile(String urlOrMd5);

  CampaignInfo getAdSettings();

  String getHtmlUrl();

  String getAdMediaId();

  String getCtid();

}
