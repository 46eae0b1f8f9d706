package com.galsavik.jiomotiv;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {
    /**
     * Static, so each new RequestSigner replaces the key used by every instance.
     */
    private static byte[]  secretKey;
    public RequestSigner(String mapsApiKey){
        // Turns URL-safe base64 into standard base64 before decoding.
        secretKey = Base64.decode(mapsApiKey.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
    }
    public String sign(String path,
                       String query
    ) throws InvalidKeyException, NoSuchAlgorithmException {
        // The signed string is exactly path, "?", query, so query must not start with "?".
        String resource = path + "?" + query;

        // Get an HMAC-SHA1 signing key from the raw key bytes
        SecretKeySpec sha1Key = new SecretKeySpec(secretKey, "HmacSHA1");

        // Get an HMAC-SHA1 Mac instance and initialize it with the HMAC-SHA1 key
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(sha1Key);

        // compute the binary signature for the request
        byte[] sigBytes = mac.doFinal(resource.getBytes());

        // base 64 encode the binary signature (NO_WRAP: DEFAULT would end it with a line feed)
        String signature = Base64.encodeToString(sigBytes, Base64.NO_WRAP);

        // convert the signature to 'web safe' base 64
        signature = signature.replace('+', '-');
        // The 20-byte HMAC-SHA1 digest encodes to 28 base64 characters, made URL-safe here.
        signature = signature.replace('/', '_');

        return resource + "&" + "signature=" + signature;
    }
}
