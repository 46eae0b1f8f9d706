/*
 * Holds every parameter of one ad request for a single ad spot. The constructor fixes the
 * request's identity values, while request time, request id, ad index, unit code, tag and format
 * are filled in afterwards through setters as the request moves along. equals, hashCode and
 * toString read only the constructor values, so running those setters never changes a model's
 * equality or hash. Getters hand out the stored maps, list and array themselves, so changes made
 * through them show up in this model and in its hash.
 */
package ads.request;

import android.content.Context;

import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.util.AdUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every field except requestTime is an object type, so flags and counts such as isRefreshRequest
 * or adCount can be null and must be unboxed with care.
 */
public final class AdRequestModel {
    private Context context;
    private String adSpotId;
    /**
     * Stays 0 until setRequestTime is called.
     */
    private long requestTime;
    /**
     * The reference is final, but the map is whatever HashMap the caller passed and can still be
     * changed through getPredefinedMetadata.
     */
    private final HashMap<String, String> predefinedMetadata;
    private String[] removeMetaKeys;
    private AdUtil.Orientation prevOrientation;
    private Boolean isRefreshRequest;
    private String packageName;
    private Map<String, String> metaData;
    private String advId;
    private String subscriberId;
    private Integer requestTimeOut;
    private String localStore;
    private Boolean shouldUseVolley;
    private JioAdView.AdType adType;
    private final List<AdUtil.AdSize> dynamicSizes;
    private final Integer adCount;
    private final Integer adMaxDuration;
    private final Integer adMinDuration;
    private final Boolean isSetAsSystemApp;
    private final String customAdSize;
    /**
     * adUnitCode, adTag, adFormat, requestId and adIndex start null and are filled only by their
     * setters.
     */
    private String adUnitCode;
    private String adTag;
    private String adFormat;
    private String requestId;
    private Integer adIndex;
    private Long expiryTime;

    /**
     * Stores each argument as given, with no null checks and no copies, so null is accepted for
     * every field and later changes to the passed maps, array or list are visible here.
     */
    public AdRequestModel(Context context, String adSpotId, HashMap<String, String> predefinedMetadata, String[] removeMetaKeys, AdUtil.Orientation prevOrientation, Boolean isRefreshRequest, String packageName, Map<String, String> metaData, String advId, String subscriberId, Integer requestTimeOut, String localStore, Boolean shouldUseVolley, JioAdView.AdType adType, List<? extends AdUtil.AdSize> dynamicSizes, Integer adCount, Integer adMaxDuration, Integer adMinDuration, Boolean isSetAsSystemApp, String customAdSize) {
        this.context = context;
        this.adSpotId = adSpotId;
        this.predefinedMetadata = predefinedMetadata;
        this.removeMetaKeys = removeMetaKeys;
        this.prevOrientation = prevOrientation;
        this.isRefreshRequest = isRefreshRequest;
        this.packageName = packageName;
        this.metaData = metaData;
        this.advId = advId;
        this.subscriberId = subscriberId;
        this.requestTimeOut = requestTimeOut;
        this.localStore = localStore;
        this.shouldUseVolley = shouldUseVolley;
        this.adType = adType;
        // The cast only changes the static element type; the stored list is the same object the
        // caller passed.
        this.dynamicSizes = (List<AdUtil.AdSize>) dynamicSizes;
        this.adCount = adCount;
        this.adMaxDuration = adMaxDuration;
        this.adMinDuration = adMinDuration;
        this.isSetAsSystemApp = isSetAsSystemApp;
        this.customAdSize = customAdSize;
    }

    public final Context getContext() {
        return context;
    }

