/*
 * Builds the sync adapter for the config sync service from resources: three base URLs, a product
 * id, a content provider authority, an org id and an optional domain mapping array.
 * getsSyncAdapter turns these into a LaylioSyncer, passing a DomainMapper only when the mapping
 * array has entries, and wraps the syncer in a Laylio1ConfigSyncAdapter. createDomainMapper turns
 * the raw string array into a map and then into URIs.
 */
package sg.vallavio.laylio.sync;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import sg.vallavio.DomainMapper;
import sg.vallavio.ExceptionLogger;
import sg.vallavio.config.sync.ConfigSyncAdapter;
import sg.vallavio.config.sync.ConfigSyncService;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.sync.LaylioSyncer;
import sg.vallavio.laylio.common.sync.SyncAdapterCrashlyticsLogger;
import sg.vallavio.utils.StringArrayMapperUtils;

public class Laylio1SyncService extends ConfigSyncService {

  @Override
  public ConfigSyncAdapter getsSyncAdapter() {
    // Created before any URL is parsed, so a malformed URL can still be logged.
    ExceptionLogger logger = new SyncAdapterCrashlyticsLogger(getApplicationContext());

    String radioactiveApiBaseUrl =
      getApplicationContext().getResources().getString(R.string.radioactive_api_base_url);

    String radioactiveOblenoApiBaseUrl =
      getApplicationContext().getResources().getString(R.string.radioactive_obleno_api_base_url);

    String radioactiveSongsApiBaseUrl =
      getApplicationContext().getResources().getString(R.string.radioactive_songs_api_base_url);

    String appId = getApplicationContext().getResources().getString(R.string.product_id);
    String authority = getApplicationContext().getResources().getString(R.string.contentprovider_authority);
    String orgId = getApplicationContext().getResources().getString(R.string.org_id);

    String[] domainMappings = getApplicationContext().getResources().getStringArray(R.array.domain_mapping);

    LaylioSyncer syncer = null;
    try {
      // An empty domain_mapping array selects the constructor without a DomainMapper instead of
      // building a mapper from nothing.
      if (domainMappings.length > 0) {
        syncer = new LaylioSyncer(
          getApplicationContext(),
          new URL(radioactiveApiBaseUrl),
          new URL(radioactiveOblenoApiBaseUrl),
          new URL(radioactiveSongsApiBaseUrl),
          authority,
          appId,
          orgId,
          createDomainMapper(domainMappings));
      }
      else {
        syncer = new LaylioSyncer(
          getApplicationContext(),
          new URL(radioactiveApiBaseUrl),
          new URL(radioactiveOblenoApiBaseUrl),
          new URL(radioactiveSongsApiBaseUrl),
          authority,
          appId,
          orgId);
      }

      return new Laylio1ConfigSyncAdapter(getApplicationContext(), true, true, syncer);
    }
    catch (MalformedURLException e) {
      logger.log(e);
      return null;
    }
  }

  private DomainMapper createDomainMapper(String[] domainMappings) {
    StringArrayMapperUtils utils = new sg.vallavio.utils.StringArrayMapperUtils();
    Map<String, String> tmpMap = utils.convertToHashMap(domainMappings);

    return new DomainMapper(utils.convertStringMapToUris(tmpMap));
  }
}
