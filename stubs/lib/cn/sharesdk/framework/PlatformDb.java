// Stand-in for ShareSDK (cn.sharesdk), not served by Maven Central: a plain share service stand-in; every share completes.
package cn.sharesdk.framework;

/** A platform's sign-in data; nobody signs in to the stand-in, so there is no token. */
public class PlatformDb {

    public String getToken() {
        return null;
    }
}
