package unnamed;

/**
 * A campaign's settings as the HTML ad and its page read them.
 */
public interface CampaignInfo {
    int getCampaignId();

    String getAdMediaId();

    /** Hosts (and their subdomains) the page may send requests to. */
    String[] getAcceptedDomains();

    String getConversionTraceMode();

    String getCtidQueryName();

    String getAmidQueryName();

    String getAdidQueryName();

    String getCbQueryName();

    String getHzidQueryName();

    String getShzi();

    String getEcQueryName();

    String getAppId();
}
