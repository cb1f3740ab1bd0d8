package com.meta.android.mpg.mix.model;

/**
 * Keys the client encrypts with: the server's RSA public key (Base64 X.509), used for passwords.
 */
public class EncryptKeys {
    /**
     * Has to pair with the server's private key. Replacing it alone makes encrypted passwords
     * unreadable to the server.
     */
    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzvdFwxO3bklAZuVewBwwsu4qL2OW/JjQxT3nRgDPdRJxEnwcz4i+ICx/pycnrlsrK8OtnyJbIL5julD3sUawN0D4Dzdi7G8btzTbYVEuNr1n1OJRqtQNfUBI40hJKTIMruo49ZInCaemVOzz+IZg+9OgD3StdFIRCAGshzms17evIuL2Kv11fzE/GHVsEFihCukQ+D1ab3gIFbuXwzOmcZewNtBuUHmbCYSUlDGL/njoQRkvueW3uRD523c9oGsSha4Ch10jfyE2OUfXf8mWjavVMUM8ubeJpBzp4Q6sEuGJrndHw7vvmkKV+0NqxYwhmJ+0Svt+gaXad9wBduT8lQIDAQAB";
}
