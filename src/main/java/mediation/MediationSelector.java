/*
 * Runs an ad mediation partner chosen from a mediation JSON object, reaching the partner only
 * through reflection. loadAd must run first: it reads the ad view from the ad parameters and picks
 * a partner class from that view's ad type and the JSON "type" value. It copies the allowed keys
 * of the JSON into a parameter map, creates the partner instance and calls its loadAd. showAd and
 * handleImpression then reuse the stored class and instance. Every failure is reported to the
 * saved listener with code "100".
 */
package mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.timer.Logger;

import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.events.EventCallback;
import com.galsavik.jioads.util.Utility;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Picks a mediation partner class from the mediation JSON and drives it through reflection.
 */
public final class MediationSelector {

    /**
     * Taken from the "adview" entry of adParams in loadAd; its ad type decides the partner class
     * and which JSON keys are copied.
     */
    private JioAdView adView;
    /**
     * Set only by loadAd; showAd and handleImpression do nothing while this or adInstance is still
     * null.
     */
    private Class<?> adClass;
    private Object adInstance;
    private String partnerClassName;
    private Context context;
    private final Map<String, Object> adParams;
    /**
     * Saved by loadAd, so errors from showAd and handleImpression reach it only after a load.
     */
    private EventCallback loadListener;
    /**
     * The filtered subset of mediationJson, passed to the partner's loadAd as its fourth argument.
     */
    private Map<String, ? extends Object> mediationParams;
    private Map<String, ? extends Object> pendingParams;
    private JSONObject mediationJson;


    public MediationSelector(Context context, Map<String, ? extends Object> adParams, JSONObject mediationJson) {
        this.context = context;
        // Unchecked cast of the caller's map, which is later passed as-is to the partner's loadAd.
        this.adParams = (Map<String, Object>) adParams;
        this.mediationJson = mediationJson;
    }

    public void showAd() {
        if (adClass != null && adInstance != null) {
            Class[] noparams = {};
            try {
                // getDeclaredMethod finds only methods declared by the partner class itself, with
                // exactly this empty parameter list; an inherited or differently typed showAd ends
                // in the error callback.
                Method method = adClass.getDeclaredMethod("showAd", noparams);
                method.invoke(adInstance);
            } catch (Exception e) {
                if (loadListener != null)
                    loadListener.onError("100", "Mediation showAd API not found");
            }
        }
    }

    public void handleImpression(ViewGroup creative, View view, List<? extends View> overlays) {
        if (adInstance != null && adClass != null) {
            // The partner must declare handleImpression(ViewGroup, View, List) with exactly these
            // parameter types.
            Class[] params = {ViewGroup.class, View.class, List.class};
            try {
                Method method = adClass.getDeclaredMethod("handleImpression", params);
                method.invoke(adInstance, creative, view, overlays);
            } catch (Exception e) {
                if (loadListener != null)
                    loadListener.onError("100", "Mediation handleImpression API not found");
            }
        }
    }

    /**
     * Selects the partner, collects its parameters, instantiates it and forwards the load; each
     * stage runs only if the one before produced its value.
     */
    public void loadAd(EventCallback loadListener) {
        if (mediationJson != null) {
            this.loadListener = loadListener;
            Map<String, Object> mapMeditaionParams = new HashMap<>();
            pendingParams = new HashMap<>();
            try {
                boolean isParamsContainsKey = false;
                if (adParams != null && adParams.containsKey("adview")) {
                    isParamsContainsKey = true;
                }
                if (isParamsContainsKey) {
                    adView = (JioAdView) adParams.get("adview");
                }
                // optString gives an empty string when "type" is missing, and then no partner
                // class is chosen here.
                String adType = mediationJson.optString("type");
                // The partner class depends on the ad view's type and the mediation "type" value
                if (!TextUtils.isEmpty(adType) && adView != null) {
                    // Interstitial views always use the interstitial partner, whatever the type;
                    // only "native" and "display" are lowercased, so their parameters are still
                    // collected below.
                    if (adView.getAdType() == JioAdView.AdType.INTERSTITIAL) {
                        partnerClassName = "com.galsavik.jioads.mediation.partners.GooglePlayServicesInterstitial";
                        if (adType.equalsIgnoreCase("native")) {
                            adType = "native";
                        } else if (adType.equalsIgnoreCase("display")) {
                            adType = "display";
                        }
                    } else if (adType.equalsIgnoreCase("native")) {
                        adType = "native";
                        partnerClassName = "com.galsavik.jioads.mediation.partners.GooglePlayServicesNative";
                    } else if (adType.equalsIgnoreCase("display")) {
                        adType = "display";
                        partnerClassName = "com.galsavik.jioads.mediation.partners.GooglePlayServicesBanner";
                    } else if (adType.equalsIgnoreCase("video")) {
                        adType = "video";
                        partnerClassName = "com.galsavik.jioads.mediation.partners.GoogleIMA";
                    }
                }
                Logger.writer.debug("Mediation class name: " + partnerClassName);
                if (mediationJson != null) {
                    Iterator<String> mediationKeys = mediationJson.keys();

                    while (mediationKeys.hasNext()) {
                        String param = mediationKeys.next();
                        // Example: type "video" on a non-instream view with keys appid, adtagcode
                        // and width copies appid through this branch and adtagcode through the
                        // next; width is dropped. On an instream view only adtagcode and
                        // refreshtoken are kept.
                        if (("native".equals(adType) || "display".equals(adType) || "video".equals(adType)) && ("adunitid".equals(param) || "appid".equals(param) || "refreshtoken".equals(param)) && adView.getAdType() != JioAdView.AdType.INSTREAM_VIDEO) {
                            Logger.writer.debug("adding param in case of native/display/video : " + param);
                            Object value = mediationJson.get(param);
                            mapMeditaionParams.put(param, value);
                        } else if ("video".equals(adType) && ("adtagcode".equals(param) || "refreshtoken".equals(param))) {
                            Object value = mediationJson.get(param);
                            mapMeditaionParams.put(param, value);
                            Logger.writer.debug("adding param in case of video: " + param);
                        }
                    }
                }

                // Reached only when the selection and copy above threw nothing; a JSON error
                // leaves mediationParams unchanged.
                mediationParams = mapMeditaionParams;
            } catch (Exception e) {
                if (loadListener != null) {
                    try {
                        loadListener.onError("100", "JioMediationSelector json Exception" + e.getMessage());
                    } catch (Exception e2) {
                        Logger.writer.error("Error in loadAd() of MediationSelector class: " + Utility.printStacktrace(e2));
                    }
                }
            }
        }

        if (mediationParams != null) {
            try {
                // If no branch above chose a class, partnerClassName is still null, forName fails
                // and the error "Mediation class not found" is reported.
                adClass = Class.forName(partnerClassName);
                adInstance = adClass.newInstance();
            } catch (Exception e) {
                if (loadListener != null)
                    loadListener.onError("100", "Mediation class not found");
            }
        }

        if (adInstance != null && adClass != null) {
            // The partner must declare loadAd(Context, EventCallback, Map, Map).
            Class[] params = {Context.class, EventCallback.class, Map.class, Map.class};
            try {
                Method methodLoadAd = adClass.getDeclaredMethod("loadAd", params);
                // The partner gets the full original adParams, including the "adview" entry, plus
                // the filtered mediation parameters.
                methodLoadAd.invoke(adInstance, context, loadListener, adParams, mediationParams);
            } catch (Exception e) {
                if (loadListener != null)
                    loadListener.onError("100", "Mediation loadAd API not found");
            }
        }
    }

}
