/*
 * Adds a freshly signed token to stream URIs. generateToken builds an HS256 JWT carrying the oid
 * claim and signs it with the base64url-decoded key. appendTokenForStreamUri attaches that token
 * as an authtoken query parameter. Equality and hashing depend on oid and key.
 */
package sg.vallavio.audio;

import android.net.Uri;
import android.util.Base64;

import javax.crypto.spec.SecretKeySpec;

import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.lang.JoseException;

public class StreamAuthentication {

    private String key;
    private String oid;

    public StreamAuthentication(String oid, String key){

        // Only oid is checked; key is accepted as given, including null or empty.
        if (oid == null || oid.isEmpty()) throw new IllegalArgumentException("oid cannot be empty/null");

        this.oid = oid;
        this.key = key;
    }

    /**
     * Makes a new token on every call, issued now and expiring 10 minutes later; on JoseException
     * it returns the empty string.
     */
    private String generateToken(){

        String jwt = "";

        try{
            JwtClaims claims = new JwtClaims();
            claims.setExpirationTimeMinutesInTheFuture(10.0F);
            claims.setIssuedAtToNow();
            claims.setClaim("oid", oid);

            JsonWebSignature jws = new JsonWebSignature();
            jws.setAlgorithmHeaderValue("HS256");
            jws.setHeader("typ", "JWT");
            jws.setPayload(claims.toJson());
            jws.setDoKeyValidation(false);

            // The URL_SAFE flag decodes the '-' and '_' alphabet; the resulting bytes are the
            // HMAC-SHA256 key.
            byte[] encodedKey = Base64.decode(this.key, Base64.URL_SAFE);

            SecretKeySpec signingKey = new SecretKeySpec(encodedKey, "HmacSHA256");

            jws.setKey(signingKey);

            jwt = jws.getCompactSerialization();
        }
        catch (JoseException e) {
            e.printStackTrace();
        }

        return jwt;
    }
    public Uri appendTokenForStreamUri(Uri uriToAppend){
        //Append optional user authentication token
        String token = this.generateToken();
        // An empty token from a failed signing leaves the URI unchanged.
        if (token != null && !token.isEmpty()) {
            final String tokenParam = "authtoken=" + token;
            // The separator depends on existing parameters: a URI with no query gets ?authtoken=T,
            // and one already holding a=1 gets &authtoken=T.
            if (uriToAppend.getQueryParameterNames().isEmpty())
                uriToAppend = Uri.parse(uriToAppend.toString() + "?" + tokenParam);
            else
                uriToAppend = Uri.parse(uriToAppend.toString() + "&" + tokenParam);
        }
        return uriToAppend;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        StreamAuthentication that = (StreamAuthentication) o;

        // Compares oid and then key, treating two nulls as equal.
        if (oid != null ? !oid.equals(that.oid) : that.oid != null)
            return false;
        return key != null ? key.equals(that.key) : that.key == null;
    }

    @Override
    public int hashCode() {
        int result = oid != null ? oid.hashCode() : 0;
        // Combines the same two fields equals uses, as 31 times oid's hash plus key's hash; null
        // oid and null key give 0.
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }
}