    public final void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public final void setAdIndex(Integer adIndex) {
        this.adIndex = adIndex;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public final String getAdSpotId() {
        return adSpotId;
    }

    public final void setAdUnitCode(String adUnitCode) {
        this.adUnitCode = adUnitCode;
    }

    /**
     * Returns the live map, so adding or removing entries changes what equals and hashCode report
     * for this model.
     */
    public final HashMap<String, String> getPredefinedMetadata() {
        return predefinedMetadata;
    }

    public final void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public final void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public final String[] getRemoveMetaKeys() {
        return removeMetaKeys;
    }

    public final AdUtil.Orientation getPrevOrientation() {
        return prevOrientation;
    }

    // Compares the constructor fields only; the request bookkeeping fields are ignored.
    @Override
    public boolean equals(Object other) {
        // The identity check lets a model equal itself without comparing all twenty fields.
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(other instanceof AdRequestModel)) {
            return false;
        }
        AdRequestModel model = (AdRequestModel) other;
        if (!Intrinsics.areEqual(context, model.context)) {
            return false;
        }
        if (!Intrinsics.areEqual(adSpotId, model.adSpotId)) {
            return false;
        }
        if (!Intrinsics.areEqual(predefinedMetadata, model.predefinedMetadata)) {
            return false;
        }
        // removeMetaKeys matches only when both are null or both are the same array instance,
        // because Intrinsics.areEqual falls back to equals, which arrays inherit from Object.
        if (!Intrinsics.areEqual(removeMetaKeys, model.removeMetaKeys)) {
            return false;
        }
        // Compared by reference rather than through Intrinsics.areEqual.
        if (prevOrientation != model.prevOrientation) {
            return false;
        }
        if (!Intrinsics.areEqual(isRefreshRequest, model.isRefreshRequest)) {
            return false;
        }
        if (!Intrinsics.areEqual(packageName, model.packageName)) {
            return false;
        }
        if (!Intrinsics.areEqual(metaData, model.metaData)) {
            return false;
        }
        if (!Intrinsics.areEqual(advId, model.advId)) {
            return false;
        }
        if (!Intrinsics.areEqual(subscriberId, model.subscriberId)) {
            return false;
        }
        if (!Intrinsics.areEqual(requestTimeOut, model.requestTimeOut)) {
            return false;
        }
        if (!Intrinsics.areEqual(localStore, model.localStore)) {
            return false;
        }
        if (!Intrinsics.areEqual(shouldUseVolley, model.shouldUseVolley)) {
            return false;
        }
        // Compared by reference rather than through Intrinsics.areEqual.
        if (adType != model.adType) {
            return false;
        }
        // List equality goes element by element in order, so the same sizes in a different order
        // give unequal models.
        if (!Intrinsics.areEqual(dynamicSizes, model.dynamicSizes)) {
            return false;
        }
        if (!Intrinsics.areEqual(adCount, model.adCount)) {
            return false;
        }
        if (!Intrinsics.areEqual(adMaxDuration, model.adMaxDuration)) {
            return false;
        }
        if (!Intrinsics.areEqual(adMinDuration, model.adMinDuration)) {
            return false;
        }
        if (!Intrinsics.areEqual(isSetAsSystemApp, model.isSetAsSystemApp)) {
            return false;
        }
        if (!Intrinsics.areEqual(customAdSize, model.customAdSize)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same twenty fields as equals, in the same order, multiplying by 31 after each,
        // and a null field adds 0. For example, with every field null except customAdSize, each
        // earlier step is 0 * 31, so the result is just customAdSize.hashCode(). Overflow wraps
        // silently in int arithmetic.
        int result = (context == null ? 0 : context.hashCode()) * 31;
        result = (result + (adSpotId == null ? 0 : adSpotId.hashCode())) * 31;
        result = (result + (predefinedMetadata == null ? 0 : predefinedMetadata.hashCode())) * 31;
        // Arrays.hashCode hashes the contents; because equals needs the same array instance, equal
        // models still get the same hash.
        result = (result + (removeMetaKeys == null ? 0 : Arrays.hashCode(removeMetaKeys))) * 31;
        result = (result + (prevOrientation == null ? 0 : prevOrientation.hashCode())) * 31;
        result = (result + (isRefreshRequest == null ? 0 : isRefreshRequest.hashCode())) * 31;
        result = (result + (packageName == null ? 0 : packageName.hashCode())) * 31;
        result = (result + (metaData == null ? 0 : metaData.hashCode())) * 31;
        result = (result + (advId == null ? 0 : advId.hashCode())) * 31;
        result = (result + (subscriberId == null ? 0 : subscriberId.hashCode())) * 31;
        result = (result + (requestTimeOut == null ? 0 : requestTimeOut.hashCode())) * 31;
        result = (result + (localStore == null ? 0 : localStore.hashCode())) * 31;
        result = (result + (shouldUseVolley == null ? 0 : shouldUseVolley.hashCode())) * 31;
        result = (result + (adType == null ? 0 : adType.hashCode())) * 31;
        result = (result + (dynamicSizes == null ? 0 : dynamicSizes.hashCode())) * 31;
        result = (result + (adCount == null ? 0 : adCount.hashCode())) * 31;
        result = (result + (adMaxDuration == null ? 0 : adMaxDuration.hashCode())) * 31;
        result = (result + (adMinDuration == null ? 0 : adMinDuration.hashCode())) * 31;
        result = (result + (isSetAsSystemApp == null ? 0 : isSetAsSystemApp.hashCode())) * 31;
        // The last field is added without the trailing multiply.
        return result + (customAdSize == null ? 0 : customAdSize.hashCode());
    }

    @Override
    public String toString() {
        // Labels are written as shown, including adspotId and mMetaData, which differ from the
        // field names. The setter-filled values are left out, and the array is printed by content
        // through Arrays.toString.
        return "AdRequestModel(context=" + context + ", adspotId=" + adSpotId + ", predefinedMetadata=" + predefinedMetadata
                + ", removeMetaKeys=" + Arrays.toString(removeMetaKeys) + ", prevOrientation=" + prevOrientation
                + ", isRefreshRequest=" + isRefreshRequest + ", packageName=" + packageName
                + ", mMetaData=" + metaData + ", advId=" + advId + ", subscriberId=" + subscriberId
                + ", requestTimeOut=" + requestTimeOut + ", localStore=" + localStore
                + ", shouldUseVolley=" + shouldUseVolley + ", adType=" + adType + ", dynamicSizes=" + dynamicSizes
                + ", adCount=" + adCount + ", adMaxDuration=" + adMaxDuration + ", adMinDuration=" + adMinDuration
                + ", isSetAsSystemApp=" + isSetAsSystemApp + ", customAdSize=" + customAdSize + ")";
    }

    /**
     * Returns null when the constructor got null, so using it directly in a boolean condition
     * throws a NullPointerException.
     */
    public final Boolean isRefreshRequest() {
        return isRefreshRequest;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final Map<String, String> getMetaData() {
        return metaData;
    }

    public final String getAdvId() {
        return advId;
    }

    public final String getSubscriberId() {
        return subscriberId;
    }

    public final String getLocalStore() {
        return localStore;
    }

    public final JioAdView.AdType getAdType() {
        return adType;
    }

    public final List<AdUtil.AdSize> getDynamicSizes() {
        return dynamicSizes;
    }

    /**
     * May be null, like the other Integer getters, since the constructor stores whatever it was
     * given.
     */
    public final Integer getAdCount() {
        return adCount;
    }

    public final Integer getAdMaxDuration() {
        return adMaxDuration;
    }

    public final Integer getAdMinDuration() {
        return adMinDuration;
    }

    public final Boolean isSetAsSystemApp() {
        return isSetAsSystemApp;
    }

    public final String getCustomAdSize() {
        return customAdSize;
    }

    /**
     * Returns 0 until setRequestTime has run.
     */
    public final long getRequestTime() {
        return requestTime;
    }

    public final String getRequestId() {
        return requestId;
    }

    /**
     * Null until setAdIndex is called.
     */
    public final Integer getAdIndex() {
        return adIndex;
    }

    public final Long getExpiryTime() {
        return expiryTime;
    }

    public final String getAdUnitCode() {
        return adUnitCode;
    }

    public final String getAdTag() {
        return adTag;
    }

    /**
     * Null until setAdFormat runs; adUnitCode, adTag and adFormat are excluded from equals,
     * hashCode and toString.
     */
    public final String getAdFormat() {
        return adFormat;
    }
}
