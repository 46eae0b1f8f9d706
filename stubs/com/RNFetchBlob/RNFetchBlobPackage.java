// Stand-in for rn-fetch-blob's RNFetchBlobPackage (an npm React Native package): registers nothing here.
package com.RNFetchBlob;

public class RNFetchBlobPackage implements com.facebook.react.ReactPackage {
}
