package network;

/** Settings of a request; the project login creates one before it encrypts the password. */
public class RequestConfig {
}
